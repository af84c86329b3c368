/*
 * Opaque holder for a native double pointer: only the address is kept, nothing is freed, and
 * getCPtr converts a null holder to 0.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_double {
  private transient long swigCPtr;

  protected SWIGTYPE_p_double(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_double() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_double obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_double obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
     
    }
    return ptr;
  }
}
