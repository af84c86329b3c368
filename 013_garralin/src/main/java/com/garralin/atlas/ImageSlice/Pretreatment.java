/*
 * Java handle to one native Pretreatment object. Each instance holds a raw native address in
 * swigCPtr and a flag that says whether this wrapper must free it. Every public method forwards to
 * a matching static ImageSliceJNI native, passing that address and the wrapper itself. Object
 * arguments become addresses through their getCPtr, and enum arguments become swigValue() ints.
 * The lifecycle runs construct, then call, then delete() or finalization; after delete() the
 * address is 0 for any later call.
 */
package com.garralin.atlas.ImageSlice;

public class Pretreatment {
  /**
   * Native address of the wrapped object. It is 0 once delete() has run, and every method forwards
   * it unchanged, 0 included.
   */
  private transient long swigCPtr;
  /**
   * True while this wrapper is responsible for freeing the native object. The public constructor
   * sets it, and swigRelease and delete() clear it.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing address without allocating anything. Pass true for cMemoryOwn only when no
   * other holder will free that memory, because delete() frees whatever this flag marks as owned.
   */
  protected Pretreatment(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Static so that a null argument can be handled: null maps to address 0, which the other methods
   * then pass natively for a missing object.
   */
  protected static long getCPtr(Pretreatment obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native address to a caller that takes ownership. It throws if this wrapper doesn't
   * own the memory, and a null argument yields 0.
   */
  protected static long swigRelease(Pretreatment obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // The flag is cleared before delete() so that delete() only zeroes the pointer and does not
      // free memory that is being handed out. Swapping these two lines would return an address
      // that has already been freed.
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
   * Synchronized and idempotent, so an explicit call and the finalizer cannot both free the
   * object. The first run frees the memory if it is owned and zeroes the address; later runs see 0
   * and do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_Pretreatment(swigCPtr);
      }
      // Zeroed even when the memory is not owned, so a non-owning wrapper also stops referring to
      // it after delete().
      swigCPtr = 0;
    }
  }

  /**
   * Allocates a new native object and takes ownership of it, so this instance must later be
   * deleted or finalized to free it.
   */
  public Pretreatment() {
    this(ImageSliceJNI.new_Pretreatment(), true);
  }

  /**
   * Static: no object address is passed, so no instance is needed.
   */
  public static String GetOutputDriverForRaster(String filename) {
    return ImageSliceJNI.Pretreatment_GetOutputDriverForRaster(filename);
  }

