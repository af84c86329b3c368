/*
 * Holds a handle from ImageSliceJNI.new_Slope_Aspect and offers three drawing operations, each in
 * two overloads: one returns a byte array, and the other takes an outfile String first and returns
 * nothing. The inputs are the Strings aspectTif and slopeTif, a width and height, a color String
 * for the variants that take slopeTif, and Horizontal, Vertical and scaling for the variants that
 * take aspectTif. Every call passes the handle and this object to ImageSliceJNI, and delete()
 * calls delete_Slope_Aspect only while swigCMemOwn is set.
 */
package com.garralin.atlas.ImageSlice;

public class Slope_Aspect {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Slope_Aspect(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Slope_Aspect obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(Slope_Aspect obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * swigCMemOwn is cleared before delete_Slope_Aspect runs and swigCPtr is zeroed afterwards, so a
   * finalize() that follows an explicit delete() does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_Slope_Aspect(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Slope_Aspect() {
    this(ImageSliceJNI.new_Slope_Aspect(), true);
  }

  /**
   * The byte[] overloads use the __SWIG_0 entry points and the outfile overloads use __SWIG_1;
   * apart from outfile, the argument order is the same.
   */
  public byte[] drawAspect_slope_Image(int width, int height, String aspectTif, String slopeTif, String color, int Horizontal, int Vertical, double scaling) {
    return ImageSliceJNI.Slope_Aspect_drawAspect_slope_Image__SWIG_0(swigCPtr, this, width, height, aspectTif, slopeTif, color, Horizontal, Vertical, scaling);
  }

  /**
   * alpha appears only in the two drawAspectImage overloads; drawSlopeImage takes no offsets,
   * scaling or alpha.
   */
  public byte[] drawAspectImage(int width, int height, String aspectTif, int Horizontal, int Vertical, double scaling, boolean alpha) {
    return ImageSliceJNI.Slope_Aspect_drawAspectImage__SWIG_0(swigCPtr, this, width, height, aspectTif, Horizontal, Vertical, scaling, alpha);
  }

  public byte[] drawSlopeImage(int width, int height, String slopeTif, String color) {
    return ImageSliceJNI.Slope_Aspect_drawSlopeImage__SWIG_0(swigCPtr, this, width, height, slopeTif, color);
  }

  public void drawAspect_slope_Image(String outfile, int width, int height, String aspectTif, String slopeTif, String color, int Horizontal, int Vertical, double scaling) {
    ImageSliceJNI.Slope_Aspect_drawAspect_slope_Image__SWIG_1(swigCPtr, this, outfile, width, height, aspectTif, slopeTif, color, Horizontal, Vertical, scaling);
  }

  public void drawAspectImage(String outfile, int width, int height, String aspectTif, int Horizontal, int Vertical, double scaling, boolean alpha) {
    ImageSliceJNI.Slope_Aspect_drawAspectImage__SWIG_1(swigCPtr, this, outfile, width, height, aspectTif, Horizontal, Vertical, scaling, alpha);
  }

  public void drawSlopeImage(String outfile, int width, int height, String slopeTif, String color) {
    ImageSliceJNI.Slope_Aspect_drawSlopeImage__SWIG_1(swigCPtr, this, outfile, width, height, slopeTif, color);
  }

}
