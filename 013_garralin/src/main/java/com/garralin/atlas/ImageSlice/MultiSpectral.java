/*
 * Wraps a native record that has no accessors here, so the wrapper only manages its lifetime: the
 * public constructor allocates and owns it, delete frees it once when owned, finalize calls
 * delete, and swigRelease passes the address to a new owner.
 */
package com.garralin.atlas.ImageSlice;

/**
 * Native multispectral options handle (no fields).
 * Written from the MultiSpectral entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class MultiSpectral {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MultiSpectral(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MultiSpectral obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MultiSpectral obj) {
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
   * Zeroes swigCPtr after the first call, so repeated calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_MultiSpectral(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MultiSpectral() {
    this(ImageSliceJNI.new_MultiSpectral(), true);
  }

}
