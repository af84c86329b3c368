/*
 * Exposes a native byte vector as a java.util.List of Byte. AbstractList builds iteration, search
 * and equality on top of the overridden get, set, add, remove, removeRange and size, and each of
 * these forwards through a private do method to ImageSliceJNI. Structural changes raise modCount,
 * so iterators from AbstractList fail fast when the list changes under them. delete frees only a
 * vector that this object owns.
 */
package com.garralin.ImageSlice;

/**
 * List view over a native byte vector.
 * Written from the VectorByte entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class VectorByte extends java.util.AbstractList<Byte> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VectorByte(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorByte obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_VectorByte(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves the full length first, so the native vector does not have to grow again while the
   * elements are appended one at a time.
   */
  public VectorByte(byte[] initialElements) {
    this();
    reserve(initialElements.length);

    for (byte element : initialElements) {
      add(element);
    }
  }

  /**
   * There is no reserve here because an Iterable gives no size in advance. A null element throws
   * NullPointerException when it is unboxed to byte.
   */
  public VectorByte(Iterable<Byte> initialElements) {
    this();
    for (byte element : initialElements) {
      add(element);
    }
  }

  public Byte get(int index) {
    return doGet(index);
  }

  /**
   * Returns the element that was replaced. set is not a structural change, so modCount is left
   * alone.
   */
  public Byte set(int index, Byte e) {
    return doSet(index, e);
  }

  public boolean add(Byte e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, Byte e) {
    modCount++;
    doAdd(index, e);
  }

  public Byte remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * subList(from, to).clear() ends up here and removes indexes from fromIndex up to, but not
   * including, toIndex in a single native call.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public VectorByte() {
    this(ImageSliceJNI.new_VectorByte__SWIG_0(), true);
  }

  /**
   * Copies the other vector's elements into a new native vector that this object owns.
   */
  public VectorByte(VectorByte other) {
    this(ImageSliceJNI.new_VectorByte__SWIG_1(VectorByte.getCPtr(other), other), true);
  }

  public long capacity() {
    return ImageSliceJNI.VectorByte_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ImageSliceJNI.VectorByte_reserve(swigCPtr, this, n);
  }

  /**
   * Asks the native vector directly instead of comparing size() with zero.
   */
  public boolean isEmpty() {
    return ImageSliceJNI.VectorByte_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ImageSliceJNI.VectorByte_clear(swigCPtr, this);
  }

  /**
   * Builds count copies of value, so (3, 7) gives [7, 7, 7].
   */
  public VectorByte(int count, byte value) {
    this(ImageSliceJNI.new_VectorByte__SWIG_2(count, value), true);
  }

  private int doSize() {
    return ImageSliceJNI.VectorByte_doSize(swigCPtr, this);
  }

  private void doAdd(byte x) {
    ImageSliceJNI.VectorByte_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private void doAdd(int index, byte x) {
    ImageSliceJNI.VectorByte_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  private byte doRemove(int index) {
    return ImageSliceJNI.VectorByte_doRemove(swigCPtr, this, index);
  }

  private byte doGet(int index) {
    return ImageSliceJNI.VectorByte_doGet(swigCPtr, this, index);
  }

  private byte doSet(int index, byte val) {
    return ImageSliceJNI.VectorByte_doSet(swigCPtr, this, index, val);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ImageSliceJNI.VectorByte_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
