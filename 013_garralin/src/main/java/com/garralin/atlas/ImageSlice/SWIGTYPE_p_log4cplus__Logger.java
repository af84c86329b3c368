/*
 * Carries a native log4cplus Logger pointer without owning it; getCPtr returns the stored address,
 * or 0 when the holder is null.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_log4cplus__Logger {
  private transient long swigCPtr;

  protected SWIGTYPE_p_log4cplus__Logger(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_log4cplus__Logger() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_log4cplus__Logger obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_log4cplus__Logger obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
     
    }
    return ptr;
  }
}
