/*
 * Java handle to a native raster description record. The address and ownership flag work as in the
 * other wrappers, and each getter and setter pair reads or writes one field of the native record
 * through ImageSliceJNI. clone() yields a second handle that owns its own pointer, so the original
 * and the clone each need their own delete() or finalization.
 */
package com.garralin.atlas.ImageSlice;

import java.math.BigInteger;

public class RasterInfo {
  /**
   * Native record address; every accessor forwards it unchanged, including 0 after delete().
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RasterInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RasterInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The flag is cleared before delete() so the record is not freed and its address can go to the
   * new owner; a non-owning wrapper throws instead.
   */
  protected static long swigRelease(RasterInfo obj) {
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
   * Repeat-safe: after the first call the address is 0, so later calls, including one from
   * finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_RasterInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Allocates a fresh native record that this wrapper owns.
   */
  public RasterInfo() {
    this(ImageSliceJNI.new_RasterInfo(), true);
  }

  /**
   * The returned wrapper owns its pointer, so delete() or finalization on it frees the native
   * copy.
   */
  public RasterInfo clone() {
    // A 0 result maps to null instead of an owning wrapper around nothing.
    long cPtr = ImageSliceJNI.RasterInfo_clone(swigCPtr, this);
    return (cPtr == 0) ? null : new RasterInfo(cPtr, true);
  }

  public void setM_type(int value) {
    ImageSliceJNI.RasterInfo_m_type_set(swigCPtr, this, value);
  }

  public int getM_type() {
    return ImageSliceJNI.RasterInfo_m_type_get(swigCPtr, this);
  }

  public void setM_coorwkt(String value) {
    ImageSliceJNI.RasterInfo_m_coorwkt_set(swigCPtr, this, value);
  }

  public String getM_coorwkt() {
    return ImageSliceJNI.RasterInfo_m_coorwkt_get(swigCPtr, this);
  }

  public void setM_bands(int value) {
    ImageSliceJNI.RasterInfo_m_bands_set(swigCPtr, this, value);
  }

  public int getM_bands() {
    return ImageSliceJNI.RasterInfo_m_bands_get(swigCPtr, this);
  }

  public void setM_Envelope(SWIGTYPE_p_geos__geom__Envelope value) {
    ImageSliceJNI.RasterInfo_m_Envelope_set(swigCPtr, this, SWIGTYPE_p_geos__geom__Envelope.getCPtr(value));
  }

  /**
   * Unlike the other getters, this one has no null check, so a 0 address still produces a non-null
   * wrapper.
   */
  public SWIGTYPE_p_geos__geom__Envelope getM_Envelope() {
    return new SWIGTYPE_p_geos__geom__Envelope(ImageSliceJNI.RasterInfo_m_Envelope_get(swigCPtr, this), true);
  }

  public void setM_filename(String value) {
    ImageSliceJNI.RasterInfo_m_filename_set(swigCPtr, this, value);
  }

  public String getM_filename() {
    return ImageSliceJNI.RasterInfo_m_filename_get(swigCPtr, this);
  }

  public void setM_describe(String value) {
    ImageSliceJNI.RasterInfo_m_describe_set(swigCPtr, this, value);
  }

  public String getM_describe() {
    return ImageSliceJNI.RasterInfo_m_describe_get(swigCPtr, this);
  }

  public void setM_dataPriority(int value) {
    ImageSliceJNI.RasterInfo_m_dataPriority_set(swigCPtr, this, value);
  }

  public int getM_dataPriority() {
    return ImageSliceJNI.RasterInfo_m_dataPriority_get(swigCPtr, this);
  }

  public void setIsGeneralView(boolean value) {
    ImageSliceJNI.RasterInfo_isGeneralView_set(swigCPtr, this, value);
  }

  public boolean getIsGeneralView() {
    return ImageSliceJNI.RasterInfo_isGeneralView_get(swigCPtr, this);
  }

  public void setM_res(double value) {
    ImageSliceJNI.RasterInfo_m_res_set(swigCPtr, this, value);
  }

  public double getM_res() {
    return ImageSliceJNI.RasterInfo_m_res_get(swigCPtr, this);
  }

  public void setM_maxPyramid_res(double value) {
    ImageSliceJNI.RasterInfo_m_maxPyramid_res_set(swigCPtr, this, value);
  }

  public double getM_maxPyramid_res() {
    return ImageSliceJNI.RasterInfo_m_maxPyramid_res_get(swigCPtr, this);
  }

  public void setM_objectid(int value) {
    ImageSliceJNI.RasterInfo_m_objectid_set(swigCPtr, this, value);
  }

  public int getM_objectid() {
    return ImageSliceJNI.RasterInfo_m_objectid_get(swigCPtr, this);
  }

  /**
   * The value crosses to the native side as a BigInteger rather than a long, and a null argument
   * is passed on without a Java-side check.
   */
  public void setDatatime(BigInteger value) {
    ImageSliceJNI.RasterInfo_datatime_set(swigCPtr, this, value);
  }

  public BigInteger getDatatime() {
    return ImageSliceJNI.RasterInfo_datatime_get(swigCPtr, this);
  }

}
