/*
 * Holds an opaque native handle with no operations; the no-argument constructor sets it to 0, and
 * getCPtr returns 0 for null.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_GDALDataType {
  private transient long nativePtr;
  
  @SuppressWarnings("unused")
  protected SWIGTYPE_p_GDALDataType(long cPtr, boolean futureUse) {
    nativePtr = cPtr;
  }
  
  protected SWIGTYPE_p_GDALDataType() {
    nativePtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_GDALDataType obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }
}
