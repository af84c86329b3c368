/*
 * Carries DEM rendering options in a native record reached through swigCPtr: an algorithm mode, a
 * double hillAlpha, several text settings and a set of boolean switches. Each of them is read and
 * written by forwarding the address and the wrapper to ImageSliceJNI. The mode crosses the
 * boundary as an int, converted with DEMAlgorithmMode.swigValue on the way in and swigToEnum on
 * the way out. Only an owning wrapper frees the record, and it does so once, in delete or, failing
 * that, in finalize.
 */
package com.garralin.atlas.ImageSlice;

import com.garralin.ImageSlice.DEMAlgorithmMode;

/**
 * Native DEM rendering options handle.
 * Written from the DEMOptions entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class DEMOptions {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DEMOptions(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DEMOptions obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws when this wrapper does not own the record, so ownership can be released at most once;
   * the returned address then belongs to the caller.
   */
  protected static long swigRelease(DEMOptions obj) {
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
   * After the first call swigCPtr is 0, so later calls and the finalizer skip the native delete; a
   * non-owning wrapper only forgets its address here.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_DEMOptions(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMode(DEMAlgorithmMode value) {
    // A null mode fails here with NullPointerException before any native call, because swigValue
    // is called on it.
    ImageSliceJNI.DEMOptions_mode_set(swigCPtr, this, value.swigValue());
  }

  public DEMAlgorithmMode getMode() {
    // Whatever int the native record holds is mapped back through DEMAlgorithmMode.swigToEnum, so
    // the stored values must match that enum's values.
    return DEMAlgorithmMode.swigToEnum(ImageSliceJNI.DEMOptions_mode_get(swigCPtr, this));
  }

  public void setHillAlpha(double value) {
    ImageSliceJNI.DEMOptions_hillAlpha_set(swigCPtr, this, value);
  }

  public double getHillAlpha() {
    return ImageSliceJNI.DEMOptions_hillAlpha_get(swigCPtr, this);
  }

  /**
   * Stored as a String, like s, az, alt and p below; this class passes the text through without
   * parsing it.
   */
  public void setZ(String value) {
    ImageSliceJNI.DEMOptions_z_set(swigCPtr, this, value);
  }

  public String getZ() {
    return ImageSliceJNI.DEMOptions_z_get(swigCPtr, this);
  }

  public void setS(String value) {
    ImageSliceJNI.DEMOptions_s_set(swigCPtr, this, value);
  }

  public String getS() {
    return ImageSliceJNI.DEMOptions_s_get(swigCPtr, this);
  }

  public void setAz(String value) {
    ImageSliceJNI.DEMOptions_az_set(swigCPtr, this, value);
  }

  public String getAz() {
    return ImageSliceJNI.DEMOptions_az_get(swigCPtr, this);
  }

  public void setAlt(String value) {
    ImageSliceJNI.DEMOptions_alt_set(swigCPtr, this, value);
  }

  public String getAlt() {
    return ImageSliceJNI.DEMOptions_alt_get(swigCPtr, this);
  }

  /**
   * Each boolean switch from here on is written and read on its own, and no setter here touches
   * any other flag.
   */
  public void setCombined(boolean value) {
    ImageSliceJNI.DEMOptions_combined_set(swigCPtr, this, value);
  }

  public boolean getCombined() {
    return ImageSliceJNI.DEMOptions_combined_get(swigCPtr, this);
  }

  public void setMultidirectional(boolean value) {
    ImageSliceJNI.DEMOptions_multidirectional_set(swigCPtr, this, value);
  }

  public boolean getMultidirectional() {
    return ImageSliceJNI.DEMOptions_multidirectional_get(swigCPtr, this);
  }

  public void setIgor(boolean value) {
    ImageSliceJNI.DEMOptions_igor_set(swigCPtr, this, value);
  }

  public boolean getIgor() {
    return ImageSliceJNI.DEMOptions_igor_get(swigCPtr, this);
  }

  public void setP(String value) {
    ImageSliceJNI.DEMOptions_p_set(swigCPtr, this, value);
  }

  public String getP() {
    return ImageSliceJNI.DEMOptions_p_get(swigCPtr, this);
  }

  public void setTrigonometric(boolean value) {
    ImageSliceJNI.DEMOptions_trigonometric_set(swigCPtr, this, value);
  }

  public boolean getTrigonometric() {
    return ImageSliceJNI.DEMOptions_trigonometric_get(swigCPtr, this);
  }

  public void setZero_for_flat(boolean value) {
    ImageSliceJNI.DEMOptions_zero_for_flat_set(swigCPtr, this, value);
  }

  public boolean getZero_for_flat() {
    return ImageSliceJNI.DEMOptions_zero_for_flat_get(swigCPtr, this);
  }

  public void setColor_text_file(String value) {
    ImageSliceJNI.DEMOptions_color_text_file_set(swigCPtr, this, value);
  }

  public String getColor_text_file() {
    return ImageSliceJNI.DEMOptions_color_text_file_get(swigCPtr, this);
  }

  public void setAlpha(boolean value) {
    ImageSliceJNI.DEMOptions_alpha_set(swigCPtr, this, value);
  }

  public boolean getAlpha() {
    return ImageSliceJNI.DEMOptions_alpha_get(swigCPtr, this);
  }

  /**
   * This class does not stop exact_color_entry and nearest_color_entry from both being true at
   * once.
   */
  public void setExact_color_entry(boolean value) {
    ImageSliceJNI.DEMOptions_exact_color_entry_set(swigCPtr, this, value);
  }

  public boolean getExact_color_entry() {
    return ImageSliceJNI.DEMOptions_exact_color_entry_get(swigCPtr, this);
  }

  public void setNearest_color_entry(boolean value) {
    ImageSliceJNI.DEMOptions_nearest_color_entry_set(swigCPtr, this, value);
  }

  public boolean getNearest_color_entry() {
    return ImageSliceJNI.DEMOptions_nearest_color_entry_get(swigCPtr, this);
  }

  public DEMOptions() {
    // Allocates a fresh native record, so the wrapper made here owns it and delete will free it.
    this(ImageSliceJNI.new_DEMOptions(), true);
  }

}
