/*
 * Java face of a native image-preprocessing object: each method forwards its arguments, with this
 * object's pointer, to a matching ImageSliceJNI entry and returns the result unchanged. Shorter
 * overloads call separate native entries that omit trailing arguments, rather than filling those
 * arguments in Java. Dataset, list and array wrappers are passed as raw pointers through getCPtr,
 * and enums as swigValue(). Native objects returned as pairs come back as owning PairDD wrappers
 * that delete or finalize frees.
 */
package com.garralin.ImageSlice;

public class Pretreatment {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected Pretreatment(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Pretreatment obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * The native object is freed once, and only if owned; repeat calls or finalize then see pointer
   * 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_Pretreatment(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * The new native object is owned, so delete or finalize releases it.
   */
  public Pretreatment() {
    this(ImageSliceJNI.new_Pretreatment(), true);
  }
  
  public String GetCoordinateSystem(String image) {
    return ImageSliceJNI.Pretreatment_GetCoordinateSystem(swigCPtr, this, image);
  }
  
  public int Getnfiles(String path, String pszformat) {
    return ImageSliceJNI.Pretreatment_Getnfiles(swigCPtr, this, path, pszformat);
  }
  
  public boolean CreatetJpgthumb(String psrcfilename) {
    return ImageSliceJNI.Pretreatment_CreatetJpgthumb(swigCPtr, this, psrcfilename);
  }
  
  public boolean Tiff_Jpg(String psrcfilename, boolean deletesrcfile) {
    return ImageSliceJNI.Pretreatment_Tiff_Jpg__SWIG_0(swigCPtr, this, psrcfilename, deletesrcfile);
  }
  
  /**
   * Same as the two-argument form, but calls a different native entry that takes no deletesrcfile.
   */
  public boolean Tiff_Jpg(String psrcfilename) {
    return ImageSliceJNI.Pretreatment_Tiff_Jpg__SWIG_1(swigCPtr, this, psrcfilename);
  }
  
  public boolean Tiff_Png(String psrcfilename, boolean deletesrcfile) {
    return ImageSliceJNI.Pretreatment_Tiff_Png__SWIG_0(swigCPtr, this, psrcfilename, deletesrcfile);
  }
  
  public boolean Tiff_Png(String psrcfilename) {
    return ImageSliceJNI.Pretreatment_Tiff_Png__SWIG_1(swigCPtr, this, psrcfilename);
  }
  
  public boolean TransToJpgorPng(String psrcfilename, String psztfilename, boolean deletesrcfile, boolean thumbnail) {
    return ImageSliceJNI.Pretreatment_TransToJpgorPng__SWIG_0(swigCPtr, this, psrcfilename, psztfilename, deletesrcfile, thumbnail);
  }
  
  /**
   * Drops only the thumbnail flag and uses the second native entry point.
   */
  public boolean TransToJpgorPng(String psrcfilename, String psztfilename, boolean deletesrcfile) {
    return ImageSliceJNI.Pretreatment_TransToJpgorPng__SWIG_1(swigCPtr, this, psrcfilename, psztfilename, deletesrcfile);
  }
  
  public boolean ChangeStorageType(String oldtif, String newtif, ImageSaveType type) {
    // Passes the layout's native code from swigValue(); a null type throws NullPointerException
    // here, before any native call.
    return ImageSliceJNI.Pretreatment_ChangeStorageType(swigCPtr, this, oldtif, newtif, type.swigValue());
  }
  
  public boolean MEM_JPG(String psztfilename, SWIGTYPE_p_GDALDataset psrcfile) {
    // A null dataset wrapper is sent as pointer 0.
    return ImageSliceJNI.Pretreatment_MEM_JPG(swigCPtr, this, psztfilename, SWIGTYPE_p_GDALDataset.getCPtr(psrcfile));
  }
  
  public boolean MEM_PNG(String psztfilename, SWIGTYPE_p_GDALDataset psrcfile) {
    return ImageSliceJNI.Pretreatment_MEM_PNG(swigCPtr, this, psztfilename, SWIGTYPE_p_GDALDataset.getCPtr(psrcfile));
  }
  
  public boolean MemTransToJPGorPNG(String psztfilename, SWIGTYPE_p_GDALDataset psrcfile) {
    return ImageSliceJNI.Pretreatment_MemTransToJPGorPNG(swigCPtr, this, psztfilename, SWIGTYPE_p_GDALDataset.getCPtr(psrcfile));
  }
  
  public boolean MEM_GeoTIFF(String psztfilename, SWIGTYPE_p_GDALDataset psrcfile, Slice_Compression MyCompression) {
    // MyCompression is sent as its swigValue(), so a null one throws NullPointerException before
    // the native call.
    return ImageSliceJNI.Pretreatment_MEM_GeoTIFF(swigCPtr, this, psztfilename, SWIGTYPE_p_GDALDataset.getCPtr(psrcfile), MyCompression.swigValue());
  }
  
  public int setColorForImage(SWIGTYPE_p_GDALDataset pindst, String outname) {
    return ImageSliceJNI.Pretreatment_setColorForImage(swigCPtr, this, SWIGTYPE_p_GDALDataset.getCPtr(pindst), outname);
  }
  
  public boolean GetTifList(String in_path, VectorString imagelist) {
    // The list is passed both as its native pointer and as the Java object itself.
    return ImageSliceJNI.Pretreatment_GetTifList(swigCPtr, this, in_path, VectorString.getCPtr(imagelist), imagelist);
  }
  
  public boolean Createpyramid(SWIGTYPE_p_GDALDataset dataset) {
    return ImageSliceJNI.Pretreatment_Createpyramid(swigCPtr, this, SWIGTYPE_p_GDALDataset.getCPtr(dataset));
  }
  
  public boolean deletePyramid(String tiffile) {
    // deletePyramid takes a file path, while Createpyramid takes an open dataset wrapper.
    return ImageSliceJNI.Pretreatment_deletePyramid(swigCPtr, this, tiffile);
  }
  
  public boolean ColTranstoBlock(String pszDestFile) {
    return ImageSliceJNI.Pretreatment_ColTranstoBlock(swigCPtr, this, pszDestFile);
  }
  
  public boolean UniformResolution(VectorString imagelist) {
    return ImageSliceJNI.Pretreatment_UniformResolution(swigCPtr, this, VectorString.getCPtr(imagelist), imagelist);
  }
  
  public boolean ImagePreprocess(VectorString imagelist, double res, boolean projectiontoutm, boolean blockstorage, boolean createpyramid, boolean createthumb) {
    // The five overloads drop createthumb, createpyramid, blockstorage and projectiontoutm one at
    // a time from the end, each calling its own native entry; every overload sends res.
    return ImageSliceJNI.Pretreatment_ImagePreprocess__SWIG_0(swigCPtr, this, VectorString.getCPtr(imagelist), imagelist, res, projectiontoutm, blockstorage, createpyramid, createthumb);
  }
  
  public boolean ImagePreprocess(VectorString imagelist, double res, boolean projectiontoutm, boolean blockstorage, boolean createpyramid) {
    return ImageSliceJNI.Pretreatment_ImagePreprocess__SWIG_1(swigCPtr, this, VectorString.getCPtr(imagelist), imagelist, res, projectiontoutm, blockstorage, createpyramid);
  }
  
  public boolean ImagePreprocess(VectorString imagelist, double res, boolean projectiontoutm, boolean blockstorage) {
    return ImageSliceJNI.Pretreatment_ImagePreprocess__SWIG_2(swigCPtr, this, VectorString.getCPtr(imagelist), imagelist, res, projectiontoutm, blockstorage);
  }
  
  public boolean ImagePreprocess(VectorString imagelist, double res, boolean projectiontoutm) {
    return ImageSliceJNI.Pretreatment_ImagePreprocess__SWIG_3(swigCPtr, this, VectorString.getCPtr(imagelist), imagelist, res, projectiontoutm);
  }
  
  public boolean ImagePreprocess(VectorString imagelist, double res) {
    return ImageSliceJNI.Pretreatment_ImagePreprocess__SWIG_4(swigCPtr, this, VectorString.getCPtr(imagelist), imagelist, res);
  }
  
  public boolean TranslatetoUTM(String pscrfilename, double meterres) {
    return ImageSliceJNI.Pretreatment_TranslatetoUTM(swigCPtr, this, pscrfilename, meterres);
  }
  
  public SWIGTYPE_p_OGRSpatialReference GetUTM(int band, boolean north) {
    // The result is wrapped with true, which that holder ignores; the holder has no delete, so
    // nothing here frees the object.
    return new SWIGTYPE_p_OGRSpatialReference(ImageSliceJNI.Pretreatment_GetUTM(swigCPtr, this, band, north), true);
  }
  
  public SWIGTYPE_p_OGREnvelope GetUTMRange(SWIGTYPE_p_GDALDataset psrcdst, SWIGTYPE_p_OGRSpatialReference utmsrs) {
    // Both inputs are sent as raw pointers, with null mapped to 0, and the envelope comes back in
    // a holder that never frees it.
    return new SWIGTYPE_p_OGREnvelope(ImageSliceJNI.Pretreatment_GetUTMRange(swigCPtr, this, SWIGTYPE_p_GDALDataset.getCPtr(psrcdst), SWIGTYPE_p_OGRSpatialReference.getCPtr(utmsrs)), true);
  }
  
  public PairDD Cgcs2000ToUTM(SWIGTYPE_p_double Cgcs2000Range, int TileSize, String coor_wkt) {
    // Cgcs2000Range is a native double array, such as one from ImageSlice.new_DoubleArray; the
    // result is an owning PairDD, freed by its delete or finalize.
    return new PairDD(ImageSliceJNI.Pretreatment_Cgcs2000ToUTM__SWIG_0(swigCPtr, this, SWIGTYPE_p_double.getCPtr(Cgcs2000Range), TileSize, coor_wkt), true);
  }
  
  public PairDD Cgcs2000ToUTM(SWIGTYPE_p_double Cgcs2000Range, int TileSize) {
    // Omits coor_wkt and calls the second native entry point.
    return new PairDD(ImageSliceJNI.Pretreatment_Cgcs2000ToUTM__SWIG_1(swigCPtr, this, SWIGTYPE_p_double.getCPtr(Cgcs2000Range), TileSize), true);
  }
  
  public PairDD Wgs1984ToUTM(SWIGTYPE_p_double wgs84Range, int TileSize, String coor_wkt) {
    // Same shape as the Cgcs2000 pair: wgs84Range is a native double array, and an owning PairDD
    // holds the result.
    return new PairDD(ImageSliceJNI.Pretreatment_Wgs1984ToUTM__SWIG_0(swigCPtr, this, SWIGTYPE_p_double.getCPtr(wgs84Range), TileSize, coor_wkt), true);
  }
  
  public PairDD Wgs1984ToUTM(SWIGTYPE_p_double wgs84Range, int TileSize) {
    // Two-argument form with no coor_wkt.
    return new PairDD(ImageSliceJNI.Pretreatment_Wgs1984ToUTM__SWIG_1(swigCPtr, this, SWIGTYPE_p_double.getCPtr(wgs84Range), TileSize), true);
  }
  
}
