/*
 * Holds the resampling methods passed to Slice as integers, one singleton per method. Values
 * follow declaration order except that Max is pinned to 8. NearestNeighbor through Mode take 0 to
 * 6, nothing takes 7, and Min, Med, Q1 and Q3 continue at 9 to 12.
 */
package com.garralin.atlas.ImageSlice;

public final class Slice_Resampling {
  public final static Slice_Resampling NearestNeighbor = new Slice_Resampling("NearestNeighbor");
  public final static Slice_Resampling Bilinear = new Slice_Resampling("Bilinear");
  public final static Slice_Resampling Cubic = new Slice_Resampling("Cubic");
  public final static Slice_Resampling CubicSpline = new Slice_Resampling("CubicSpline");
  public final static Slice_Resampling Lanczos = new Slice_Resampling("Lanczos");
  public final static Slice_Resampling Average = new Slice_Resampling("Average");
  public final static Slice_Resampling Mode = new Slice_Resampling("Mode");
  /**
   * The explicit value also resets the counter, which is why the constants after Max start at 9.
   */
  public final static Slice_Resampling Max = new Slice_Resampling("Max", 8);
  public final static Slice_Resampling Min = new Slice_Resampling("Min");
  public final static Slice_Resampling Med = new Slice_Resampling("Med");
  public final static Slice_Resampling Q1 = new Slice_Resampling("Q1");
  public final static Slice_Resampling Q3 = new Slice_Resampling("Q3");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static Slice_Resampling swigToEnum(int swigValue) {
    // Because of the gap at 7, the fast path fails for every value from 7 on. For 8, slot 8 holds
    // Min with value 9, so the loop finds Max at slot 7. For 7, slot 7 holds Max with value 8, and
    // the loop finds nothing, so the method throws.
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

  private static Slice_Resampling[] swigValues = { NearestNeighbor, Bilinear, Cubic, CubicSpline, Lanczos, Average, Mode, Max, Min, Med, Q1, Q3 };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
