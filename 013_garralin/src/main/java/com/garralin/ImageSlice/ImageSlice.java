/*
 * Static helpers for a native double array: allocate, read, write and free, each passing the
 * array's raw pointer to ImageSliceJNI.
 */
package com.garralin.ImageSlice;

public class ImageSlice implements ImageSliceConstants {
  public static SWIGTYPE_p_double new_DoubleArray(int nelements) {
    long cPtr = ImageSliceJNI.new_DoubleArray(nelements);
    // A zero pointer from allocation comes back as null; delete_DoubleArray is the matching
    // release call for a non-null array.
    return (cPtr == 0) ? null : new SWIGTYPE_p_double(cPtr, false);
  }
  
  public static void delete_DoubleArray(SWIGTYPE_p_double ary) {
    ImageSliceJNI.delete_DoubleArray(SWIGTYPE_p_double.getCPtr(ary));
  }
  
  public static double DoubleArray_getitem(SWIGTYPE_p_double ary, int index) {
    return ImageSliceJNI.DoubleArray_getitem(SWIGTYPE_p_double.getCPtr(ary), index);
  }
  
  public static void DoubleArray_setitem(SWIGTYPE_p_double ary, int index, double value) {
    ImageSliceJNI.DoubleArray_setitem(SWIGTYPE_p_double.getCPtr(ary), index, value);
  }
  
}
