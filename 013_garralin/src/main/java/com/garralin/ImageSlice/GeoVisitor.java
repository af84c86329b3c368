/*
 * Wraps a native visitor object. The public constructor allocates and owns it, visitItem hands it
 * one item as a raw native pointer, and GetQueryCount reads a count back from the native side.
 */
package com.garralin.ImageSlice;

public class GeoVisitor {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GeoVisitor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GeoVisitor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees only while owned; the address then becomes 0.
   */
  public   synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_GeoVisitor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GeoVisitor() {
    this(ImageSliceJNI.new_GeoVisitor(), true);
  }

  public int GetQueryCount() {
    return ImageSliceJNI.GeoVisitor_GetQueryCount(swigCPtr, this);
  }

  public void visitItem(SWIGTYPE_p_void item) {
    ImageSliceJNI.GeoVisitor_visitItem(swigCPtr, this, SWIGTYPE_p_void.getCPtr(item));
  }

}
