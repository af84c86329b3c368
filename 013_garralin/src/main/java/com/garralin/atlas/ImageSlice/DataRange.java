/*
 * Keeps four double bounds, xmin, xmax, ymin and ymax, in a native record addressed by swigCPtr.
 * They can be read and written one at a time or set together through init. Every accessor hands
 * the address and the wrapper to ImageSliceJNI. An owning wrapper frees the record once, in delete
 * with finalize as a fallback, and swigRelease gives the address to a new owner.
 */
package com.garralin.atlas.ImageSlice;

/**
 * Native DataRange (xmin, xmax, ymin, ymax) handle.
 * Written from the DataRange entry points that ImageSliceJNI declares; the native library is not shipped.
 */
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

  /**
   * Clearing swigCMemOwn before delete means the record survives and only this wrapper lets go of
   * it.
   */
  protected static long swigRelease(DataRange obj) {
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
    // A second delete finds swigCPtr already 0 and returns at once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_DataRange(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setXmin(double value) {
    ImageSliceJNI.DataRange_xmin_set(swigCPtr, this, value);
  }

  public double getXmin() {
    return ImageSliceJNI.DataRange_xmin_get(swigCPtr, this);
  }

  public void setXmax(double value) {
    ImageSliceJNI.DataRange_xmax_set(swigCPtr, this, value);
  }

  public double getXmax() {
    return ImageSliceJNI.DataRange_xmax_get(swigCPtr, this);
  }

  public void setYmin(double value) {
    ImageSliceJNI.DataRange_ymin_set(swigCPtr, this, value);
  }

  public double getYmin() {
    return ImageSliceJNI.DataRange_ymin_get(swigCPtr, this);
  }

  public void setYmax(double value) {
    ImageSliceJNI.DataRange_ymax_set(swigCPtr, this, value);
  }

  public double getYmax() {
    return ImageSliceJNI.DataRange_ymax_get(swigCPtr, this);
  }

  /**
   * Sets the four bounds in one call, in the order the native init takes them.
   */
  public void init(double jarg2, double jarg3, double jarg4, double jarg5) {
    // No ordering check is made here: swapped values, such as a minimum of 10 and a maximum of 0,
    // reach the native record as given.
    ImageSliceJNI.DataRange_init(swigCPtr, this, jarg2, jarg3, jarg4, jarg5);
  }

  public DataRange() {
    this(ImageSliceJNI.new_DataRange(), true);
  }

}
