/*
 * Presents a native sequence of RasterInfo objects as a Java List, forwarding each operation
 * through ImageSliceJNI with the handle in swigCPtr. Elements go in as handles taken with
 * RasterInfo.getCPtr. Results come back as new RasterInfo wrappers whose ownership flag depends on
 * the call: get returns one that frees nothing, while remove and set return ones the caller owns.
 * Lifetime follows the same delete, finalize and swigRelease steps as the other wrappers in this
 * package.
 */
package com.garralin.atlas.ImageSlice;

import java.util.AbstractList;
import java.util.RandomAccess;

public class VectorRasterInfo extends AbstractList<RasterInfo> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VectorRasterInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorRasterInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws rather than release a handle this wrapper does not own; otherwise clears ownership
   * first, so delete only zeroes the handle, and returns the old handle.
   */
  protected static long swigRelease(VectorRasterInfo obj) {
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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_VectorRasterInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VectorRasterInfo(RasterInfo[] initialElements) {
    this();
    // Reserves the array's length up front, since it is known before any element is added.
    reserve(initialElements.length);

    for (RasterInfo element : initialElements) {
      add(element);
    }
  }

  public VectorRasterInfo(Iterable<RasterInfo> initialElements) {
    this();
    for (RasterInfo element : initialElements) {
      add(element);
    }
  }

  public RasterInfo get(int index) {
    return doGet(index);
  }

  public RasterInfo set(int index, RasterInfo e) {
    return doSet(index, e);
  }

  public boolean add(RasterInfo e) {
    // Bumps modCount so iterators over this list fail fast after an add, remove or removeRange.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, RasterInfo e) {
    modCount++;
    doAdd(index, e);
  }

  public RasterInfo remove(int index) {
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

  public VectorRasterInfo() {
    this(ImageSliceJNI.new_VectorRasterInfo__SWIG_0(), true);
  }

  public VectorRasterInfo(VectorRasterInfo other) {
    this(ImageSliceJNI.new_VectorRasterInfo__SWIG_1(VectorRasterInfo.getCPtr(other), other), true);
  }

  public long capacity() {
    return ImageSliceJNI.VectorRasterInfo_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ImageSliceJNI.VectorRasterInfo_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return ImageSliceJNI.VectorRasterInfo_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ImageSliceJNI.VectorRasterInfo_clear(swigCPtr, this);
  }

  /**
   * Passes count and the value's handle to the native constructor; a null value passes handle 0.
   */
  public VectorRasterInfo(int count, RasterInfo value) {
    this(ImageSliceJNI.new_VectorRasterInfo__SWIG_2(count, RasterInfo.getCPtr(value), value), true);
  }

  private int doSize() {
    return ImageSliceJNI.VectorRasterInfo_doSize(swigCPtr, this);
  }

  private void doAdd(RasterInfo x) {
    ImageSliceJNI.VectorRasterInfo_doAdd__SWIG_0(swigCPtr, this, RasterInfo.getCPtr(x), x);
  }

  private void doAdd(int index, RasterInfo x) {
    ImageSliceJNI.VectorRasterInfo_doAdd__SWIG_1(swigCPtr, this, index, RasterInfo.getCPtr(x), x);
  }

  private RasterInfo doRemove(int index) {
    // The removed element is wrapped with ownership true, so the caller's delete or finalize frees
    // it.
    return new RasterInfo(ImageSliceJNI.VectorRasterInfo_doRemove(swigCPtr, this, index), true);
  }

  private RasterInfo doGet(int index) {
    // Wrapped with ownership false, so deleting the result frees nothing; unlike the STRtreeIndex
    // list, a 0 handle still gets a wrapper here rather than null.
    return new RasterInfo(ImageSliceJNI.VectorRasterInfo_doGet(swigCPtr, this, index), false);
  }

  private RasterInfo doSet(int index, RasterInfo val) {
    // The previous value at index is returned in a wrapper with ownership true, as remove does.
    return new RasterInfo(ImageSliceJNI.VectorRasterInfo_doSet(swigCPtr, this, index, RasterInfo.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ImageSliceJNI.VectorRasterInfo_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
