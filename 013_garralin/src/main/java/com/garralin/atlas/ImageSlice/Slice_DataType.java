/*
 * Mirrors a native options record that describes the input data: six boolean flags and four nested
 * option groups. Each field is read and written through ImageSliceJNI using this object's native
 * address. Instances made with the public constructor own their record and free it on delete or
 * finalize. The nested groups returned by the getters are wrappers constructed without ownership.
 */
package com.garralin.atlas.ImageSlice;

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

  protected static long swigRelease(Slice_DataType obj) {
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
   * Zeroes the pointer after freeing, so a second call or a later finalize does nothing.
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

  /**
   * Setters write straight into the native record, so no value is held on the Java side, and a
   * deleted wrapper passes address zero.
   */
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

  public void setProcessing_reprojection(boolean value) {
    ImageSliceJNI.Slice_DataType_processing_reprojection_set(swigCPtr, this, value);
  }

  public boolean getProcessing_reprojection() {
    return ImageSliceJNI.Slice_DataType_processing_reprojection_get(swigCPtr, this);
  }

  public void setAddalpha(boolean value) {
    ImageSliceJNI.Slice_DataType_addalpha_set(swigCPtr, this, value);
  }

  public boolean getAddalpha() {
    return ImageSliceJNI.Slice_DataType_addalpha_get(swigCPtr, this);
  }

  public void setNdvi(boolean value) {
    ImageSliceJNI.Slice_DataType_ndvi_set(swigCPtr, this, value);
  }

  public boolean getNdvi() {
    return ImageSliceJNI.Slice_DataType_ndvi_get(swigCPtr, this);
  }

  public void setDataStretch(DataStretch value) {
    ImageSliceJNI.Slice_DataType_dataStretch_set(swigCPtr, this, DataStretch.getCPtr(value), value);
  }

  public DataStretch getDataStretch() {
    long cPtr = ImageSliceJNI.Slice_DataType_dataStretch_get(swigCPtr, this);
    // A zero address yields null. Any other address gets a new wrapper on each call, created with
    // ownership false, so two calls return distinct Java objects for the same address.
    return (cPtr == 0) ? null : new DataStretch(cPtr, false);
  }

  public void setMultis(MultiSpectral value) {
    ImageSliceJNI.Slice_DataType_multis_set(swigCPtr, this, MultiSpectral.getCPtr(value), value);
  }

  public MultiSpectral getMultis() {
    long cPtr = ImageSliceJNI.Slice_DataType_multis_get(swigCPtr, this);
    return (cPtr == 0) ? null : new MultiSpectral(cPtr, false);
  }

  public void setDem(DEMOptions value) {
    ImageSliceJNI.Slice_DataType_dem_set(swigCPtr, this, DEMOptions.getCPtr(value), value);
  }

  public DEMOptions getDem() {
    long cPtr = ImageSliceJNI.Slice_DataType_dem_get(swigCPtr, this);
    return (cPtr == 0) ? null : new DEMOptions(cPtr, false);
  }

  public void setHypers(HyperSpectral value) {
    ImageSliceJNI.Slice_DataType_hypers_set(swigCPtr, this, HyperSpectral.getCPtr(value), value);
  }

  public HyperSpectral getHypers() {
    long cPtr = ImageSliceJNI.Slice_DataType_hypers_get(swigCPtr, this);
    return (cPtr == 0) ? null : new HyperSpectral(cPtr, false);
  }

  public Slice_DataType() {
    // Public construction allocates a new native record and takes ownership of it.
    this(ImageSliceJNI.new_Slice_DataType(), true);
  }

}
