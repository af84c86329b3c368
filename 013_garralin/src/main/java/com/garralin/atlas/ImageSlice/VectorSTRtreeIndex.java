/*
 * Presents a native sequence of STRtreeIndex objects as a Java List, with each call forwarded
 * through ImageSliceJNI along with the handle in swigCPtr. Elements travel as handles from
 * STRtreeIndex.getCPtr. Every element handed back, by get, set or remove, is a wrapper without
 * ownership, or null when the native side returns 0. The wrapper's own native memory is freed by
 * delete while owned, with finalize as a fallback, and swigRelease passes that ownership to the
 * caller.
 */
package com.garralin.atlas.ImageSlice;

import java.util.AbstractList;
import java.util.RandomAccess;

public class VectorSTRtreeIndex extends AbstractList<STRtreeIndex> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VectorSTRtreeIndex(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to handle 0, which the constructors below pass on unchanged.
   */
  protected static long getCPtr(VectorSTRtreeIndex obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(VectorSTRtreeIndex obj) {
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
   * Frees only when owned, but zeroes the handle either way, so calls after delete run on handle
   * 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_VectorSTRtreeIndex(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VectorSTRtreeIndex(STRtreeIndex[] initialElements) {
    this();
    reserve(initialElements.length);

    for (STRtreeIndex element : initialElements) {
      add(element);
    }
  }

  /**
   * No reserve here, as an Iterable has no known length; each element goes through add and bumps
   * modCount.
   */
  public VectorSTRtreeIndex(Iterable<STRtreeIndex> initialElements) {
    this();
    for (STRtreeIndex element : initialElements) {
      add(element);
    }
  }

  public STRtreeIndex get(int index) {
    return doGet(index);
  }

  public STRtreeIndex set(int index, STRtreeIndex e) {
    return doSet(index, e);
  }

  public boolean add(STRtreeIndex e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, STRtreeIndex e) {
    modCount++;
    doAdd(index, e);
  }

  public STRtreeIndex remove(int index) {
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

  public VectorSTRtreeIndex() {
    this(ImageSliceJNI.new_VectorSTRtreeIndex__SWIG_0(), true);
  }

  /**
   * Builds a new owned native object from the source's handle; a null source passes handle 0.
   */
  public VectorSTRtreeIndex(VectorSTRtreeIndex other) {
    this(ImageSliceJNI.new_VectorSTRtreeIndex__SWIG_1(VectorSTRtreeIndex.getCPtr(other), other), true);
  }

  public long capacity() {
    return ImageSliceJNI.VectorSTRtreeIndex_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ImageSliceJNI.VectorSTRtreeIndex_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return ImageSliceJNI.VectorSTRtreeIndex_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ImageSliceJNI.VectorSTRtreeIndex_clear(swigCPtr, this);
  }

  /**
   * Passes count together with the value's handle; a null value becomes handle 0.
   */
  public VectorSTRtreeIndex(int count, STRtreeIndex value) {
    this(ImageSliceJNI.new_VectorSTRtreeIndex__SWIG_2(count, STRtreeIndex.getCPtr(value), value), true);
  }

  private int doSize() {
    return ImageSliceJNI.VectorSTRtreeIndex_doSize(swigCPtr, this);
  }

  private void doAdd(STRtreeIndex x) {
    ImageSliceJNI.VectorSTRtreeIndex_doAdd__SWIG_0(swigCPtr, this, STRtreeIndex.getCPtr(x), x);
  }

  private void doAdd(int index, STRtreeIndex x) {
    ImageSliceJNI.VectorSTRtreeIndex_doAdd__SWIG_1(swigCPtr, this, index, STRtreeIndex.getCPtr(x), x);
  }

  private STRtreeIndex doRemove(int index) {
    // A 0 handle yields null; any other is wrapped with ownership false, so the removed element is
    // never freed from the Java side.
    long cPtr = ImageSliceJNI.VectorSTRtreeIndex_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new STRtreeIndex(cPtr, false);
  }

  private STRtreeIndex doGet(int index) {
    // Same mapping as remove: null for handle 0, else a wrapper that frees nothing on delete.
    long cPtr = ImageSliceJNI.VectorSTRtreeIndex_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new STRtreeIndex(cPtr, false);
  }

  private STRtreeIndex doSet(int index, STRtreeIndex val) {
    // Unlike the RasterInfo list, the previous value returned here is wrapped without ownership.
    long cPtr = ImageSliceJNI.VectorSTRtreeIndex_doSet(swigCPtr, this, index, STRtreeIndex.getCPtr(val), val);
    return (cPtr == 0) ? null : new STRtreeIndex(cPtr, false);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ImageSliceJNI.VectorSTRtreeIndex_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
