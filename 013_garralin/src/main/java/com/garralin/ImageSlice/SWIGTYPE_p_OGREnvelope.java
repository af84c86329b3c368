/*
 * Opaque holder for a native pointer returned by GetUTMRange; the boolean constructor argument is
 * ignored and nothing is freed.
 */
package com.garralin.ImageSlice;

public class SWIGTYPE_p_OGREnvelope {
  private transient long swigCPtr;
  
  protected SWIGTYPE_p_OGREnvelope(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_OGREnvelope() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_OGREnvelope obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
}
