/*
 * Names the three output image formats as singleton constants: FormatGTiff 0, FormatPNG 1 and
 * FormatJPEG 2. Slice passes their integers to its native slicing and restore calls, and
 * swigToEnum reverses that mapping.
 */
package com.garralin.atlas.ImageSlice;

public final class Slice_Format {
  public final static Slice_Format FormatGTiff = new Slice_Format("FormatGTiff");
  public final static Slice_Format FormatPNG = new Slice_Format("FormatPNG");
  public final static Slice_Format FormatJPEG = new Slice_Format("FormatJPEG");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static Slice_Format swigToEnum(int swigValue) {
    // Returns the constant at that index when its stored value agrees, and otherwise searches
    // linearly; 3 or any negative value throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + Slice_Format.class + " with value " + swigValue);
  }

  private Slice_Format(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private Slice_Format(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private Slice_Format(String swigName, Slice_Format swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * The entries must follow declaration order for the fast index lookup to hit.
   */
  private static Slice_Format[] swigValues = { FormatGTiff, FormatPNG, FormatJPEG };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
