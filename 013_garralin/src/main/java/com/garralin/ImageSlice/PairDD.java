/*
 * Java handle for a native pair of doubles, built empty, from two values or as a copy; first and
 * second are read and written through ImageSliceJNI.
 */
package com.garralin.ImageSlice;

public class PairDD {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected PairDD(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(PairDD obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Native memory is freed only by an owning wrapper, and only once; later calls and finalize find
   * a zero pointer and return.
   */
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
  
  public PairDD(PairDD other) {
    // A null other is sent as pointer 0.
    this(ImageSliceJNI.new_PairDD__SWIG_2(PairDD.getCPtr(other), other), true);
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
