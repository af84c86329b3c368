/*
 * Holds the native address of a pointer-to-dataset-pointer without owning it; getCPtr maps a null
 * wrapper to 0.
 */
package com.garralin.ImageSlice;

public class SWIGTYPE_p_p_GDALDataset {
  private transient long swigCPtr;

  protected SWIGTYPE_p_p_GDALDataset(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_GDALDataset() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_GDALDataset obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
