/*
 * Wraps a native options record holding coordinate, compression, format and resampling choices,
 * which Slice.Slice_opeartion_Initialization receives by address. Setters send each constant's
 * swigValue(), and getters read the stored code and convert it with swigToEnum. The public
 * constructor owns the record, and delete frees it once.
 */
package com.garralin.ImageSlice;

/**
 * 切片操作算子。
 */
public class Slice_opeartion {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Slice_opeartion(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Slice_opeartion obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before freeing and zeroes the address afterward, so only the first call frees
   * the record.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_Slice_opeartion(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCoor(Slice_Coordinate value) {
    // A null value throws NullPointerException here, before reaching native code.
    ImageSliceJNI.Slice_opeartion_Coor_set(swigCPtr, this, value.swigValue());
  }

  public Slice_Coordinate getCoor() {
    // An unrecognised stored code makes swigToEnum throw IllegalArgumentException instead of
    // returning null.
    return Slice_Coordinate.swigToEnum(ImageSliceJNI.Slice_opeartion_Coor_get(swigCPtr, this));
  }

  public void setCompre(Slice_Compression value) {
    ImageSliceJNI.Slice_opeartion_Compre_set(swigCPtr, this, value.swigValue());
  }

  public Slice_Compression getCompre() {
    return Slice_Compression.swigToEnum(ImageSliceJNI.Slice_opeartion_Compre_get(swigCPtr, this));
  }

  public void setForm(Slice_Format value) {
    ImageSliceJNI.Slice_opeartion_Form_set(swigCPtr, this, value.swigValue());
  }

  public Slice_Format getForm() {
    return Slice_Format.swigToEnum(ImageSliceJNI.Slice_opeartion_Form_get(swigCPtr, this));
  }

  public void setResamp(Slice_Resampling value) {
    ImageSliceJNI.Slice_opeartion_Resamp_set(swigCPtr, this, value.swigValue());
  }

  public Slice_Resampling getResamp() {
    return Slice_Resampling.swigToEnum(ImageSliceJNI.Slice_opeartion_Resamp_get(swigCPtr, this));
  }

  public Slice_opeartion() {
    this(ImageSliceJNI.new_Slice_opeartion(), true);
  }

}
