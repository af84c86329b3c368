/*
 * Opaque holder for a native vsi_l_offset pointer; the address is stored as given, nothing is
 * freed, and getCPtr yields 0 for null.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_vsi_l_offset {
  private transient long swigCPtr;

  protected SWIGTYPE_p_vsi_l_offset(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_vsi_l_offset() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_vsi_l_offset obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_vsi_l_offset obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
      
    }
    return ptr;
  }
}
