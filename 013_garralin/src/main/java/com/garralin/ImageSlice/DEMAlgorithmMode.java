/*
 * Enum-style class whose seven constants carry integer codes for exchange with native code.
 * swigValue gives a constant's code, toString gives its name, and swigToEnum maps a code back to
 * its constant.
 */
package com.garralin.ImageSlice;

public final class DEMAlgorithmMode {
  public final static DEMAlgorithmMode hillshade = new DEMAlgorithmMode("hillshade");
  public final static DEMAlgorithmMode slope = new DEMAlgorithmMode("slope");
  public final static DEMAlgorithmMode aspect = new DEMAlgorithmMode("aspect");
  public final static DEMAlgorithmMode color_relief = new DEMAlgorithmMode("color_relief");
  public final static DEMAlgorithmMode TRI = new DEMAlgorithmMode("TRI");
  public final static DEMAlgorithmMode TPI = new DEMAlgorithmMode("TPI");
  public final static DEMAlgorithmMode roughness = new DEMAlgorithmMode("roughness");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static DEMAlgorithmMode swigToEnum(int swigValue) {
    // Fast path: codes numbered from 0 in declaration order equal their array index, so 4 returns
    // swigValues[4], which is TRI, without a scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Fallback linear scan for tables where codes and positions differ. An unknown code such as 7
    // or -1 ends in the exception.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DEMAlgorithmMode.class + " with value " + swigValue);
  }

  private DEMAlgorithmMode(String swigName) {
    this.swigName = swigName;
    // Auto-numbering gives hillshade 0, slope 1, and so on through roughness 6. The constants are
    // created before the later static initializer sets swigNext to 0, so numbering starts from the
    // default 0.
    this.swigValue = swigNext++;
  }

  private DEMAlgorithmMode(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Any auto-numbered constant declared after this one continues from the explicit code plus
    // one.
    swigNext = swigValue+1;
  }

  private DEMAlgorithmMode(String swigName, DEMAlgorithmMode swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Order must match the codes for the fast path in swigToEnum to hit.
   */
  private static DEMAlgorithmMode[] swigValues = { hillshade, slope, aspect, color_relief, TRI, TPI, roughness };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
