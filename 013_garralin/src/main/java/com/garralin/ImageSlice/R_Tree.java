/*
 * Java handle for a native R_Tree built from an image path. BuildRtree takes a string list and an
 * optional JSON file name, RestoreRtree takes an optional JSON file name, and UpdataRtree takes
 * lists of added and deleted files. Its native fields are exposed through getters and setters that
 * call ImageSliceJNI.
 */
package com.garralin.ImageSlice;

public class R_Tree {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected R_Tree(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(R_Tree obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Only an owned native object is freed, and only once; a tree from UpdataRtree is not owned, so
   * this just zeroes its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_R_Tree(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public R_Tree(String imagepath) {
    // The new native object is owned, so delete or finalize frees it.
    this(ImageSliceJNI.new_R_Tree(imagepath), true);
  }
  
  public boolean BuildRtree(VectorString list, String jsonfile) {
    return ImageSliceJNI.R_Tree_BuildRtree__SWIG_0(swigCPtr, this, VectorString.getCPtr(list), list, jsonfile);
  }
  
  public boolean BuildRtree(VectorString list) {
    // Without jsonfile, a separate native entry is called.
    return ImageSliceJNI.R_Tree_BuildRtree__SWIG_1(swigCPtr, this, VectorString.getCPtr(list), list);
  }
  
  public boolean RestoreRtree(String jsonfile) {
    return ImageSliceJNI.R_Tree_RestoreRtree__SWIG_0(swigCPtr, this, jsonfile);
  }
  
  public boolean RestoreRtree() {
    // The no-argument form reaches its own native entry.
    return ImageSliceJNI.R_Tree_RestoreRtree__SWIG_1(swigCPtr, this);
  }
  
  public R_Tree UpdataRtree(VectorString addfiles, VectorString deletefiles) {
    // Returns null for a zero pointer, otherwise a non-owning wrapper, so deleting it never frees
    // the native tree it points to.
    long cPtr = ImageSliceJNI.R_Tree_UpdataRtree(swigCPtr, this, VectorString.getCPtr(addfiles), addfiles, VectorString.getCPtr(deletefiles), deletefiles);
    return (cPtr == 0) ? null : new R_Tree(cPtr, false);
  }
  
  public void setM_statistic(VectorDataStatistic value) {
    // Passes both value's pointer and value itself; a null value is sent as pointer 0.
    ImageSliceJNI.R_Tree_m_statistic_set(swigCPtr, this, VectorDataStatistic.getCPtr(value), value);
  }
  
  public VectorDataStatistic getM_statistic() {
    // Wrapped with ownership false, or null for a zero pointer.
    long cPtr = ImageSliceJNI.R_Tree_m_statistic_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VectorDataStatistic(cPtr, false);
  }
  
  public void setM_dataRange(DataRange value) {
    ImageSliceJNI.R_Tree_m_dataRange_set(swigCPtr, this, DataRange.getCPtr(value), value);
  }
  
  public DataRange getM_dataRange() {
    // Uses the same non-owning wrapping as getM_statistic, returning null when the pointer is 0.
    long cPtr = ImageSliceJNI.R_Tree_m_dataRange_get(swigCPtr, this);
    return (cPtr == 0) ? null : new DataRange(cPtr, false);
  }
  
  public void setM_coorstr(String value) {
    // String fields like this one cross as Java strings on every get and set; nothing is cached in
    // Java.
    ImageSliceJNI.R_Tree_m_coorstr_set(swigCPtr, this, value);
  }
  
  public String getM_coorstr() {
    return ImageSliceJNI.R_Tree_m_coorstr_get(swigCPtr, this);
  }
  
  public void setM_bandcount(int value) {
    ImageSliceJNI.R_Tree_m_bandcount_set(swigCPtr, this, value);
  }
  
  public int getM_bandcount() {
    return ImageSliceJNI.R_Tree_m_bandcount_get(swigCPtr, this);
  }
  
  public void setM_format(String value) {
    ImageSliceJNI.R_Tree_m_format_set(swigCPtr, this, value);
  }
  
  public String getM_format() {
    return ImageSliceJNI.R_Tree_m_format_get(swigCPtr, this);
  }
  
  public void setM_thumbnail(String value) {
    ImageSliceJNI.R_Tree_m_thumbnail_set(swigCPtr, this, value);
  }
  
  public String getM_thumbnail() {
    return ImageSliceJNI.R_Tree_m_thumbnail_get(swigCPtr, this);
  }
  
  public void setM_dataclassify(String value) {
    ImageSliceJNI.R_Tree_m_dataclassify_set(swigCPtr, this, value);
  }
  
  public String getM_dataclassify() {
    return ImageSliceJNI.R_Tree_m_dataclassify_get(swigCPtr, this);
  }
  
  public void setM_jsonfile(String value) {
    ImageSliceJNI.R_Tree_m_jsonfile_set(swigCPtr, this, value);
  }
  
  public String getM_jsonfile() {
    return ImageSliceJNI.R_Tree_m_jsonfile_get(swigCPtr, this);
  }
  
}
