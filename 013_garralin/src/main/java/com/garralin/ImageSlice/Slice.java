/*
 * Exposes a native slicing object to Java. The public constructor allocates it through
 * ImageSliceJNI and keeps its address in swigCPtr. Every instance method forwards that address and
 * this, unwrapping vector and pointer arguments with getCPtr and option constants with
 * swigValue(). Results come back as booleans, ints, strings or a non-owning dataset wrapper. The
 * thumbnail accessors pass no address, so they share one value across all instances. delete, or
 * finalize, releases the native object once; after that, methods pass address 0.
 */
package com.garralin.ImageSlice;

/**
 * 影像切片类。
 */
public class Slice {
  private transient long swigCPtr;
  /**
   * True only when this wrapper must free the native object: the public constructor sets it, while
   * the protected one can wrap an address it does not own.
   */
  protected transient boolean swigCMemOwn;

  protected Slice(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Slice obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection release the native object if delete was never called; delete's zero
   * check turns a second release into a no-op.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so two threads, or a thread and the finalizer, cannot both free the same address.
   * Ownership is cleared before the native free and the address is zeroed after it. A non-owning
   * wrapper only forgets its address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_Slice(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Slice() {
    // Allocates the native object and takes ownership, so delete will free it.
    this(ImageSliceJNI.new_Slice(), true);
  }

  /**
   * Passing this along with the raw address keeps the wrapper reachable during the native call.
   * Each option constant is sent as its swigValue(), so a null option throws NullPointerException
   * before any native work. A null vector or pointer wrapper is sent as address 0 instead.
   */
  public boolean DirectSliceMulti(VectorString TilesList, SWIGTYPE_p_double pshprange, double res, String pszdstname, int bandcount, boolean MyProcess, Slice_Coordinate MyCoordinate, Slice_Compression MyCompression, Slice_Format MyFormat, Slice_Resampling MyResam) {
    return ImageSliceJNI.Slice_DirectSliceMulti__SWIG_0(swigCPtr, this, VectorString.getCPtr(TilesList), TilesList, SWIGTYPE_p_double.getCPtr(pshprange), res, pszdstname, bandcount, MyProcess, MyCoordinate.swigValue(), MyCompression.swigValue(), MyFormat.swigValue(), MyResam.swigValue());
  }

  /**
   * Uses the same option handling as the path-list overload, but takes binary tile data and no
   * destination name.
   */
  public boolean DirectSliceMulti(VectorByte TilesBinaryList, SWIGTYPE_p_double pshprange, double res, int bandcount, boolean MyProcess, Slice_Coordinate MyCoordinate, Slice_Compression MyCompression, Slice_Format MyFormat, Slice_Resampling MyResam) {
    return ImageSliceJNI.Slice_DirectSliceMulti__SWIG_1(swigCPtr, this, VectorByte.getCPtr(TilesBinaryList), TilesBinaryList, SWIGTYPE_p_double.getCPtr(pshprange), res, bandcount, MyProcess, MyCoordinate.swigValue(), MyCompression.swigValue(), MyFormat.swigValue(), MyResam.swigValue());
  }

  public boolean DirectSliceOne(VectorByte TilesBinary, SWIGTYPE_p_double pshprange, int TilesSize, int bandcount, boolean MyProcess, Slice_Coordinate MyCoordinate, Slice_Compression MyCompression, Slice_Format MyFormat, Slice_Resampling MyResam) {
    return ImageSliceJNI.Slice_DirectSliceOne__SWIG_0(swigCPtr, this, VectorByte.getCPtr(TilesBinary), TilesBinary, SWIGTYPE_p_double.getCPtr(pshprange), TilesSize, bandcount, MyProcess, MyCoordinate.swigValue(), MyCompression.swigValue(), MyFormat.swigValue(), MyResam.swigValue());
  }

  public int GetBandCount(String RefImage) {
    return ImageSliceJNI.Slice_GetBandCount(swigCPtr, this, RefImage);
  }

  public int GetPyramidLevel(String RefImage, VectorDouble level) {
    return ImageSliceJNI.Slice_GetPyramidLevel(swigCPtr, this, RefImage, VectorDouble.getCPtr(level), level);
  }

  public int Image_mosaic_IO(VectorString PsrcFilePath_List, String PsztFilename, SWIGTYPE_p_double ShpRange, Slice_Compression MyCompre, Slice_Format MyForm) {
    return ImageSliceJNI.Slice_Image_mosaic_IO(swigCPtr, this, VectorString.getCPtr(PsrcFilePath_List), PsrcFilePath_List, PsztFilename, SWIGTYPE_p_double.getCPtr(ShpRange), MyCompre.swigValue(), MyForm.swigValue());
  }

  /**
   * The three Rbytes variants differ only in the native entry they call; each passes imagedata by
   * address along with its wrapper.
   */
  public boolean Rbytes(String image, VectorByte imagedata) {
    return ImageSliceJNI.Slice_Rbytes(swigCPtr, this, image, VectorByte.getCPtr(imagedata), imagedata);
  }

  public boolean RbytesFromVsifile(String image, VectorByte imagedata) {
    return ImageSliceJNI.Slice_RbytesFromVsifile(swigCPtr, this, image, VectorByte.getCPtr(imagedata), imagedata);
  }

  public boolean RbytesFromSingleVsifile(String image, VectorByte imagedata) {
    return ImageSliceJNI.Slice_RbytesFromSingleVsifile(swigCPtr, this, image, VectorByte.getCPtr(imagedata), imagedata);
  }

  /**
   * A null MyOpeartion becomes address 0 rather than an exception, unlike the option-constant
   * arguments.
   */
  public boolean Slice_opeartion_Initialization(Slice_opeartion MyOpeartion) {
    return ImageSliceJNI.Slice_Slice_opeartion_Initialization(swigCPtr, this, Slice_opeartion.getCPtr(MyOpeartion), MyOpeartion);
  }

  public boolean UTM_WGS84(SWIGTYPE_p_GDALDataset pscrfile, SWIGTYPE_p_p_GDALDataset psztfile, int size, Slice_Resampling MyResam) {
    return ImageSliceJNI.Slice_UTM_WGS84(swigCPtr, this, SWIGTYPE_p_GDALDataset.getCPtr(pscrfile), SWIGTYPE_p_p_GDALDataset.getCPtr(psztfile), size, MyResam.swigValue());
  }

  public boolean UTM_CGCS2000(SWIGTYPE_p_GDALDataset pscrfile, SWIGTYPE_p_p_GDALDataset psztfile, int size, Slice_Resampling MyResam) {
    return ImageSliceJNI.Slice_UTM_CGCS2000(swigCPtr, this, SWIGTYPE_p_GDALDataset.getCPtr(pscrfile), SWIGTYPE_p_p_GDALDataset.getCPtr(psztfile), size, MyResam.swigValue());
  }

  public boolean ImageRestore(VectorByte imagedata, Slice_Format MyFormat, String RestorePath) {
    return ImageSliceJNI.Slice_ImageRestore(swigCPtr, this, VectorByte.getCPtr(imagedata), imagedata, MyFormat.swigValue(), RestorePath);
  }

  /**
   * Unlike the boolean overload, this one takes no tile buffer and returns a String.
   */
  public String DirectSliceOne(SWIGTYPE_p_double pshprange, int TilesSize, int bandcount, boolean MyProcess, Slice_Coordinate MyCoordinate, Slice_Compression MyCompression, Slice_Format MyFormat, Slice_Resampling MyResam) {
    return ImageSliceJNI.Slice_DirectSliceOne__SWIG_1(swigCPtr, this, SWIGTYPE_p_double.getCPtr(pshprange), TilesSize, bandcount, MyProcess, MyCoordinate.swigValue(), MyCompression.swigValue(), MyFormat.swigValue(), MyResam.swigValue());
  }

  public String GetUUID() {
    return ImageSliceJNI.Slice_GetUUID(swigCPtr, this);
  }

  public String pointTowkt(SWIGTYPE_p_double range) {
    return ImageSliceJNI.Slice_pointTowkt(swigCPtr, this, SWIGTYPE_p_double.getCPtr(range));
  }

  public void SetRangeAndResFromCgcs2000(double lift_up_x, double lift_up_y, double res_in_2000) {
    ImageSliceJNI.Slice_SetRangeAndResFromCgcs2000(swigCPtr, this, lift_up_x, lift_up_y, res_in_2000);
  }

  public void SetRangeAndResFromWgs84(double lift_up_x, double lift_up_y, double res_in_wgs84) {
    ImageSliceJNI.Slice_SetRangeAndResFromWgs84(swigCPtr, this, lift_up_x, lift_up_y, res_in_wgs84);
  }

  public SWIGTYPE_p_GDALDataset CreateColorHillshade(SWIGTYPE_p_GDALDataset pindst, String colorfile) {
    // Returns null when the native side gives 0. Otherwise the wrapper is built with ownership
    // false, so collecting it never frees the dataset.
    long cPtr = ImageSliceJNI.Slice_CreateColorHillshade(swigCPtr, this, SWIGTYPE_p_GDALDataset.getCPtr(pindst), colorfile);
    return (cPtr == 0) ? null : new SWIGTYPE_p_GDALDataset(cPtr, false);
  }

  /**
   * Static: no instance address is passed, so the value is shared by every Slice.
   */
  public static void setM_thumbname(String value) {
    ImageSliceJNI.Slice_m_thumbname_set(value);
  }

  public static String getM_thumbname() {
    return ImageSliceJNI.Slice_m_thumbname_get();
  }

  public static void setM_HaveThumb(boolean value) {
    ImageSliceJNI.Slice_m_HaveThumb_set(value);
  }

  public static boolean getM_HaveThumb() {
    return ImageSliceJNI.Slice_m_HaveThumb_get();
  }

  public static void setM_thumbres(double value) {
    ImageSliceJNI.Slice_m_thumbres_set(value);
  }

  public static double getM_thumbres() {
    return ImageSliceJNI.Slice_m_thumbres_get();
  }

}
