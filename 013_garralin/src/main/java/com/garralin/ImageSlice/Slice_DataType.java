/*
 * Wraps a native record of data-kind settings: three boolean flags plus nested DEM and
 * hyperspectral option objects, each read and written through ImageSliceJNI using this wrapper's
 * address. The public constructor allocates and owns the record, and delete or finalize frees it
 * once.
 */
package com.garralin.ImageSlice;

/**
 * 影像数据。
 */
public class Slice_DataType {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Slice_DataType(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Slice_DataType obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent: ownership is dropped before the native free and the address is
   * zeroed after, so repeat calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_Slice_DataType(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setDemData(boolean value) {
    ImageSliceJNI.Slice_DataType_demData_set(swigCPtr, this, value);
  }

  public boolean getDemData() {
    return ImageSliceJNI.Slice_DataType_demData_get(swigCPtr, this);
  }

  public void setMultispectralData(boolean value) {
    ImageSliceJNI.Slice_DataType_multispectralData_set(swigCPtr, this, value);
  }

  public boolean getMultispectralData() {
    return ImageSliceJNI.Slice_DataType_multispectralData_get(swigCPtr, this);
  }

  public void setHyperspectralData(boolean value) {
    ImageSliceJNI.Slice_DataType_hyperspectralData_set(swigCPtr, this, value);
  }

  public boolean getHyperspectralData() {
    return ImageSliceJNI.Slice_DataType_hyperspectralData_get(swigCPtr, this);
  }

  public void setDem(DEMOptions value) {
    // Passes the address of value; a null value is sent as 0.
    ImageSliceJNI.Slice_DataType_dem_set(swigCPtr, this, DEMOptions.getCPtr(value), value);
  }

  public DEMOptions getDem() {
    // Returns null when the native side gives 0. Otherwise it returns a non-owning wrapper, so
    // deleting the result never frees the nested object.
    long cPtr = ImageSliceJNI.Slice_DataType_dem_get(swigCPtr, this);
    return (cPtr == 0) ? null : new DEMOptions(cPtr, false);
  }

  public void setHypers(HyperSpectral value) {
    ImageSliceJNI.Slice_DataType_hypers_set(swigCPtr, this, HyperSpectral.getCPtr(value), value);
  }

  public HyperSpectral getHypers() {
    // Uses the same non-owning wrapping as getDem.
    long cPtr = ImageSliceJNI.Slice_DataType_hypers_get(swigCPtr, this);
    return (cPtr == 0) ? null : new HyperSpectral(cPtr, false);
  }

  public Slice_DataType() {
    this(ImageSliceJNI.new_Slice_DataType(), true);
  }

}
