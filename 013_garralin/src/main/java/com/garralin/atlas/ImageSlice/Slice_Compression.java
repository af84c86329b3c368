/*
 * Defines a fixed set of compression choices as singleton objects, each pairing a name with the
 * integer that Slice passes to native code. Values count up from zero in declaration order, from
 * NONE at 0 to LERC_DEFLATE at 6. swigToEnum maps an integer back to its constant.
 */
package com.garralin.atlas.ImageSlice;

public final class Slice_Compression {
  public final static Slice_Compression NONE = new Slice_Compression("NONE");
  public final static Slice_Compression JPEG = new Slice_Compression("JPEG");
  public final static Slice_Compression LZW = new Slice_Compression("LZW");
  public final static Slice_Compression PACKBITS = new Slice_Compression("PACKBITS");
  public final static Slice_Compression DEFLATE = new Slice_Compression("DEFLATE");
  public final static Slice_Compression LERC = new Slice_Compression("LERC");
  public final static Slice_Compression LERC_DEFLATE = new Slice_Compression("LERC_DEFLATE");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the array slot equal to the value first, which succeeds whenever values match positions,
   * then scans every constant. An unknown value such as 7 or -1 throws IllegalArgumentException.
   */
  public static Slice_Compression swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + Slice_Compression.class + " with value " + swigValue);
  }

  private Slice_Compression(String swigName) {
    this.swigName = swigName;
    // Static fields initialize in textual order, so the constants above call this before
    // swigNext's own initializer runs. swigNext starts at its default 0 here and is reset to 0
    // once all the constants exist.
    this.swigValue = swigNext++;
  }

  private Slice_Compression(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private Slice_Compression(String swigName, Slice_Compression swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Must stay below the constants, because an array declared above them would be filled with
   * nulls.
   */
  private static Slice_Compression[] swigValues = { NONE, JPEG, LZW, PACKBITS, DEFLATE, LERC, LERC_DEFLATE };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
