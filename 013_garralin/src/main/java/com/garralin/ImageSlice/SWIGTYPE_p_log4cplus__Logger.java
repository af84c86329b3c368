/*
 * Carries a native logger address that this class never frees; getCPtr gives 0 for a null wrapper.
 */
package com.garralin.ImageSlice;

public class SWIGTYPE_p_log4cplus__Logger {
  private transient long swigCPtr;

  protected SWIGTYPE_p_log4cplus__Logger(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_log4cplus__Logger() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_log4cplus__Logger obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
