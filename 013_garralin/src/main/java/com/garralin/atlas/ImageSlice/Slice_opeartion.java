/*
 * Holds a long handle from ImageSliceJNI.new_Slice_opeartion and exposes four enum properties,
 * Coor, Compre, Form and Resamp, as get/set pairs that pass the handle and this object to
 * ImageSliceJNI. Setters send the enum's swigValue() integer, and getters turn the returned
 * integer back into the enum with swigToEnum. swigCMemOwn decides whether delete() calls
 * delete_Slice_opeartion, whether delete() is reached directly, from swigRelease or from
 * finalize().
 */
package com.garralin.atlas.ImageSlice;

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

  /**
   * Returns the handle to a new owner. The flag is cleared before delete(), so delete() only
   * zeroes swigCPtr. A null obj gives 0, and an obj that does not own its handle throws.
   */
  protected static long swigRelease(Slice_opeartion obj) {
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
        ImageSliceJNI.delete_Slice_opeartion(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * value must be non-null, because swigValue() is called on it before the ImageSliceJNI call.
   */
  public void setCoor(Slice_Coordinate value) {
    ImageSliceJNI.Slice_opeartion_Coor_set(swigCPtr, this, value.swigValue());
  }

  public Slice_Coordinate getCoor() {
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
