/*
 * Holds a handle from ImageSliceJNI.new_Tilepara and exposes ten properties as get/set pairs: the
 * doubles xmin, ymin, xmax, ymax, OriginX and OriginY, the ints height, width and epsg, and a
 * Slice_Format. No property is kept in a Java field. Each accessor calls ImageSliceJNI with the
 * handle and this object, so an accessor used after delete() passes a handle of 0. delete() calls
 * delete_Tilepara only when swigCMemOwn is set.
 */
package com.garralin.atlas.ImageSlice;

public class Tilepara {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Tilepara(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Tilepara obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers the handle to the caller. Ownership is cleared before delete(), so delete() zeroes
   * swigCPtr without calling delete_Tilepara. Null gives 0, and an object that does not own its
   * handle throws.
   */
  protected static long swigRelease(Tilepara obj) {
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
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_Tilepara(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The bound setters are independent of each other; nothing on this side checks that xmin is
   * below xmax or that ymin is below ymax.
   */
  public void setXmin(double value) {
    ImageSliceJNI.Tilepara_xmin_set(swigCPtr, this, value);
  }

  public double getXmin() {
    return ImageSliceJNI.Tilepara_xmin_get(swigCPtr, this);
  }

  public void setYmin(double value) {
    ImageSliceJNI.Tilepara_ymin_set(swigCPtr, this, value);
  }

  public double getYmin() {
    return ImageSliceJNI.Tilepara_ymin_get(swigCPtr, this);
  }

  public void setXmax(double value) {
    ImageSliceJNI.Tilepara_xmax_set(swigCPtr, this, value);
  }

  public double getXmax() {
    return ImageSliceJNI.Tilepara_xmax_get(swigCPtr, this);
  }

  public void setYmax(double value) {
    ImageSliceJNI.Tilepara_ymax_set(swigCPtr, this, value);
  }

  public double getYmax() {
    return ImageSliceJNI.Tilepara_ymax_get(swigCPtr, this);
  }

  public void setOriginX(double value) {
    ImageSliceJNI.Tilepara_OriginX_set(swigCPtr, this, value);
  }

  public double getOriginX() {
    return ImageSliceJNI.Tilepara_OriginX_get(swigCPtr, this);
  }

  public void setOriginY(double value) {
    ImageSliceJNI.Tilepara_OriginY_set(swigCPtr, this, value);
  }

  public double getOriginY() {
    return ImageSliceJNI.Tilepara_OriginY_get(swigCPtr, this);
  }

  public void setHeight(int value) {
    ImageSliceJNI.Tilepara_height_set(swigCPtr, this, value);
  }

  public int getHeight() {
    return ImageSliceJNI.Tilepara_height_get(swigCPtr, this);
  }

  public void setWidth(int value) {
    ImageSliceJNI.Tilepara_width_set(swigCPtr, this, value);
  }

  public int getWidth() {
    return ImageSliceJNI.Tilepara_width_get(swigCPtr, this);
  }

  public void setEpsg(int value) {
    ImageSliceJNI.Tilepara_epsg_set(swigCPtr, this, value);
  }

  public int getEpsg() {
    return ImageSliceJNI.Tilepara_epsg_get(swigCPtr, this);
  }

  /**
   * value must be non-null. Its swigValue() integer is what goes to ImageSliceJNI, and getFormat
   * maps the returned integer back with swigToEnum.
   */
  public void setFormat(Slice_Format value) {
    ImageSliceJNI.Tilepara_format_set(swigCPtr, this, value.swigValue());
  }

  public Slice_Format getFormat() {
    return Slice_Format.swigToEnum(ImageSliceJNI.Tilepara_format_get(swigCPtr, this));
  }

  public Tilepara() {
    this(ImageSliceJNI.new_Tilepara(), true);
  }

}
