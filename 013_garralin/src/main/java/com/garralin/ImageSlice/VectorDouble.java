/*
 * Exposes a native double vector as a java.util.List of Double. The overridden get, set, add,
 * remove, removeRange and size each forward through a private do method to ImageSliceJNI, and
 * AbstractList builds iteration, indexOf and equals on top of them. Structural changes raise
 * modCount so that iterators fail fast, and swigCMemOwn decides whether delete frees the native
 * vector.
 */
package com.garralin.ImageSlice;

/**
 * List view over a native double vector.
 * Written from the VectorDouble entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class VectorDouble extends java.util.AbstractList<Double> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VectorDouble(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorDouble obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_VectorDouble(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves the array's length before appending, so the native storage is allocated once.
   */
  public VectorDouble(double[] initialElements) {
    this();
    reserve(initialElements.length);

    for (double element : initialElements) {
      add(element);
    }
  }

  /**
   * Each Double is unboxed into the loop variable, so a null element throws NullPointerException,
   * and elements added before it stay in the vector.
   */
  public VectorDouble(Iterable<Double> initialElements) {
    this();
    for (double element : initialElements) {
      add(element);
    }
  }

  public Double get(int index) {
    return doGet(index);
  }

  /**
   * Returns the previous value at index. set is not structural, so modCount does not change.
   */
  public Double set(int index, Double e) {
    return doSet(index, e);
  }

  public boolean add(Double e) {
    modCount++;
    doAdd(e);
    return true;
  }

  /**
   * Inserts at index and shifts later elements one place right, so inserting at 1 into [1.0, 2.0]
   * gives [1.0, x, 2.0].
   */
  public void add(int index, Double e) {
    modCount++;
    doAdd(index, e);
  }

  public Double remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * subList(from, to).clear() lands here and removes indexes from fromIndex up to, but not
   * including, toIndex in one native call.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public VectorDouble() {
    this(ImageSliceJNI.new_VectorDouble__SWIG_0(), true);
  }

  /**
   * Builds a new owned native vector holding a copy of the other vector's elements.
   */
  public VectorDouble(VectorDouble other) {
    this(ImageSliceJNI.new_VectorDouble__SWIG_1(VectorDouble.getCPtr(other), other), true);
  }

  public long capacity() {
    return ImageSliceJNI.VectorDouble_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ImageSliceJNI.VectorDouble_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return ImageSliceJNI.VectorDouble_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ImageSliceJNI.VectorDouble_clear(swigCPtr, this);
  }

  /**
   * Fills the new vector with count copies of value, so (2, 0.5) gives [0.5, 0.5].
   */
  public VectorDouble(int count, double value) {
    this(ImageSliceJNI.new_VectorDouble__SWIG_2(count, value), true);
  }

  private int doSize() {
    return ImageSliceJNI.VectorDouble_doSize(swigCPtr, this);
  }

  private void doAdd(double x) {
    ImageSliceJNI.VectorDouble_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private void doAdd(int index, double x) {
    ImageSliceJNI.VectorDouble_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  private double doRemove(int index) {
    return ImageSliceJNI.VectorDouble_doRemove(swigCPtr, this, index);
  }

  private double doGet(int index) {
    return ImageSliceJNI.VectorDouble_doGet(swigCPtr, this, index);
  }

  private double doSet(int index, double val) {
    return ImageSliceJNI.VectorDouble_doSet(swigCPtr, this, index, val);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ImageSliceJNI.VectorDouble_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
