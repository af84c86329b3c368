/*
 * Wraps one native spatial index object held by the handle swigCPtr, and each instance method
 * forwards that handle and this wrapper to a matching ImageSliceJNI call. The swigCMemOwn flag
 * decides whether delete, which finalize also calls, frees the native object or only forgets the
 * handle. Objects returned by UpdateSTRtree and the field getters are built as non-owning
 * wrappers, while getTileInfo's Tilepara is built as owning. After delete, swigCPtr is 0 and later
 * calls pass 0 to native code. The query methods return nothing and hand a caller-supplied items
 * container to the native call.
 */
package com.garralin.atlas.ImageSlice;

import java.math.BigInteger;

//STRTree索引及查询
public class STRtreeIndex {
  /**
   * Native address of the wrapped object; 0 means no object or already deleted.
   */
  private transient long swigCPtr;
  /**
   * True only when this wrapper must free the native object; delete clears it before the native
   * free, so a second delete or finalize frees nothing again.
   */
  protected transient boolean swigCMemOwn;
  
  /**
   * Wraps an existing handle; callers pass false for objects borrowed from another native object,
   * so delete on them only zeroes the handle.
   */
  protected STRtreeIndex(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * A null wrapper maps to 0, so a null Java argument reaches native code as a null address.
   */
  protected static long getCPtr(STRtreeIndex obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns the handle and transfers ownership to the caller: the flag is cleared first, so the
   * following delete zeroes swigCPtr without freeing. It throws for a non-owning wrapper, such as
   * the one UpdateSTRtree returns, and returns 0 for null.
   */
  protected static long swigRelease(STRtreeIndex obj) {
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
   * Synchronized and repeatable: once swigCPtr is 0 every later call does nothing. A non-owning
   * wrapper gets its handle zeroed with no native delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_STRtreeIndex(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates a fresh native index that this wrapper owns.
   */
  public STRtreeIndex() {
    this(ImageSliceJNI.new_STRtreeIndex(), true);
  }

  public boolean CreateSTRtree(VectorString filelist, String jsonfile, boolean useImageRange, int useEPSG) {
    // Passing this alongside the handle keeps the wrapper reachable for the whole native call, so
    // finalize cannot delete the object mid-call; the same pattern holds in every method below.
    return ImageSliceJNI.STRtreeIndex_CreateSTRtree(swigCPtr, this, VectorString.getCPtr(filelist), filelist, jsonfile, useImageRange, useEPSG);
  }

  public boolean RestoreSTRtree(String jsonfile) {
    return ImageSliceJNI.STRtreeIndex_RestoreSTRtree(swigCPtr, this, jsonfile);
  }

  /**
   * The result wraps with ownership false, so calling delete on it frees nothing; a 0 address from
   * native code yields null.
   */
  public STRtreeIndex UpdateSTRtree(VectorString addfiles, VectorString deletefiles) {
    long cPtr = ImageSliceJNI.STRtreeIndex_UpdateSTRtree(swigCPtr, this, VectorString.getCPtr(addfiles), addfiles, VectorString.getCPtr(deletefiles), deletefiles);
    return (cPtr == 0) ? null : new STRtreeIndex(cPtr, false);
  }

  /**
   * The quary_list overloads are told apart only by argument types, and each one calls a different
   * numbered native entry. This one takes coordinate bounds, the next a tile row, column, level,
   * srid and size, and later ones an envelope handle.
   */
  public void quary_list(double xmin, double xmax, double ymin, double ymax, VectorString items) {
    ImageSliceJNI.STRtreeIndex_quary_list__SWIG_0(swigCPtr, this, xmin, xmax, ymin, ymax, VectorString.getCPtr(items), items);
  }

  public void quary_list(int row, int col, int level, int srid, int tileSize, VectorString items) {
    ImageSliceJNI.STRtreeIndex_quary_list__SWIG_1(swigCPtr, this, row, col, level, srid, tileSize, VectorString.getCPtr(items), items);
  }

  public void quary_list(SWIGTYPE_p_geos__geom__Envelope env, VectorString items) {
    ImageSliceJNI.STRtreeIndex_quary_list__SWIG_2(swigCPtr, this, SWIGTYPE_p_geos__geom__Envelope.getCPtr(env), VectorString.getCPtr(items), items);
  }

  /**
   * Same envelope query as the overload above, but the items container is a VectorRasterInfo
   * instead of a VectorString, which selects another native entry.
   */
  public void quary_list(SWIGTYPE_p_geos__geom__Envelope env, VectorRasterInfo items) {
    ImageSliceJNI.STRtreeIndex_quary_list__SWIG_3(swigCPtr, this, SWIGTYPE_p_geos__geom__Envelope.getCPtr(env), VectorRasterInfo.getCPtr(items), items);
  }

  public void quary_image_list(SWIGTYPE_p_geos__geom__Envelope env, VectorRasterInfo items) {
    ImageSliceJNI.STRtreeIndex_quary_image_list(swigCPtr, this, SWIGTYPE_p_geos__geom__Envelope.getCPtr(env), VectorRasterInfo.getCPtr(items), items);
  }

  /**
   * limittimes is passed through as a BigInteger unchanged; the overload without it calls a
   * separate native entry rather than a default value.
   */
  public void quary_list(SWIGTYPE_p_geos__geom__Envelope env, double tileRes, VectorRasterInfo items, BigInteger limittimes) {
    ImageSliceJNI.STRtreeIndex_quary_list__SWIG_4(swigCPtr, this, SWIGTYPE_p_geos__geom__Envelope.getCPtr(env), tileRes, VectorRasterInfo.getCPtr(items), items, limittimes);
  }

  public void quary_list(SWIGTYPE_p_geos__geom__Envelope env, double tileRes, VectorRasterInfo items) {
    ImageSliceJNI.STRtreeIndex_quary_list__SWIG_5(swigCPtr, this, SWIGTYPE_p_geos__geom__Envelope.getCPtr(env), tileRes, VectorRasterInfo.getCPtr(items), items);
  }

  /**
   * Static, so no index handle is used; the Tilepara is built with ownership true, so its own
   * delete or finalize frees the native result.
   */
  public static Tilepara getTileInfo(int row, int col, int level, int srid, int tileSize) {
    return new Tilepara(ImageSliceJNI.STRtreeIndex_getTileInfo(row, col, level, srid, tileSize), true);
  }

  public boolean ReadJsonCreateShapefile(String jsonfile, String outdir) {
    return ImageSliceJNI.STRtreeIndex_ReadJsonCreateShapefile(swigCPtr, this, jsonfile, outdir);
  }

  public boolean ReadJsonCreateRasterfile(String jsonfile, String outdir) {
    return ImageSliceJNI.STRtreeIndex_ReadJsonCreateRasterfile(swigCPtr, this, jsonfile, outdir);
  }

  public boolean SetThumbnail(String thumbnail) {
    return ImageSliceJNI.STRtreeIndex_SetThumbnail(swigCPtr, this, thumbnail);
  }

  public int getLevelFromRes(double res) {
    return ImageSliceJNI.STRtreeIndex_getLevelFromRes(swigCPtr, this, res);
  }

  public void setM_statistic(VectorDataStatistic value) {
    ImageSliceJNI.STRtreeIndex_m_statistic_set(swigCPtr, this, VectorDataStatistic.getCPtr(value), value);
  }

  /**
   * Wraps the native field with ownership false: deleting the returned object frees nothing, and a
   * 0 address gives null.
   */
  public VectorDataStatistic getM_statistic() {
    long cPtr = ImageSliceJNI.STRtreeIndex_m_statistic_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VectorDataStatistic(cPtr, false);
  }

  public void setM_dataRange(DataRange value) {
    ImageSliceJNI.STRtreeIndex_m_dataRange_set(swigCPtr, this, DataRange.getCPtr(value), value);
  }

  /**
   * Same non-owning wrapping as getM_statistic, with null for a 0 address.
   */
  public DataRange getM_dataRange() {
    long cPtr = ImageSliceJNI.STRtreeIndex_m_dataRange_get(swigCPtr, this);
    return (cPtr == 0) ? null : new DataRange(cPtr, false);
  }

  public void setM_bandcount(int value) {
    ImageSliceJNI.STRtreeIndex_m_bandcount_set(swigCPtr, this, value);
  }

  public int getM_bandcount() {
    return ImageSliceJNI.STRtreeIndex_m_bandcount_get(swigCPtr, this);
  }

  public void setM_thumbnailInfo(RasterInfo value) {
    ImageSliceJNI.STRtreeIndex_m_thumbnailInfo_set(swigCPtr, this, RasterInfo.getCPtr(value), value);
  }

  /**
   * Same non-owning wrapping as the other object getters, with null for a 0 address.
   */
  public RasterInfo getM_thumbnailInfo() {
    long cPtr = ImageSliceJNI.STRtreeIndex_m_thumbnailInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new RasterInfo(cPtr, false);
  }

  public void setM_dataclassify(String value) {
    ImageSliceJNI.STRtreeIndex_m_dataclassify_set(swigCPtr, this, value);
  }

  public String getM_dataclassify() {
    return ImageSliceJNI.STRtreeIndex_m_dataclassify_get(swigCPtr, this);
  }

  public void setM_jsonfile(String value) {
    ImageSliceJNI.STRtreeIndex_m_jsonfile_set(swigCPtr, this, value);
  }

  public String getM_jsonfile() {
    return ImageSliceJNI.STRtreeIndex_m_jsonfile_get(swigCPtr, this);
  }

  public void setM_index_coorwkt(String value) {
    ImageSliceJNI.STRtreeIndex_m_index_coorwkt_set(swigCPtr, this, value);
  }

  public String getM_index_coorwkt() {
    return ImageSliceJNI.STRtreeIndex_m_index_coorwkt_get(swigCPtr, this);
  }

  public void setM_index_is_image_coor(boolean value) {
    ImageSliceJNI.STRtreeIndex_m_index_is_image_coor_set(swigCPtr, this, value);
  }

  public boolean getM_index_is_image_coor() {
    return ImageSliceJNI.STRtreeIndex_m_index_is_image_coor_get(swigCPtr, this);
  }

  public void setM_quickIndex(boolean value) {
    ImageSliceJNI.STRtreeIndex_m_quickIndex_set(swigCPtr, this, value);
  }

  public boolean getM_quickIndex() {
    return ImageSliceJNI.STRtreeIndex_m_quickIndex_get(swigCPtr, this);
  }

  public void setM_nodata(double value) {
    ImageSliceJNI.STRtreeIndex_m_nodata_set(swigCPtr, this, value);
  }

  public double getM_nodata() {
    return ImageSliceJNI.STRtreeIndex_m_nodata_get(swigCPtr, this);
  }

  public void setM_overwrite_nodata(boolean value) {
    ImageSliceJNI.STRtreeIndex_m_overwrite_nodata_set(swigCPtr, this, value);
  }

  public boolean getM_overwrite_nodata() {
    return ImageSliceJNI.STRtreeIndex_m_overwrite_nodata_get(swigCPtr, this);
  }

  public void setM_dem_upresample(int value) {
    ImageSliceJNI.STRtreeIndex_m_dem_upresample_set(swigCPtr, this, value);
  }

  public int getM_dem_upresample() {
    return ImageSliceJNI.STRtreeIndex_m_dem_upresample_get(swigCPtr, this);
  }

  public void setM_dem_scale(double value) {
    ImageSliceJNI.STRtreeIndex_m_dem_scale_set(swigCPtr, this, value);
  }

  public double getM_dem_scale() {
    return ImageSliceJNI.STRtreeIndex_m_dem_scale_get(swigCPtr, this);
  }

}
