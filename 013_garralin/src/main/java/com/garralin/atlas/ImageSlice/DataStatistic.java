/*
 * Stores one set of statistics, the max, min, mean and dev values as doubles, in a native record
 * addressed by swigCPtr, and isInit asks the native side whether the record is initialised.
 * Accessors forward the address and the wrapper to ImageSliceJNI. Ownership and release follow the
 * same delete, finalize and swigRelease rules as the other handles in this package.
 */
package com.garralin.atlas.ImageSlice;

/**
 * Native per-band statistic (max, min, mean, deviation) handle.
 * Written from the DataStatistic entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class DataStatistic {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DataStatistic(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DataStatistic obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(DataStatistic obj) {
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
   * Frees the record only when it is owned, then zeroes swigCPtr in either case, so calling delete
   * twice is harmless.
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

  /**
   * The answer comes from native state; this class keeps no flag of its own for it.
   */
  public boolean isInit() {
    return ImageSliceJNI.DataStatistic_isInit(swigCPtr, this);
  }

  public DataStatistic() {
    this(ImageSliceJNI.new_DataStatistic(), true);
  }

}
