/*
 * Holds stretch settings in a native record at swigCPtr: an int m_type, two percent clip limits,
 * an SD multiple, and a choice between statistics from the tile or from the dataset. The two use
 * methods change that choice on the native side and the two is methods read it back, with no copy
 * kept in Java. Each call forwards the address and the wrapper to ImageSliceJNI. The record's
 * lifetime follows the same owning and release rules as this package's other handles.
 */
package com.garralin.atlas.ImageSlice;

/**
 * Native data stretch options handle.
 * Written from the DataStretch entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class DataStretch {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DataStretch(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DataStretch obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(DataStretch obj) {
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
   * Whichever of an explicit call and finalize runs first frees an owned record and zeroes
   * swigCPtr, and the other then finds 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_DataStretch(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A plain int with no enum and no range check on the Java side.
   */
  public void setM_type(int value) {
    ImageSliceJNI.DataStretch_m_type_set(swigCPtr, this, value);
  }

  public int getM_type() {
    return ImageSliceJNI.DataStretch_m_type_get(swigCPtr, this);
  }

  public void setPercent_clip_min(double value) {
    ImageSliceJNI.DataStretch_percent_clip_min_set(swigCPtr, this, value);
  }

  public double getPercent_clip_min() {
    return ImageSliceJNI.DataStretch_percent_clip_min_get(swigCPtr, this);
  }

  public void setPercent_clip_max(double value) {
    ImageSliceJNI.DataStretch_percent_clip_max_set(swigCPtr, this, value);
  }

  public double getPercent_clip_max() {
    return ImageSliceJNI.DataStretch_percent_clip_max_get(swigCPtr, this);
  }

  public void setSD_multiple(double value) {
    ImageSliceJNI.DataStretch_SD_multiple_set(swigCPtr, this, value);
  }

  public double getSD_multiple() {
    return ImageSliceJNI.DataStretch_SD_multiple_get(swigCPtr, this);
  }

  /**
   * Takes no argument and returns nothing; call isUseStatisticFromTile or
   * isUseStatisticFromDataset afterwards to see the resulting state.
   */
  public void useStatisticFromTile() {
    ImageSliceJNI.DataStretch_useStatisticFromTile(swigCPtr, this);
  }

  public void useStatisticFromDataset() {
    ImageSliceJNI.DataStretch_useStatisticFromDataset(swigCPtr, this);
  }

  public boolean isUseStatisticFromTile() {
    return ImageSliceJNI.DataStretch_isUseStatisticFromTile(swigCPtr, this);
  }

  public boolean isUseStatisticFromDataset() {
    return ImageSliceJNI.DataStretch_isUseStatisticFromDataset(swigCPtr, this);
  }

  public DataStretch() {
    this(ImageSliceJNI.new_DataStretch(), true);
  }

}
