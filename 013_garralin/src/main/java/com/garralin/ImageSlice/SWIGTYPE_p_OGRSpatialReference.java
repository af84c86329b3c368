/*
 * Opaque holder for a native pointer returned by GetUTM and passed to GetUTMRange; the second
 * constructor argument is unused, and null maps to 0.
 */
package com.garralin.ImageSlice;

public class SWIGTYPE_p_OGRSpatialReference {
  private transient long swigCPtr;
  
  protected SWIGTYPE_p_OGRSpatialReference(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_OGRSpatialReference() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_OGRSpatialReference obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
}
