/*
 * Opaque holder for a native pointer passed to Pretreatment; it frees nothing, and getCPtr turns
 * null into 0.
 */
package com.garralin.ImageSlice;

public class SWIGTYPE_p_GDALDataset {
  private transient long swigCPtr;
  
  protected SWIGTYPE_p_GDALDataset(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_GDALDataset() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_GDALDataset obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
}
