/*
 * Manages only the lifetime of a native visitor object reached through swigCPtr: the public
 * constructor allocates it, delete frees it once when owned, finalize serves as a fallback, and
 * swigRelease hands the address on.
 */
package com.garralin.atlas.ImageSlice;

/**
 * Native raster delete visitor handle.
 * Written from the RasterDeleteVisitor entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class RasterDeleteVisitor {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RasterDeleteVisitor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RasterDeleteVisitor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears ownership before calling delete, so the object stays alive for its new owner while this
   * wrapper drops the address.
   */
  protected static long swigRelease(RasterDeleteVisitor obj) {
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
        ImageSliceJNI.delete_RasterDeleteVisitor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public RasterDeleteVisitor() {
    this(ImageSliceJNI.new_RasterDeleteVisitor(), true);
  }

}
