/*
 * Lists the coordinate transformation choices that Slice accepts as singleton constants, with
 * integer values 0, 1 and 2 in declaration order. swigValue supplies the integer sent to native
 * code, and swigToEnum turns an integer back into its constant.
 */
package com.garralin.atlas.ImageSlice;

public final class Slice_Coordinate {
  public final static Slice_Coordinate trans_none = new Slice_Coordinate("trans_none");
  public final static Slice_Coordinate trans_wgs84 = new Slice_Coordinate("trans_wgs84");
  public final static Slice_Coordinate trans_cgcs2000 = new Slice_Coordinate("trans_cgcs2000");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static Slice_Coordinate swigToEnum(int swigValue) {
    // Direct indexing works here because each value equals its position, so the loop and the
    // exception are reached only for values outside 0 to 2.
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
    // Any constant created after this one without an explicit value would continue from swigValue
    // plus one.
    swigNext = swigValue+1;
  }

  private Slice_Coordinate(String swigName, Slice_Coordinate swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static Slice_Coordinate[] swigValues = { trans_none, trans_wgs84, trans_cgcs2000 };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
