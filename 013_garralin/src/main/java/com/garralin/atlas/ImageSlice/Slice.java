/*
 * Wraps a native slicing object whose address is held in a long, and forwards its operations to
 * static methods of ImageSliceJNI. Each call passes that address, the Java object and the
 * arguments, with wrappers unpacked into addresses and enums into integers. A Slice made by the
 * public constructor owns its native object, while one made through the protected constructor may
 * only refer to one. Ownership decides whether delete frees the native object. delete, finalize
 * and swigRelease share the pointer and the ownership flag, and each leaves the pointer at zero,
 * so any later call passes a zero address.
 */
package com.garralin.atlas.ImageSlice;

import java.math.BigInteger;

public class Slice {
  /**
   * Native address of the wrapped object; it becomes zero once the wrapper is deleted or released.
   */
  private transient long swigCPtr;
  /**
   * True only when this wrapper must free the native object; delete and swigRelease both clear it.
   */
  protected transient boolean swigCMemOwn;

  protected Slice(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so a null argument reaches native code as a zero address.
   */
  protected static long getCPtr(Slice obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands ownership to the caller and refuses a wrapper that does not own its object. It clears
   * the flag before calling delete, so delete only zeroes the pointer instead of freeing the
   * native object. For an owning wrapper at address p it returns p and leaves the wrapper at zero;
   * a null argument returns 0.
   */
  protected static long swigRelease(Slice obj) {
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

  /**
   * Runs delete when the garbage collector finalizes an unreferenced wrapper, so an owning Slice
   * that was never deleted explicitly still frees its native object.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so two calls on the same wrapper cannot both see a nonzero owned pointer and
   * free it twice. The flag is cleared before the native delete, and the pointer is zeroed whether
   * or not memory was owned, so repeated calls do nothing.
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
    // The public constructor always owns the new native object.
    this(ImageSliceJNI.new_Slice(), true);
  }

  /**
   * Each enum argument is reduced to its swigValue, so a null enum throws NullPointerException
   * before any native work starts.
   */
  public boolean DirectSliceMulti(VectorByte TilesBinaryList, DataRange slicerange, double res, int bandcount, boolean MyProcess, Slice_Coordinate MyCoordinate, Slice_Compression MyCompression, Slice_Format MyFormat, Slice_Resampling MyResam) {
    return ImageSliceJNI.Slice_DirectSliceMulti(swigCPtr, this, VectorByte.getCPtr(TilesBinaryList), TilesBinaryList, DataRange.getCPtr(slicerange), slicerange, res, bandcount, MyProcess, MyCoordinate.swigValue(), MyCompression.swigValue(), MyFormat.swigValue(), MyResam.swigValue());
  }

  public boolean DirectSliceOne(VectorByte TilesBinary, DataRange slicerange, int TilesSize, int bandcount, boolean MyProcess, Slice_Coordinate MyCoordinate, Slice_Compression MyCompression, Slice_Format MyFormat, Slice_Resampling MyResam) {
    return ImageSliceJNI.Slice_DirectSliceOne__SWIG_0(swigCPtr, this, VectorByte.getCPtr(TilesBinary), TilesBinary, DataRange.getCPtr(slicerange), slicerange, TilesSize, bandcount, MyProcess, MyCoordinate.swigValue(), MyCompression.swigValue(), MyFormat.swigValue(), MyResam.swigValue());
  }

  public int GetBandCount(String RefImage) {
    return ImageSliceJNI.Slice_GetBandCount(swigCPtr, this, RefImage);
  }

  public int GetPyramidLevel(String RefImage, VectorDouble level) {
    return ImageSliceJNI.Slice_GetPyramidLevel(swigCPtr, this, RefImage, VectorDouble.getCPtr(level), level);
  }

  public boolean RbytesFromVsifile(String image, VectorByte imagedata) {
    return ImageSliceJNI.Slice_RbytesFromVsifile(swigCPtr, this, image, VectorByte.getCPtr(imagedata), imagedata);
  }

  public boolean RbytesFromSingleVsifile(String image, VectorByte imagedata) {
    return ImageSliceJNI.Slice_RbytesFromSingleVsifile(swigCPtr, this, image, VectorByte.getCPtr(imagedata), imagedata);
  }

  public boolean Slice_opeartion_Initialization(Slice_opeartion MyOpeartion) {
    return ImageSliceJNI.Slice_Slice_opeartion_Initialization(swigCPtr, this, Slice_opeartion.getCPtr(MyOpeartion), MyOpeartion);
  }

  public boolean To_WellKnownGeogCS(SWIGTYPE_p_GDALDataset pscrfile, SWIGTYPE_p_p_GDALDataset psztfile, String wellKnownGeogCS, int size, Slice_Resampling MyResam) {
    return ImageSliceJNI.Slice_To_WellKnownGeogCS(swigCPtr, this, SWIGTYPE_p_GDALDataset.getCPtr(pscrfile), SWIGTYPE_p_p_GDALDataset.getCPtr(psztfile), wellKnownGeogCS, size, MyResam.swigValue());
  }

  public boolean ImageRestore(VectorByte imagedata, Slice_Format MyFormat, String RestorePath) {
    return ImageSliceJNI.Slice_ImageRestore(swigCPtr, this, VectorByte.getCPtr(imagedata), imagedata, MyFormat.swigValue(), RestorePath);
  }

  /**
   * The three String-returning DirectSliceOne overloads differ only in their trailing arguments.
   * This one also passes objectids and limitdata, the next drops limitdata, and the last drops
   * both; each reaches a distinct native entry point.
   */
  public String DirectSliceOne(DataRange slicerange, int TilesSize, int bandcount, boolean MyProcess, Slice_Coordinate MyCoordinate, Slice_Compression MyCompression, Slice_Format MyFormat, Slice_Resampling MyResam, VectorInt objectids, BigInteger limitdata) {
    return ImageSliceJNI.Slice_DirectSliceOne__SWIG_1(swigCPtr, this, DataRange.getCPtr(slicerange), slicerange, TilesSize, bandcount, MyProcess, MyCoordinate.swigValue(), MyCompression.swigValue(), MyFormat.swigValue(), MyResam.swigValue(), VectorInt.getCPtr(objectids), objectids, limitdata);
  }

  public String DirectSliceOne(DataRange slicerange, int TilesSize, int bandcount, boolean MyProcess, Slice_Coordinate MyCoordinate, Slice_Compression MyCompression, Slice_Format MyFormat, Slice_Resampling MyResam, VectorInt objectids) {
    return ImageSliceJNI.Slice_DirectSliceOne__SWIG_2(swigCPtr, this, DataRange.getCPtr(slicerange), slicerange, TilesSize, bandcount, MyProcess, MyCoordinate.swigValue(), MyCompression.swigValue(), MyFormat.swigValue(), MyResam.swigValue(), VectorInt.getCPtr(objectids), objectids);
  }

  public String DirectSliceOne(DataRange slicerange, int TilesSize, int bandcount, boolean MyProcess, Slice_Coordinate MyCoordinate, Slice_Compression MyCompression, Slice_Format MyFormat, Slice_Resampling MyResam) {
    return ImageSliceJNI.Slice_DirectSliceOne__SWIG_3(swigCPtr, this, DataRange.getCPtr(slicerange), slicerange, TilesSize, bandcount, MyProcess, MyCoordinate.swigValue(), MyCompression.swigValue(), MyFormat.swigValue(), MyResam.swigValue());
  }

  /**
   * Static, so it passes no native address and needs no Slice instance.
   */
  public static String GetUUID() {
    return ImageSliceJNI.Slice_GetUUID();
  }

  public String pointTowkt(DataRange range) {
    return ImageSliceJNI.Slice_pointTowkt(swigCPtr, this, DataRange.getCPtr(range), range);
  }

  public void SetRangeAndResForClass(double lift_up_x, double lift_up_y, double res) {
    ImageSliceJNI.Slice_SetRangeAndResForClass(swigCPtr, this, lift_up_x, lift_up_y, res);
  }

}
