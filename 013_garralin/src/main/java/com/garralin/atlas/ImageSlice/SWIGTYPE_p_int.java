/*
 * Opaque holder for a native int pointer: stores the address unchanged, never frees it, and
 * getCPtr maps a null holder to 0.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_int {
  private transient long swigCPtr;

  protected SWIGTYPE_p_int(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_int() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_int obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_int obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
     
    }
    return ptr;
  }
}
