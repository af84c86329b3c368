/*
 * Wraps a boolean-and-double pair reached through a long handle, and every creation, copy and
 * field read or write goes through ImageSliceJNI. Each public constructor makes an owning wrapper,
 * and delete frees the pair at most once before zeroing the handle.
 */
package com.garralin.atlas.ImageSlice;

public class PairBD {
  private transient long swigCPtr;
  /**
   * When false, delete only forgets the handle and never frees it.
   */
  protected transient boolean swigCMemOwn;

  protected PairBD(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PairBD obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Passes ownership to the caller. Clearing the flag first makes delete zero the handle without
   * freeing it, and the old handle is returned; a null argument gives 0.
   */
  protected static long swigRelease(PairBD obj) {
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
        ImageSliceJNI.delete_PairBD(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PairBD() {
    this(ImageSliceJNI.new_PairBD__SWIG_0(), true);
  }

  public PairBD(boolean first, double second) {
    this(ImageSliceJNI.new_PairBD__SWIG_1(first, second), true);
  }

  public PairBD(PairBD pr) {
    this(ImageSliceJNI.new_PairBD__SWIG_2(PairBD.getCPtr(pr), pr), true);
  }

  public void setFirst(boolean value) {
    ImageSliceJNI.PairBD_first_set(swigCPtr, this, value);
  }

  public boolean getFirst() {
    return ImageSliceJNI.PairBD_first_get(swigCPtr, this);
  }

  public void setSecond(double value) {
    ImageSliceJNI.PairBD_second_set(swigCPtr, this, value);
  }

  public double getSecond() {
    return ImageSliceJNI.PairBD_second_get(swigCPtr, this);
  }

}
