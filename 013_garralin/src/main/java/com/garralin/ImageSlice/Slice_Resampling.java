/*
 * Gives three resampling choices as singleton constants. Each name is returned by toString, each
 * code comes from ImageSliceJNI, and swigToEnum turns a native code back into its constant.
 */
package com.garralin.ImageSlice;

/**
 * 数据重采样方式。
 *
 */
public final class Slice_Resampling {
  public final static Slice_Resampling NearestNeighbor = new Slice_Resampling("NearestNeighbor", ImageSliceJNI.NearestNeighbor_get());
  public final static Slice_Resampling Bilinear = new Slice_Resampling("Bilinear", ImageSliceJNI.Bilinear_get());
  public final static Slice_Resampling Cubic = new Slice_Resampling("Cubic", ImageSliceJNI.Cubic_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static Slice_Resampling swigToEnum(int swigValue) {
    // Example: if Cubic's code were 2, swigToEnum(2) would return swigValues[2] directly. If it
    // were 5, the index test would fail and the loop would find Cubic. A code such as 9, matching
    // none, throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + Slice_Resampling.class + " with value " + swigValue);
  }

  private Slice_Resampling(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private Slice_Resampling(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private Slice_Resampling(String swigName, Slice_Resampling swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Kept after the constants so that initialization order fills it with them.
   */
  private static Slice_Resampling[] swigValues = { NearestNeighbor, Bilinear, Cubic };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
