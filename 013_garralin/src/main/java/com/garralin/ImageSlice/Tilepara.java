/*
 * Wraps a native tile-parameter record through the pointer in swigCPtr. Every getter and setter
 * passes that pointer and this object to ImageSliceJNI, and swigCMemOwn decides whether delete
 * frees the record. Objects built with the public constructor own their record, while the
 * protected constructor wraps a record that is owned elsewhere.
 */
package com.garralin.ImageSlice;

/**
 * Native tile parameters handle (bounds, tile size and EPSG as strings, format code).
 * Written from the Tilepara entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class Tilepara {
  private transient long swigCPtr;
  /**
   * True while this wrapper must free the record. delete clears it before the native free, so a
   * second delete call cannot free the record twice.
   */
  protected transient boolean swigCMemOwn;

  protected Tilepara(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Tilepara obj) {
    // A null wrapper maps to a zero pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete when the collector reclaims the object, if delete has not already run.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent: the pointer is set to zero even when the record is not owned, so
   * any later delete does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_Tilepara(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setXmin(String value) {
    ImageSliceJNI.Tilepara_xmin_set(swigCPtr, this, value);
  }

  public String getXmin() {
    return ImageSliceJNI.Tilepara_xmin_get(swigCPtr, this);
  }

  public void setYmin(String value) {
    ImageSliceJNI.Tilepara_ymin_set(swigCPtr, this, value);
  }

  public String getYmin() {
    return ImageSliceJNI.Tilepara_ymin_get(swigCPtr, this);
  }

  public void setXmax(String value) {
    ImageSliceJNI.Tilepara_xmax_set(swigCPtr, this, value);
  }

  public String getXmax() {
    return ImageSliceJNI.Tilepara_xmax_get(swigCPtr, this);
  }

  public void setYmax(String value) {
    ImageSliceJNI.Tilepara_ymax_set(swigCPtr, this, value);
  }

  public String getYmax() {
    return ImageSliceJNI.Tilepara_ymax_get(swigCPtr, this);
  }

  public void setTilesize(String value) {
    ImageSliceJNI.Tilepara_tilesize_set(swigCPtr, this, value);
  }

  public String getTilesize() {
    return ImageSliceJNI.Tilepara_tilesize_get(swigCPtr, this);
  }

  public void setEpsg(String value) {
    ImageSliceJNI.Tilepara_epsg_set(swigCPtr, this, value);
  }

  public String getEpsg() {
    return ImageSliceJNI.Tilepara_epsg_get(swigCPtr, this);
  }

  public void setFormat(int value) {
    ImageSliceJNI.Tilepara_format_set(swigCPtr, this, value);
  }

  public int getFormat() {
    return ImageSliceJNI.Tilepara_format_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record and takes ownership of it.
   */
  public Tilepara() {
    this(ImageSliceJNI.new_Tilepara(), true);
  }

}
