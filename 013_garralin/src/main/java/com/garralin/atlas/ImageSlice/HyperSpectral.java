/*
 * Records which band is used for red, green, blue and near infrared as four ints in a native
 * record at swigCPtr. Each is read and written by forwarding the address and the wrapper to
 * ImageSliceJNI. The public constructor allocates and owns the record, and delete, finalize and
 * swigRelease apply the same single-free ownership rule as the other handles in this package.
 */
package com.garralin.atlas.ImageSlice;

/**
 * Native hyperspectral band choice (red, green, blue, near infrared) handle.
 * Written from the HyperSpectral entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class HyperSpectral {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected HyperSpectral(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(HyperSpectral obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Refuses a wrapper that does not own its record; otherwise it returns the address and leaves
   * this wrapper empty without freeing the record.
   */
  protected static long swigRelease(HyperSpectral obj) {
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
        ImageSliceJNI.delete_HyperSpectral(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * No range check is made here, so a negative or too large band number reaches the native record
   * unchanged.
   */
  public void setRed(int value) {
    ImageSliceJNI.HyperSpectral_red_set(swigCPtr, this, value);
  }

  public int getRed() {
    return ImageSliceJNI.HyperSpectral_red_get(swigCPtr, this);
  }

  public void setGreen(int value) {
    ImageSliceJNI.HyperSpectral_green_set(swigCPtr, this, value);
  }

  public int getGreen() {
    return ImageSliceJNI.HyperSpectral_green_get(swigCPtr, this);
  }

  public void setBlue(int value) {
    ImageSliceJNI.HyperSpectral_blue_set(swigCPtr, this, value);
  }

  public int getBlue() {
    return ImageSliceJNI.HyperSpectral_blue_get(swigCPtr, this);
  }

  public void setNearinfrared(int value) {
    ImageSliceJNI.HyperSpectral_nearinfrared_set(swigCPtr, this, value);
  }

  public int getNearinfrared() {
    return ImageSliceJNI.HyperSpectral_nearinfrared_get(swigCPtr, this);
  }

  public HyperSpectral() {
    this(ImageSliceJNI.new_HyperSpectral(), true);
  }

}
