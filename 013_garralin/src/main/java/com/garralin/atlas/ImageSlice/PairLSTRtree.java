/*
 * Wraps a pair of a long and an STRtreeIndex behind a long handle, with all access going through
 * ImageSliceJNI. The index travels as its own handle: the two-argument constructor and setSecond
 * pass STRtreeIndex.getCPtr of it along with the object, and getSecond wraps whatever handle comes
 * back.
 */
package com.garralin.atlas.ImageSlice;

public class PairLSTRtree {
  private transient long swigCPtr;
  /**
   * Only an owning wrapper frees the pair on delete; swigRelease clears this flag to hand the
   * handle to another owner, and throws if the flag is already false.
   */
  protected transient boolean swigCMemOwn;

  protected PairLSTRtree(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PairLSTRtree obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(PairLSTRtree obj) {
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
        ImageSliceJNI.delete_PairLSTRtree(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PairLSTRtree() {
    this(ImageSliceJNI.new_PairLSTRtree__SWIG_0(), true);
  }

  public PairLSTRtree(long first, STRtreeIndex second) {
    this(ImageSliceJNI.new_PairLSTRtree__SWIG_1(first, STRtreeIndex.getCPtr(second), second), true);
  }

  public PairLSTRtree(PairLSTRtree pr) {
    this(ImageSliceJNI.new_PairLSTRtree__SWIG_2(PairLSTRtree.getCPtr(pr), pr), true);
  }

  public void setFirst(long value) {
    ImageSliceJNI.PairLSTRtree_first_set(swigCPtr, this, value);
  }

  public long getFirst() {
    return ImageSliceJNI.PairLSTRtree_first_get(swigCPtr, this);
  }

  public void setSecond(STRtreeIndex value) {
    ImageSliceJNI.PairLSTRtree_second_set(swigCPtr, this, STRtreeIndex.getCPtr(value), value);
  }

  /**
   * The result is built with ownership false, so deleting or finalizing it never frees the index.
   * A zero handle gives null instead of a wrapper.
   */
  public STRtreeIndex getSecond() {
    long cPtr = ImageSliceJNI.PairLSTRtree_second_get(swigCPtr, this);
    return (cPtr == 0) ? null : new STRtreeIndex(cPtr, false);
  }

}
