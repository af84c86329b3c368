/*
 * Lists three output formats as singleton constants, with native codes read from ImageSliceJNI at
 * class initialization. swigValue() passes a code out, and swigToEnum maps one back.
 */
package com.garralin.ImageSlice;

/**
 * 切图格式。
 *
 */
public final class Slice_Format {
  public final static Slice_Format FormatGTiff = new Slice_Format("FormatGTiff", ImageSliceJNI.FormatGTiff_get());
  public final static Slice_Format FormatPNG = new Slice_Format("FormatPNG", ImageSliceJNI.FormatPNG_get());
  public final static Slice_Format FormatJPEG = new Slice_Format("FormatJPEG", ImageSliceJNI.FormatJPEG_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static Slice_Format swigToEnum(int swigValue) {
    // Returns by index when the code equals its array position, and otherwise scans the three
    // entries. A code matching none throws IllegalArgumentException, which getters such as
    // Slice_opeartion.getForm pass on to their callers.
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
   * Static initializers run top to bottom, so this array must follow the constants.
   */
  private static Slice_Format[] swigValues = { FormatGTiff, FormatPNG, FormatJPEG };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
