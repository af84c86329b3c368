/*
 * Holds a native B-tree index through swigCPtr. CreateBtree passes this index and the item list's
 * pointer to ImageSliceJNI and returns the native boolean result. delete frees the index only when
 * swigCMemOwn is set, and swigRelease lets a caller take the pointer over.
 */
package com.garralin.atlas.ImageSlice;

/**
 * Native B-tree index handle.
 * Written from the BtreeIndex entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class BtreeIndex {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected BtreeIndex(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BtreeIndex obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the raw pointer to the caller. Ownership is cleared before delete runs, so delete only
   * sets swigCPtr to zero and frees nothing. Throws when this object does not own the index, and
   * returns 0 for null.
   */
  protected static long swigRelease(BtreeIndex obj) {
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
        ImageSliceJNI.delete_BtreeIndex(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A null itemlist is passed as a zero pointer.
   */
  public boolean CreateBtree(BtreeItemlist itemlist) {
    return ImageSliceJNI.BtreeIndex_CreateBtree(swigCPtr, this, BtreeItemlist.getCPtr(itemlist), itemlist);
  }

  public BtreeIndex() {
    this(ImageSliceJNI.new_BtreeIndex(), true);
  }

}
