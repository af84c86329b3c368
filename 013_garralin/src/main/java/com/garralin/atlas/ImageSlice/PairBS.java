/*
 * Holds a boolean paired with a String behind a long handle, and every construction, copy and
 * field access is routed through ImageSliceJNI with that handle. Only wrappers that own their
 * handle free the pair, and delete does so at most once, whether it is called directly, from
 * finalize or from swigRelease.
 */
package com.garralin.atlas.ImageSlice;

public class PairBS {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PairBS(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PairBS obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(PairBS obj) {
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
   * Synchronized so that concurrent calls, including one from finalize, free the pair once; any
   * later call sees a zero handle and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_PairBS(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PairBS() {
    this(ImageSliceJNI.new_PairBS__SWIG_0(), true);
  }

  public PairBS(boolean first, String second) {
    this(ImageSliceJNI.new_PairBS__SWIG_1(first, second), true);
  }

  /**
   * Builds through ImageSliceJNI from the handle of pr, or from 0 when pr is null, and marks the
   * new wrapper as owning its handle.
   */
  public PairBS(PairBS pr) {
    this(ImageSliceJNI.new_PairBS__SWIG_2(PairBS.getCPtr(pr), pr), true);
  }

  public void setFirst(boolean value) {
    ImageSliceJNI.PairBS_first_set(swigCPtr, this, value);
  }

  public boolean getFirst() {
    return ImageSliceJNI.PairBS_first_get(swigCPtr, this);
  }

  public void setSecond(String value) {
    ImageSliceJNI.PairBS_second_set(swigCPtr, this, value);
  }

  public String getSecond() {
    return ImageSliceJNI.PairBS_second_get(swigCPtr, this);
  }

}
