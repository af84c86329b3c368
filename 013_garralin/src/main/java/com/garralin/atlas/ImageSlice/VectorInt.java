/*
 * Presents a native int list, held through the handle in swigCPtr, as a Java List<Integer>, and
 * every operation is a JNI call through ImageSliceJNI. Public List methods bump modCount where the
 * list changes shape, then delegate to private do* helpers that pass the handle and this object
 * across. Native memory is freed by delete only while this wrapper owns it, with finalize as a
 * fallback, and swigRelease hands both the handle and its ownership to the caller.
 */
package com.garralin.atlas.ImageSlice;

import java.util.AbstractList;
import java.util.RandomAccess;

public class VectorInt extends AbstractList<Integer> implements RandomAccess {
  /**
   * Handle passed to every native call; it is set to 0 by delete, and so also by swigRelease.
   */
  private transient long swigCPtr;
  /**
   * When true, delete frees the native object; when false, delete only clears the handle.
   */
  protected transient boolean swigCMemOwn;

  protected VectorInt(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorInt obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears ownership before calling delete, so delete zeroes the handle without freeing it, and
   * returns the old handle. A null argument yields 0, and a wrapper that does not own its memory
   * throws.
   */
  protected static long swigRelease(VectorInt obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and repeatable: once the handle is 0, later calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_VectorInt(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VectorInt(int[] initialElements) {
    this();
    // The array's length is known, so room for all of it is reserved before the adds; the Iterable
    // constructor has no length to reserve.
    reserve(initialElements.length);

    for (int element : initialElements) {
      add(element);
    }
  }

  public VectorInt(Iterable<Integer> initialElements) {
    this();
    // Each element is unboxed to int, so a null element throws NullPointerException.
    for (int element : initialElements) {
      add(element);
    }
  }

  public Integer get(int index) {
    return doGet(index);
  }

  public Integer set(int index, Integer e) {
    return doSet(index, e);
  }

  public boolean add(Integer e) {
    // Structural changes bump modCount so AbstractList iterators fail fast; set changes no size
    // and leaves it alone.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, Integer e) {
    modCount++;
    doAdd(index, e);
  }

  public Integer remove(int index) {
    modCount++;
    return doRemove(index);
  }

  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public VectorInt() {
    this(ImageSliceJNI.new_VectorInt__SWIG_0(), true);
  }

  public VectorInt(VectorInt other) {
    this(ImageSliceJNI.new_VectorInt__SWIG_1(VectorInt.getCPtr(other), other), true);
  }

  public long capacity() {
    return ImageSliceJNI.VectorInt_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ImageSliceJNI.VectorInt_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return ImageSliceJNI.VectorInt_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ImageSliceJNI.VectorInt_clear(swigCPtr, this);
  }

  public VectorInt(int count, int value) {
    this(ImageSliceJNI.new_VectorInt__SWIG_2(count, value), true);
  }

  private int doSize() {
    return ImageSliceJNI.VectorInt_doSize(swigCPtr, this);
  }

  private void doAdd(int x) {
    ImageSliceJNI.VectorInt_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private void doAdd(int index, int x) {
    ImageSliceJNI.VectorInt_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  private int doRemove(int index) {
    return ImageSliceJNI.VectorInt_doRemove(swigCPtr, this, index);
  }

  private int doGet(int index) {
    return ImageSliceJNI.VectorInt_doGet(swigCPtr, this, index);
  }

  private int doSet(int index, int val) {
    return ImageSliceJNI.VectorInt_doSet(swigCPtr, this, index, val);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ImageSliceJNI.VectorInt_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
