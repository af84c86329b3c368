/*
 * Opaque holder for a native char-pointer-pointer: only the address is stored, nothing is freed,
 * and null holders map to 0.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_p_char {
  private transient long swigCPtr;

  protected SWIGTYPE_p_p_char(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_char() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_char obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_p_char obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
      
    }
    return ptr;
  }
}
