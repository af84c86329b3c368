/*
 * Java handle for a native object with three int channels, red, green and blue; each getter and
 * setter calls ImageSliceJNI with the stored pointer.
 */
package com.garralin.ImageSlice;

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
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Native memory is freed only when this wrapper owns it. Clearing the flag first and zeroing the
   * pointer afterwards means a repeat call, or the later finalize, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_HyperSpectral(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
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
  
  /**
   * The new native object is owned, so delete or finalize frees it.
   */
  public HyperSpectral() {
    this(ImageSliceJNI.new_HyperSpectral(), true);
  }
  
}
