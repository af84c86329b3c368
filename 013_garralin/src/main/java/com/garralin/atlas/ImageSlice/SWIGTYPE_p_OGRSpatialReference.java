/*
 * Carries a native OGRSpatialReference pointer without owning it; the no-argument constructor
 * yields address 0, and getCPtr and swigRelease both return the stored address, 0 for null.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_OGRSpatialReference {
  private transient long swigCPtr;

  protected SWIGTYPE_p_OGRSpatialReference(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_OGRSpatialReference() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_OGRSpatialReference obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_OGRSpatialReference obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
      
    }
    return ptr;
  }
}
