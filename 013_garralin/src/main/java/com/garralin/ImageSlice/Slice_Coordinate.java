/*
 * Defines three coordinate-system choices as singleton constants. Each carries a name for toString
 * and a code read from ImageSliceJNI, and swigToEnum turns a native code back into the matching
 * constant.
 */
package com.garralin.ImageSlice;

/**
 * 数据坐标系统。
 *
 */
public final class Slice_Coordinate {
  public final static Slice_Coordinate trans_none = new Slice_Coordinate("trans_none", ImageSliceJNI.trans_none_get());
  public final static Slice_Coordinate trans_wgs84 = new Slice_Coordinate("trans_wgs84", ImageSliceJNI.trans_wgs84_get());
  public final static Slice_Coordinate trans_cgcs2000 = new Slice_Coordinate("trans_cgcs2000", ImageSliceJNI.trans_cgcs2000_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static Slice_Coordinate swigToEnum(int swigValue) {
    // If the codes were 0, 1 and 2 in declaration order, swigToEnum(1) would hit trans_wgs84 by
    // index. Any other layout falls back to the scan, and an unknown code throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + Slice_Coordinate.class + " with value " + swigValue);
  }

  private Slice_Coordinate(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private Slice_Coordinate(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private Slice_Coordinate(String swigName, Slice_Coordinate swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Declared after the constants so that it holds them rather than nulls.
   */
  private static Slice_Coordinate[] swigValues = { trans_none, trans_wgs84, trans_cgcs2000 };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
