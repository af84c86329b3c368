/*
 * Each constant takes the next number from a shared static counter as it is built, and swigToEnum
 * turns a number back into its constant, trying it as an array index before searching.
 */
package com.garralin.atlas.ImageSlice;

/**
 * Type-safe enum in pure Java, like the other enums of this package (the newer ImageSliceJNI has no
 * BIP_get): values follow the declaration order, BIP 0, BIL 1 and BSQ 2.
 */
public final class ImageSaveType {
  public final static ImageSaveType BIP = new ImageSaveType("BIP");
  public final static ImageSaveType BIL = new ImageSaveType("BIL");
  public final static ImageSaveType BSQ = new ImageSaveType("BSQ");
  
  public final int swigValue() {
    return swigValue;
  }
  
  public String toString() {
    return swigName;
  }
  
  public static ImageSaveType swigToEnum(int swigValue) {
    // swigToEnum(2) checks swigValues[2], finds BSQ holding 2 and returns it; any other value
    // falls back to the scan, and one matching nothing, such as 3, throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + ImageSaveType.class + " with value " + swigValue);
  }
  
  private ImageSaveType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }
  
  private ImageSaveType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }
  
  private ImageSaveType(String swigName, ImageSaveType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }
  
  private static ImageSaveType[] swigValues = { BIP, BIL, BSQ };
  /**
   * Static fields initialise in textual order, so the constants above counted up from the default
   * 0, and this line afterwards resets the counter to 0.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
