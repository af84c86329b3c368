/*
 * Wraps a native record of four settings, a boolean, an ImageSaveType and two pair values, each
 * read and written straight through ImageSliceJNI with the handle in swigCPtr. The no-argument
 * constructor creates the record and owns it, and delete or finalize frees it once, after which
 * the handle is 0.
 */
package com.garralin.atlas.ImageSlice;

public class pretreatment_item {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected pretreatment_item(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(pretreatment_item obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws if this wrapper does not own the record; otherwise drops ownership before delete so the
   * handle is zeroed without freeing and returned to the caller.
   */
  protected static long swigRelease(pretreatment_item obj) {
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
        ImageSliceJNI.delete_pretreatment_item(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setToBlockstorage(boolean value) {
    ImageSliceJNI.pretreatment_item_toBlockstorage_set(swigCPtr, this, value);
  }

  public boolean getToBlockstorage() {
    return ImageSliceJNI.pretreatment_item_toBlockstorage_get(swigCPtr, this);
  }

  public void setToSaveType(ImageSaveType value) {
    // Sends the enum's int value; a null value throws NullPointerException at swigValue.
    ImageSliceJNI.pretreatment_item_toSaveType_set(swigCPtr, this, value.swigValue());
  }

  public ImageSaveType getToSaveType() {
    // Maps the stored int back to an ImageSaveType through swigToEnum.
    return ImageSaveType.swigToEnum(ImageSliceJNI.pretreatment_item_toSaveType_get(swigCPtr, this));
  }

  public void setToUniformResolution(PairBD value) {
    // A null pair passes handle 0 through getCPtr.
    ImageSliceJNI.pretreatment_item_toUniformResolution_set(swigCPtr, this, PairBD.getCPtr(value), value);
  }

  public PairBD getToUniformResolution() {
    long cPtr = ImageSliceJNI.pretreatment_item_toUniformResolution_get(swigCPtr, this);
    // Returns null for a 0 handle; otherwise a wrapper with ownership false, so deleting it frees
    // nothing.
    return (cPtr == 0) ? null : new PairBD(cPtr, false);
  }

  public void setToCreatethumb(PairBS value) {
    ImageSliceJNI.pretreatment_item_toCreatethumb_set(swigCPtr, this, PairBS.getCPtr(value), value);
  }

  public PairBS getToCreatethumb() {
    long cPtr = ImageSliceJNI.pretreatment_item_toCreatethumb_get(swigCPtr, this);
    return (cPtr == 0) ? null : new PairBS(cPtr, false);
  }

  public pretreatment_item() {
    this(ImageSliceJNI.new_pretreatment_item(), true);
  }

}
