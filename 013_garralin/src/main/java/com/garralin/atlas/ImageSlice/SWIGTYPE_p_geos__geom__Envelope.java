/*
 * Opaque holder for a native geos::geom::Envelope pointer, which STRtreeIndex passes to its
 * envelope queries through getCPtr; null becomes address 0 and nothing is freed.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_geos__geom__Envelope {
  private transient long swigCPtr;

  protected SWIGTYPE_p_geos__geom__Envelope(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_geos__geom__Envelope() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_geos__geom__Envelope obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_geos__geom__Envelope obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
    
    }
    return ptr;
  }
}
