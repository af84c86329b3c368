/*
 * Wraps a pair of a String and a pretreatment_item behind a long handle, doing creation, copying
 * and field access through ImageSliceJNI. The item crosses as a handle from
 * pretreatment_item.getCPtr, and getSecond returns a fresh non-owning wrapper around the handle it
 * gets back.
 */
package com.garralin.atlas.ImageSlice;

public class PairSItem {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PairSItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PairSItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Gives up ownership. It throws for a wrapper that does not own its pair; otherwise it clears
   * the flag so the following delete only zeroes the handle, and returns that handle. A null
   * argument yields 0.
   */
  protected static long swigRelease(PairSItem obj) {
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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_PairSItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PairSItem() {
    this(ImageSliceJNI.new_PairSItem__SWIG_0(), true);
  }

  public PairSItem(String first, pretreatment_item second) {
    this(ImageSliceJNI.new_PairSItem__SWIG_1(first, pretreatment_item.getCPtr(second), second), true);
  }

  public PairSItem(PairSItem pr) {
    this(ImageSliceJNI.new_PairSItem__SWIG_2(PairSItem.getCPtr(pr), pr), true);
  }

  public void setFirst(String value) {
    ImageSliceJNI.PairSItem_first_set(swigCPtr, this, value);
  }

  public String getFirst() {
    return ImageSliceJNI.PairSItem_first_get(swigCPtr, this);
  }

  public void setSecond(pretreatment_item value) {
    ImageSliceJNI.PairSItem_second_set(swigCPtr, this, pretreatment_item.getCPtr(value), value);
  }

  /**
   * Each call builds a new wrapper, so two calls give distinct Java objects.
   */
  public pretreatment_item getSecond() {
    long cPtr = ImageSliceJNI.PairSItem_second_get(swigCPtr, this);
    return (cPtr == 0) ? null : new pretreatment_item(cPtr, false);
  }

}
