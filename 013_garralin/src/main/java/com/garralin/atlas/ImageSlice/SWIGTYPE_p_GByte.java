/*
 * Opaque holder for one native pointer of type GByte: it stores the address and never frees it,
 * and getCPtr turns a null holder into 0.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_GByte {
  private transient long swigCPtr;

  protected SWIGTYPE_p_GByte(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_GByte() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_GByte obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_GByte obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
      
    }
    return ptr;
  }
}