  /**
   * inExtents is passed both as its address (0 when null) and as the Java object itself. The
   * object reference keeps the wrapper reachable, and so not finalized, while the native call
   * runs.
   */
  public double ExtentsProjTrans(DataRange inExtents, int inSize, String in_wkt, String out_wkt) {
    return ImageSliceJNI.Pretreatment_ExtentsProjTrans(swigCPtr, this, DataRange.getCPtr(inExtents), inExtents, inSize, in_wkt, out_wkt);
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
   * This overload leaves deletesrcfile out and calls a separate native entry, so what happens to
   * the source file is decided natively.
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

  /**
   * The three overloads drop trailing arguments in order, first thumbnailwkt and then thumbnail,
   * and each maps to its own native entry.
   */
  public boolean TransToJpgorPng(String psrcfilename, String psztfilename, boolean deletesrcfile, boolean thumbnail, String thumbnailwkt) {
    return ImageSliceJNI.Pretreatment_TransToJpgorPng__SWIG_0(swigCPtr, this, psrcfilename, psztfilename, deletesrcfile, thumbnail, thumbnailwkt);
  }

  public boolean TransToJpgorPng(String psrcfilename, String psztfilename, boolean deletesrcfile, boolean thumbnail) {
    return ImageSliceJNI.Pretreatment_TransToJpgorPng__SWIG_1(swigCPtr, this, psrcfilename, psztfilename, deletesrcfile, thumbnail);
  }

  public boolean TransToJpgorPng(String psrcfilename, String psztfilename, boolean deletesrcfile) {
    return ImageSliceJNI.Pretreatment_TransToJpgorPng__SWIG_2(swigCPtr, this, psrcfilename, psztfilename, deletesrcfile);
  }

  /**
   * A null type throws NullPointerException here, before any native call, because swigValue() is
   * called on it.
   */
  public boolean ChangeStorageType(String oldtif, String newtif, ImageSaveType type) {
    return ImageSliceJNI.Pretreatment_ChangeStorageType(swigCPtr, this, oldtif, newtif, type.swigValue());
  }

  /**
   * Dataset handles are passed as an address only, with no wrapper object alongside; null becomes
   * 0.
   */
  public boolean MEM_JPG(String psztfilename, SWIGTYPE_p_GDALDataset psrcfile) {
    return ImageSliceJNI.Pretreatment_MEM_JPG(swigCPtr, this, psztfilename, SWIGTYPE_p_GDALDataset.getCPtr(psrcfile));
  }

  public boolean MEM_PNG(String psztfilename, SWIGTYPE_p_GDALDataset psrcfile) {
    return ImageSliceJNI.Pretreatment_MEM_PNG(swigCPtr, this, psztfilename, SWIGTYPE_p_GDALDataset.getCPtr(psrcfile));
  }

  public boolean MemTransToJPGorPNG(String psztfilename, SWIGTYPE_p_GDALDataset psrcfile) {
    return ImageSliceJNI.Pretreatment_MemTransToJPGorPNG(swigCPtr, this, psztfilename, SWIGTYPE_p_GDALDataset.getCPtr(psrcfile));
  }

  public boolean MEM_GeoTIFF(String psztfilename, SWIGTYPE_p_GDALDataset psrcfile, Slice_Compression MyCompression) {
    return ImageSliceJNI.Pretreatment_MEM_GeoTIFF(swigCPtr, this, psztfilename, SWIGTYPE_p_GDALDataset.getCPtr(psrcfile), MyCompression.swigValue());
  }

  public int setColorForImage(SWIGTYPE_p_GDALDataset pindst, String outname) {
    return ImageSliceJNI.Pretreatment_setColorForImage(swigCPtr, this, SWIGTYPE_p_GDALDataset.getCPtr(pindst), outname);
  }

  /**
   * imagelist is passed by address, so the native side works on the caller's own native vector.
   */
  public boolean GetTifList(String in_path, VectorString imagelist) {
    return ImageSliceJNI.Pretreatment_GetTifList(swigCPtr, this, in_path, VectorString.getCPtr(imagelist), imagelist);
  }

  public boolean Createpyramid(String rasterfile) {
    return ImageSliceJNI.Pretreatment_Createpyramid(swigCPtr, this, rasterfile);
  }

  public boolean deletePyramid(String tiffile) {
    return ImageSliceJNI.Pretreatment_deletePyramid(swigCPtr, this, tiffile);
  }

  public boolean ColTranstoBlock(String infile, String outfile) {
    return ImageSliceJNI.Pretreatment_ColTranstoBlock(swigCPtr, this, infile, outfile);
  }

  public boolean UniformResolution(VectorString imagelist, String outdir, int reasmpAlg, double outres) {
    return ImageSliceJNI.Pretreatment_UniformResolution__SWIG_0(swigCPtr, this, VectorString.getCPtr(imagelist), imagelist, outdir, reasmpAlg, outres);
  }

  public boolean UniformResolution(VectorString imagelist, String outdir, int reasmpAlg) {
    return ImageSliceJNI.Pretreatment_UniformResolution__SWIG_1(swigCPtr, this, VectorString.getCPtr(imagelist), imagelist, outdir, reasmpAlg);
  }

  public boolean ImagePreprocess(VectorString imagelist, PairSItem items) {
    return ImageSliceJNI.Pretreatment_ImagePreprocess(swigCPtr, this, VectorString.getCPtr(imagelist), imagelist, PairSItem.getCPtr(items), items);
  }

  public boolean TranslatetoUTM(String pscrfilename, double meterres) {
    return ImageSliceJNI.Pretreatment_TranslatetoUTM(swigCPtr, this, pscrfilename, meterres);
  }

  /**
   * Wraps whatever address the native call returns, 0 included. Unlike the member getters below,
   * there is no null check.
   */
  public SWIGTYPE_p_OGRSpatialReference GetUTM(int band, boolean north) {
    return new SWIGTYPE_p_OGRSpatialReference(ImageSliceJNI.Pretreatment_GetUTM(swigCPtr, this, band, north), true);
  }

  public SWIGTYPE_p_OGREnvelope GetUTMRange(SWIGTYPE_p_GDALDataset psrcdst, SWIGTYPE_p_OGRSpatialReference utmsrs) {
    return new SWIGTYPE_p_OGREnvelope(ImageSliceJNI.Pretreatment_GetUTMRange(swigCPtr, this, SWIGTYPE_p_GDALDataset.getCPtr(psrcdst), SWIGTYPE_p_OGRSpatialReference.getCPtr(utmsrs)), true);
  }

  public boolean AddAlphaBand(SWIGTYPE_p_GDALDataset pdst) {
    return ImageSliceJNI.Pretreatment_AddAlphaBand(swigCPtr, this, SWIGTYPE_p_GDALDataset.getCPtr(pdst));
  }

  public SWIGTYPE_p_std__unique_ptrT_double_aA_t GetAlphaBandData(SWIGTYPE_p_GDALDataset pdst) {
    return new SWIGTYPE_p_std__unique_ptrT_double_aA_t(ImageSliceJNI.Pretreatment_GetAlphaBandData(swigCPtr, this, SWIGTYPE_p_GDALDataset.getCPtr(pdst)), true);
  }

  /**
   * pdata and palpha are raw native buffers; xsize, ysize and bands describe their shape and are
   * not checked in Java.
   */
  public void GetAlphaBand(SWIGTYPE_p_double pdata, int xsize, int ysize, int bands, SWIGTYPE_p_double palpha) {
    ImageSliceJNI.Pretreatment_GetAlphaBand(swigCPtr, this, SWIGTYPE_p_double.getCPtr(pdata), xsize, ysize, bands, SWIGTYPE_p_double.getCPtr(palpha));
  }

  /**
   * xres, yres and outbands are passed as native addresses, so the native side can read or write
   * the values behind them.
   */
  public SWIGTYPE_p_OGREnvelope GetAllRange(VectorString filelist, SWIGTYPE_p_double xres, SWIGTYPE_p_double yres, SWIGTYPE_p_int outbands) {
    return new SWIGTYPE_p_OGREnvelope(ImageSliceJNI.Pretreatment_GetAllRange(swigCPtr, this, VectorString.getCPtr(filelist), filelist, SWIGTYPE_p_double.getCPtr(xres), SWIGTYPE_p_double.getCPtr(yres), SWIGTYPE_p_int.getCPtr(outbands)), true);
  }

  /**
   * Each accessor reads or writes one member field of the native object at swigCPtr.
   */
  public void setM_outbandmap(SWIGTYPE_p_p_char value) {
    ImageSliceJNI.Pretreatment_m_outbandmap_set(swigCPtr, this, SWIGTYPE_p_p_char.getCPtr(value));
  }

  public SWIGTYPE_p_p_char getM_outbandmap() {
    // A 0 address becomes null; otherwise the wrapper is built with false as its ownership
    // argument.
    long cPtr = ImageSliceJNI.Pretreatment_m_outbandmap_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_p_char(cPtr, false);
  }

  public void setM_addalpha(boolean value) {
    ImageSliceJNI.Pretreatment_m_addalpha_set(swigCPtr, this, value);
  }

  public boolean getM_addalpha() {
    return ImageSliceJNI.Pretreatment_m_addalpha_get(swigCPtr, this);
  }

  public void setM_statistic(VectorDataStatistic value) {
    ImageSliceJNI.Pretreatment_m_statistic_set(swigCPtr, this, VectorDataStatistic.getCPtr(value), value);
  }

  public VectorDataStatistic getM_statistic() {
    long cPtr = ImageSliceJNI.Pretreatment_m_statistic_get(swigCPtr, this);
    // Returns null for address 0; otherwise returns a non-owning wrapper, the same false flag this
    // class's delete() honours.
    return (cPtr == 0) ? null : new VectorDataStatistic(cPtr, false);
  }

  public void setM_stretch(DataStretch value) {
    ImageSliceJNI.Pretreatment_m_stretch_set(swigCPtr, this, DataStretch.getCPtr(value), value);
  }

  public DataStretch getM_stretch() {
    long cPtr = ImageSliceJNI.Pretreatment_m_stretch_get(swigCPtr, this);
    return (cPtr == 0) ? null : new DataStretch(cPtr, false);
  }

  /**
   * The seven splicing methods share one signature and differ only in which native entry they
   * call; outtype is forwarded unchanged.
   */
  public boolean ImageSplicing_unsignedChar(VectorString inputList, String output, int outtype) {
    return ImageSliceJNI.Pretreatment_ImageSplicing_unsignedChar(swigCPtr, this, VectorString.getCPtr(inputList), inputList, output, outtype);
  }

  public boolean ImageSplicing_unsignedShort(VectorString inputList, String output, int outtype) {
    return ImageSliceJNI.Pretreatment_ImageSplicing_unsignedShort(swigCPtr, this, VectorString.getCPtr(inputList), inputList, output, outtype);
  }

  public boolean ImageSplicing_short(VectorString inputList, String output, int outtype) {
    return ImageSliceJNI.Pretreatment_ImageSplicing_short(swigCPtr, this, VectorString.getCPtr(inputList), inputList, output, outtype);
  }

  public boolean ImageSplicing_unsignedInt(VectorString inputList, String output, int outtype) {
    return ImageSliceJNI.Pretreatment_ImageSplicing_unsignedInt(swigCPtr, this, VectorString.getCPtr(inputList), inputList, output, outtype);
  }

  public boolean ImageSplicing_int(VectorString inputList, String output, int outtype) {
    return ImageSliceJNI.Pretreatment_ImageSplicing_int(swigCPtr, this, VectorString.getCPtr(inputList), inputList, output, outtype);
  }

  public boolean ImageSplicing_float(VectorString inputList, String output, int outtype) {
    return ImageSliceJNI.Pretreatment_ImageSplicing_float(swigCPtr, this, VectorString.getCPtr(inputList), inputList, output, outtype);
  }

  public boolean ImageSplicing_double(VectorString inputList, String output, int outtype) {
    return ImageSliceJNI.Pretreatment_ImageSplicing_double(swigCPtr, this, VectorString.getCPtr(inputList), inputList, output, outtype);
  }

  /**
   * Plain Java arrays are passed directly rather than as native addresses. Sizes, band counts and
   * offsets are not checked against the array lengths in Java, so keeping them consistent rests
   * with the caller.
   */
  public void WriteArrayToOther_int(int[] outblock, int outxsize, int outysize, int outbands, double innodata, int[] inblock, int inxsize, int inysize, int inbands, double outnodata, int xoffset, int yoffset) {
    ImageSliceJNI.Pretreatment_WriteArrayToOther_int(swigCPtr, this, outblock, outxsize, outysize, outbands, innodata, inblock, inxsize, inysize, inbands, outnodata, xoffset, yoffset);
  }

  public void WriteArrayToOther_double(double[] outblock, int outxsize, int outysize, int outbands, double innodata, double[] inblock, int inxsize, int inysize, int inbands, double outnodata, int xoffset, int yoffset) {
    ImageSliceJNI.Pretreatment_WriteArrayToOther_double(swigCPtr, this, outblock, outxsize, outysize, outbands, innodata, inblock, inxsize, inysize, inbands, outnodata, xoffset, yoffset);
  }

}
