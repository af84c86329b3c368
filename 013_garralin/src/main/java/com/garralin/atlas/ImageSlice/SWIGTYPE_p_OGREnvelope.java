/*
 * Opaque holder for a native OGREnvelope pointer: the address is stored as given, never freed
 * here, and getCPtr returns 0 for a null holder.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_OGREnvelope {
  private transient long swigCPtr;

  protected SWIGTYPE_p_OGREnvelope(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_OGREnvelope() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_OGREnvelope obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_OGREnvelope obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
      
    }
    return ptr;
  }
}
