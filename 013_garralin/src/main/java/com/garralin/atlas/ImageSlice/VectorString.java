/*
 * Presents a native vector of strings as a java.util.List. The AbstractList methods get, set, add,
 * remove, removeRange and size route to private do methods that call ImageSliceJNI with swigCPtr.
 * Structural changes bump modCount, so iterators from AbstractList fail fast when the list is
 * changed while they are in use. capacity, reserve, isEmpty and clear go straight to the native
 * side. An owning wrapper frees the vector once, in delete with finalize as a fallback.
 */
package com.garralin.atlas.ImageSlice;

/**
 * List view over a native string vector.
 * Written from the VectorString entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class VectorString extends java.util.AbstractList<String> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VectorString(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorString obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(VectorString obj) {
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
        ImageSliceJNI.delete_VectorString(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves the full length first so the adds below do not regrow the vector; a null array fails
   * with NullPointerException at initialElements.length.
   */
  public VectorString(String[] initialElements) {
    this();
    reserve(initialElements.length);

    for (String element : initialElements) {
      add(element);
    }
  }

  /**
   * Has no size to reserve ahead, so the vector grows as elements are added one at a time.
   */
  public VectorString(Iterable<String> initialElements) {
    this();
    for (String element : initialElements) {
      add(element);
    }
  }

  public String get(int index) {
    return doGet(index);
  }

  /**
   * Replacing an element is not a structural change, so modCount stays as it is.
   */
  public String set(int index, String e) {
    return doSet(index, e);
  }

  /**
   * Always reports true, as List.add requires when the element is appended.
   */
  public boolean add(String e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, String e) {
    modCount++;
    doAdd(index, e);
  }

  public String remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Reached through AbstractList, for example when subList(from, to).clear() is called; it covers
   * indices from fromIndex up to but not including toIndex.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public VectorString() {
    this(ImageSliceJNI.new_VectorString__SWIG_0(), true);
  }

  public VectorString(VectorString other) {
    this(ImageSliceJNI.new_VectorString__SWIG_1(VectorString.getCPtr(other), other), true);
  }

  /**
   * Native capacity as a long, which can exceed size() after reserve.
   */
  public long capacity() {
    return ImageSliceJNI.VectorString_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ImageSliceJNI.VectorString_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return ImageSliceJNI.VectorString_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ImageSliceJNI.VectorString_clear(swigCPtr, this);
  }

  public VectorString(int count, String value) {
    this(ImageSliceJNI.new_VectorString__SWIG_2(count, value), true);
  }

  private int doSize() {
    return ImageSliceJNI.VectorString_doSize(swigCPtr, this);
  }

  private void doAdd(String x) {
    ImageSliceJNI.VectorString_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private void doAdd(int index, String x) {
    ImageSliceJNI.VectorString_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  private String doRemove(int index) {
    return ImageSliceJNI.VectorString_doRemove(swigCPtr, this, index);
  }

  private String doGet(int index) {
    return ImageSliceJNI.VectorString_doGet(swigCPtr, this, index);
  }

  private String doSet(int index, String val) {
    return ImageSliceJNI.VectorString_doSet(swigCPtr, this, index, val);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ImageSliceJNI.VectorString_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
