/*
 * Models a fixed set of compression choices as singleton constants whose integer codes are fetched
 * from ImageSliceJNI when the class initializes. swigValue() sends a constant's code to native
 * calls, and swigToEnum maps a returned code back to the same constant object.
 */
package com.garralin.ImageSlice;

/**
 * 数据压缩格式。
 *
 */
public final class Slice_Compression {
  public final static Slice_Compression NONE = new Slice_Compression("NONE", ImageSliceJNI.NONE_get());
  public final static Slice_Compression JPEG = new Slice_Compression("JPEG", ImageSliceJNI.JPEG_get());
  public final static Slice_Compression LZW = new Slice_Compression("LZW", ImageSliceJNI.LZW_get());
  public final static Slice_Compression PACKBITS = new Slice_Compression("PACKBITS", ImageSliceJNI.PACKBITS_get());
  public final static Slice_Compression DEFLATE = new Slice_Compression("DEFLATE", ImageSliceJNI.DEFLATE_get());
  public final static Slice_Compression LERC = new Slice_Compression("LERC", ImageSliceJNI.LERC_get());
  public final static Slice_Compression LERC_DEFLATE = new Slice_Compression("LERC_DEFLATE", ImageSliceJNI.LERC_DEFLATE_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static Slice_Compression swigToEnum(int swigValue) {
    // Fast path: when the code equals its own index, for example 2 with swigValues[2] holding code
    // 2, the constant is returned at once. Otherwise the method scans all seven constants and
    // throws IllegalArgumentException if none match.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + Slice_Compression.class + " with value " + swigValue);
  }

  private Slice_Compression(String swigName) {
    this.swigName = swigName;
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
   * Must stay below the constants, because static fields initialize in textual order; placed
   * earlier, it would fill with nulls. Its order also fixes each constant's fast-path index.
   */
  private static Slice_Compression[] swigValues = { NONE, JPEG, LZW, PACKBITS, DEFLATE, LERC, LERC_DEFLATE };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
