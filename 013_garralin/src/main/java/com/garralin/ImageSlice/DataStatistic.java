/*
 * Wraps a native record of four doubles for max, min, mean and dev values. Every getter and setter
 * goes through ImageSliceJNI with the address in swigCPtr, and the Java object holds none of the
 * numbers itself. The public constructor owns its record, and delete frees it once and zeroes the
 * address.
 */
package com.garralin.ImageSlice;

public class DataStatistic {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DataStatistic(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DataStatistic obj) {
    // A null wrapper gives address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and ownership is cleared before the native free, so concurrent or repeated calls
   * free the record at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_DataStatistic(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMaxValue(double value) {
    ImageSliceJNI.DataStatistic_maxValue_set(swigCPtr, this, value);
  }

  public double getMaxValue() {
    return ImageSliceJNI.DataStatistic_maxValue_get(swigCPtr, this);
  }

  public void setMinValue(double value) {
    ImageSliceJNI.DataStatistic_minValue_set(swigCPtr, this, value);
  }

  public double getMinValue() {
    return ImageSliceJNI.DataStatistic_minValue_get(swigCPtr, this);
  }

  public void setMeanValue(double value) {
    ImageSliceJNI.DataStatistic_meanValue_set(swigCPtr, this, value);
  }

  public double getMeanValue() {
    return ImageSliceJNI.DataStatistic_meanValue_get(swigCPtr, this);
  }

  public void setDevValue(double value) {
    ImageSliceJNI.DataStatistic_devValue_set(swigCPtr, this, value);
  }

  public double getDevValue() {
    return ImageSliceJNI.DataStatistic_devValue_get(swigCPtr, this);
  }

  public DataStatistic() {
    this(ImageSliceJNI.new_DataStatistic(), true);
  }

}
