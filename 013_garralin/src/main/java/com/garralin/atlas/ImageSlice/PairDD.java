/*
 * Wraps a pair of two doubles reached through a long handle. Construction, copying and each field
 * access are ImageSliceJNI calls that take that handle.
 */
package com.garralin.atlas.ImageSlice;

public class PairDD {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PairDD(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Yields the raw handle for passing to ImageSliceJNI, with 0 standing for a null wrapper.
   */
  protected static long getCPtr(PairDD obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(PairDD obj) {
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

  /**
   * Runs delete when the wrapper is collected, so an owning wrapper that was never deleted still
   * frees its pair. A non-owning wrapper only has its handle zeroed, and an already deleted one is
   * left as it is.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_PairDD(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PairDD() {
    this(ImageSliceJNI.new_PairDD__SWIG_0(), true);
  }

  public PairDD(double first, double second) {
    this(ImageSliceJNI.new_PairDD__SWIG_1(first, second), true);
  }

  public PairDD(PairDD pr) {
    this(ImageSliceJNI.new_PairDD__SWIG_2(PairDD.getCPtr(pr), pr), true);
  }

  public void setFirst(double value) {
    ImageSliceJNI.PairDD_first_set(swigCPtr, this, value);
  }

  public double getFirst() {
    return ImageSliceJNI.PairDD_first_get(swigCPtr, this);
  }

  public void setSecond(double value) {
    ImageSliceJNI.PairDD_second_set(swigCPtr, this, value);
  }

  public double getSecond() {
    return ImageSliceJNI.PairDD_second_get(swigCPtr, this);
  }

}
