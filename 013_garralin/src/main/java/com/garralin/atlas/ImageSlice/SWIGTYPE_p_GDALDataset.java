/*
 * Opaque holder for a native GDALDataset pointer with no ownership; swigRelease only returns the
 * stored address, and getCPtr maps null to 0.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_GDALDataset {
  private transient long swigCPtr;

  protected SWIGTYPE_p_GDALDataset(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_GDALDataset() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_GDALDataset obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_GDALDataset obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
      
    }
    return ptr;
  }
}
