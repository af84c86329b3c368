/*
 * Exposes a native vector of DataStatistic records as a java.util.List. Elements cross the
 * boundary as pointers: adds and sets pass DataStatistic.getCPtr of the element, and reads wrap
 * the returned pointer in a new DataStatistic. Only get hands back a wrapper that does not own its
 * record, while remove and set hand back owning wrappers. Structural changes raise modCount so
 * that AbstractList iterators fail fast, and delete frees the vector only when this object owns
 * it.
 */
package com.garralin.ImageSlice;

/**
 * List view over a native vector of DataStatistic items.
 * Written from the VectorDataStatistic entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class VectorDataStatistic extends java.util.AbstractList<DataStatistic> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VectorDataStatistic(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorDataStatistic obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_VectorDataStatistic(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserving the array length first avoids repeated growth while the elements are appended.
   */
  public VectorDataStatistic(DataStatistic[] initialElements) {
    this();
    reserve(initialElements.length);

    for (DataStatistic element : initialElements) {
      add(element);
    }
  }

  /**
   * The Iterable's size is not known in advance, so nothing is reserved before the loop.
   */
  public VectorDataStatistic(Iterable<DataStatistic> initialElements) {
    this();
    for (DataStatistic element : initialElements) {
      add(element);
    }
  }

  public DataStatistic get(int index) {
    return doGet(index);
  }

  public DataStatistic set(int index, DataStatistic e) {
    return doSet(index, e);
  }

  /**
   * Passes the element's pointer to the native side. A null element is passed as a zero pointer.
   */
  public boolean add(DataStatistic e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, DataStatistic e) {
    modCount++;
    doAdd(index, e);
  }

  public DataStatistic remove(int index) {
    modCount++;
    return doRemove(index);
  }

  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public VectorDataStatistic() {
    this(ImageSliceJNI.new_VectorDataStatistic__SWIG_0(), true);
  }

  public VectorDataStatistic(VectorDataStatistic other) {
    this(ImageSliceJNI.new_VectorDataStatistic__SWIG_1(VectorDataStatistic.getCPtr(other), other), true);
  }

  public long capacity() {
    return ImageSliceJNI.VectorDataStatistic_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ImageSliceJNI.VectorDataStatistic_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return ImageSliceJNI.VectorDataStatistic_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ImageSliceJNI.VectorDataStatistic_clear(swigCPtr, this);
  }

  /**
   * Fills the new vector with count entries built from value's record. For example, (2, s) gives
   * two entries from s.
   */
  public VectorDataStatistic(int count, DataStatistic value) {
    this(ImageSliceJNI.new_VectorDataStatistic__SWIG_2(count, DataStatistic.getCPtr(value), value), true);
  }

  private int doSize() {
    return ImageSliceJNI.VectorDataStatistic_doSize(swigCPtr, this);
  }

  private void doAdd(DataStatistic x) {
    ImageSliceJNI.VectorDataStatistic_doAdd__SWIG_0(swigCPtr, this, DataStatistic.getCPtr(x), x);
  }

  private void doAdd(int index, DataStatistic x) {
    ImageSliceJNI.VectorDataStatistic_doAdd__SWIG_1(swigCPtr, this, index, DataStatistic.getCPtr(x), x);
  }

  private DataStatistic doRemove(int index) {
    // The removed element comes back as a wrapper that owns its record, so the record is freed
    // when that wrapper is deleted or collected.
    return new DataStatistic(ImageSliceJNI.VectorDataStatistic_doRemove(swigCPtr, this, index), true);
  }

  private DataStatistic doGet(int index) {
    // The wrapper is created without ownership, so deleting or collecting it never frees its
    // record. Each call returns a new wrapper object.
    return new DataStatistic(ImageSliceJNI.VectorDataStatistic_doGet(swigCPtr, this, index), false);
  }

  private DataStatistic doSet(int index, DataStatistic val) {
    // The element that was replaced comes back as a wrapper that owns its record.
    return new DataStatistic(ImageSliceJNI.VectorDataStatistic_doSet(swigCPtr, this, index, DataStatistic.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ImageSliceJNI.VectorDataStatistic_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
