/*
 * Exposes a native vector of PairLSTRtree records as a java.util.List, which serves as the item
 * list that BtreeIndex.CreateBtree consumes. Elements cross the boundary as pointers taken with
 * PairLSTRtree.getCPtr, and reads wrap the returned pointer in a new PairLSTRtree. Only get gives
 * a non-owning wrapper, while remove and set give owning ones. Structural changes raise modCount
 * so that iterators fail fast. swigRelease transfers the vector's pointer to a caller, and delete
 * frees the vector only when this object owns it.
 */
package com.garralin.atlas.ImageSlice;

/**
 * List view over a native vector of PairLSTRtree items.
 * Written from the BtreeItemlist entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class BtreeItemlist extends java.util.AbstractList<PairLSTRtree> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected BtreeItemlist(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BtreeItemlist obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the pointer after giving up ownership. Because swigCMemOwn is already false, delete
   * frees nothing and only sets swigCPtr to zero, leaving this list unusable. Throws if the list
   * is not owned, and returns 0 for null.
   */
  protected static long swigRelease(BtreeItemlist obj) {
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
        ImageSliceJNI.delete_BtreeItemlist(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves the array length before appending, so the native vector does not grow again during
   * the loop.
   */
  public BtreeItemlist(PairLSTRtree[] initialElements) {
    this();
    reserve(initialElements.length);

    for (PairLSTRtree element : initialElements) {
      add(element);
    }
  }

  /**
   * An Iterable has no known size, so nothing is reserved.
   */
  public BtreeItemlist(Iterable<PairLSTRtree> initialElements) {
    this();
    for (PairLSTRtree element : initialElements) {
      add(element);
    }
  }

  public PairLSTRtree get(int index) {
    return doGet(index);
  }

  public PairLSTRtree set(int index, PairLSTRtree e) {
    return doSet(index, e);
  }

  /**
   * Passes the element's pointer to the native side. A null element is passed as a zero pointer.
   */
  public boolean add(PairLSTRtree e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, PairLSTRtree e) {
    modCount++;
    doAdd(index, e);
  }

  public PairLSTRtree remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * subList(from, to).clear() reaches this method and removes indexes from fromIndex up to, but
   * not including, toIndex in a single native call.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public BtreeItemlist() {
    this(ImageSliceJNI.new_BtreeItemlist__SWIG_0(), true);
  }

  public BtreeItemlist(BtreeItemlist other) {
    this(ImageSliceJNI.new_BtreeItemlist__SWIG_1(BtreeItemlist.getCPtr(other), other), true);
  }

  public long capacity() {
    return ImageSliceJNI.BtreeItemlist_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ImageSliceJNI.BtreeItemlist_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return ImageSliceJNI.BtreeItemlist_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ImageSliceJNI.BtreeItemlist_clear(swigCPtr, this);
  }

  /**
   * Fills the new list with count entries built from value's record, so (3, p) gives three entries
   * from p.
   */
  public BtreeItemlist(int count, PairLSTRtree value) {
    this(ImageSliceJNI.new_BtreeItemlist__SWIG_2(count, PairLSTRtree.getCPtr(value), value), true);
  }

  private int doSize() {
    return ImageSliceJNI.BtreeItemlist_doSize(swigCPtr, this);
  }

  private void doAdd(PairLSTRtree x) {
    ImageSliceJNI.BtreeItemlist_doAdd__SWIG_0(swigCPtr, this, PairLSTRtree.getCPtr(x), x);
  }

  private void doAdd(int index, PairLSTRtree x) {
    ImageSliceJNI.BtreeItemlist_doAdd__SWIG_1(swigCPtr, this, index, PairLSTRtree.getCPtr(x), x);
  }

  private PairLSTRtree doRemove(int index) {
    // The removed element is returned as an owning wrapper, so its record is freed when that
    // wrapper is deleted or collected.
    return new PairLSTRtree(ImageSliceJNI.BtreeItemlist_doRemove(swigCPtr, this, index), true);
  }

  private PairLSTRtree doGet(int index) {
    // Made without ownership, so deleting or collecting the returned wrapper never frees its
    // record. Each call creates a fresh wrapper.
    return new PairLSTRtree(ImageSliceJNI.BtreeItemlist_doGet(swigCPtr, this, index), false);
  }

  private PairLSTRtree doSet(int index, PairLSTRtree val) {
    // The element that was replaced comes back as a wrapper that owns its record.
    return new PairLSTRtree(ImageSliceJNI.BtreeItemlist_doSet(swigCPtr, this, index, PairLSTRtree.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ImageSliceJNI.BtreeItemlist_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
