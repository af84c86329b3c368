/*
 * Wraps a native record of four doubles, xmin, xmax, ymin and ymax, that live only in native
 * memory and are read and written through ImageSliceJNI using the address in swigCPtr. The setters
 * are independent of one another, so the bounds can be set in any order.
 */
package com.garralin.ImageSlice;

public class DataRange {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DataRange(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DataRange obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the record only while owned and drops ownership first, so the free happens at most once;
   * the address is then 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_DataRange(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setXmax(double value) {
    ImageSliceJNI.DataRange_xmax_set(swigCPtr, this, value);
  }

  public double getXmax() {
    return ImageSliceJNI.DataRange_xmax_get(swigCPtr, this);
  }

  public void setXmin(double value) {
    ImageSliceJNI.DataRange_xmin_set(swigCPtr, this, value);
  }

  public double getXmin() {
    return ImageSliceJNI.DataRange_xmin_get(swigCPtr, this);
  }

  public void setYmax(double value) {
    ImageSliceJNI.DataRange_ymax_set(swigCPtr, this, value);
  }

  public double getYmax() {
    return ImageSliceJNI.DataRange_ymax_get(swigCPtr, this);
  }

  public void setYmin(double value) {
    ImageSliceJNI.DataRange_ymin_set(swigCPtr, this, value);
  }

  public double getYmin() {
    return ImageSliceJNI.DataRange_ymin_get(swigCPtr, this);
  }

  public DataRange() {
    // Owns the record it allocates, so delete or finalize frees it.
    this(ImageSliceJNI.new_DataRange(), true);
  }

}
