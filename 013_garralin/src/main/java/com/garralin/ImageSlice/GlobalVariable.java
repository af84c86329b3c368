/*
 * Exposes static native routines through ImageSliceJNI for image slicing, preparing and indexing
 * image directories, querying memory, creating directories, listing files and building path
 * strings. Each static method forwards directly; the only Java-side work is turning wrapper
 * objects into native addresses and enum-style constants into integer codes via swigValue.
 * Overloads with fewer parameters call separate native entry points, so any default for an omitted
 * argument is decided on the native side. The instance part only allocates and releases an owned
 * native object.
 */
package com.garralin.ImageSlice;

public class GlobalVariable {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GlobalVariable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GlobalVariable obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before the native free so the object is freed at most once; the address is 0
   * afterwards.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_GlobalVariable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GlobalVariable() {
    this(ImageSliceJNI.new_GlobalVariable(), true);
  }

  public static byte[] SliceToOneImage(double xmin, double xmax, double ymin, double ymax, int slicesize, int bandcount, R_Tree rtree, Slice_Coordinate SliceCoor, Slice_Compression Slicecompre, Slice_Format SliceFormat, Slice_Resampling SliceResamp, Slice_DataType datatype, boolean progress) {
    // Enum arguments go across as integer codes, and wrapper arguments as their address plus the
    // Java reference. Because swigValue() is called on each enum, a null SliceCoor, Slicecompre,
    // SliceFormat or SliceResamp throws NullPointerException before the native call.
    return ImageSliceJNI.GlobalVariable_SliceToOneImage__SWIG_0(xmin, xmax, ymin, ymax, slicesize, bandcount, R_Tree.getCPtr(rtree), rtree, SliceCoor.swigValue(), Slicecompre.swigValue(), SliceFormat.swigValue(), SliceResamp.swigValue(), Slice_DataType.getCPtr(datatype), datatype, progress);
  }

  public static String SliceToOneImage(double xmin, double xmax, double ymin, double ymax, int slicesize, int bandcount, R_Tree rtree, Slice_opeartion SliceOptions, Slice_DataType datatype, boolean progress) {
    // Takes the slicing settings as one Slice_opeartion object instead of four separate enums, and
    // returns a String rather than the byte[] of the overload above.
    return ImageSliceJNI.GlobalVariable_SliceToOneImage__SWIG_1(xmin, xmax, ymin, ymax, slicesize, bandcount, R_Tree.getCPtr(rtree), rtree, Slice_opeartion.getCPtr(SliceOptions),SliceOptions, Slice_DataType.getCPtr(datatype), datatype, progress);
  }

  public static boolean SliceToMultiImage(VectorString tilelist, String savepath, SWIGTYPE_p_double slicerange, double sliceres, int bandcount, R_Tree rtree, Slice_Coordinate SliceCoor, Slice_Compression Slicecompre, Slice_Format SliceFormat, Slice_Resampling SliceResamp, Slice_DataType datatype, boolean progress) {
    // Passes tilelist and slicerange as native addresses, slicerange as a raw double pointer.
    // Enums are handled as above, and success is reported only through the boolean.
    return ImageSliceJNI.GlobalVariable_SliceToMultiImage__SWIG_0(VectorString.getCPtr(tilelist), tilelist, savepath, SWIGTYPE_p_double.getCPtr(slicerange), sliceres, bandcount, R_Tree.getCPtr(rtree), rtree, SliceCoor.swigValue(), Slicecompre.swigValue(), SliceFormat.swigValue(), SliceResamp.swigValue(), Slice_DataType.getCPtr(datatype), datatype, progress);
  }

  public static boolean SliceToMultiImage(VectorByte tilebytes, SWIGTYPE_p_double slicerange, double sliceres, int bandcount, R_Tree rtree, Slice_Coordinate SliceCoor, Slice_Compression Slicecompre, Slice_Format SliceFormat, Slice_Resampling SliceResamp, Slice_DataType datatype, boolean progress) {
    // Differs from the savepath overload by taking tile data as a VectorByte and no output path.
    return ImageSliceJNI.GlobalVariable_SliceToMultiImage__SWIG_1(VectorByte.getCPtr(tilebytes), tilebytes, SWIGTYPE_p_double.getCPtr(slicerange), sliceres, bandcount, R_Tree.getCPtr(rtree), rtree, SliceCoor.swigValue(), Slicecompre.swigValue(), SliceFormat.swigValue(), SliceResamp.swigValue(), Slice_DataType.getCPtr(datatype), datatype, progress);
  }

  public static boolean SliceToOneImage(VectorByte tilebytes, SWIGTYPE_p_double slicerange, int slicesize, int bandcount, R_Tree rtree, Slice_Coordinate SliceCoor, Slice_Compression Slicecompre, Slice_Format SliceFormat, Slice_Resampling SliceResamp, Slice_DataType datatype, boolean progress) {
    // Third SliceToOneImage overload, picked by a VectorByte first argument. Unlike the other two,
    // it returns a boolean.
    return ImageSliceJNI.GlobalVariable_SliceToOneImage__SWIG_2(VectorByte.getCPtr(tilebytes), tilebytes, SWIGTYPE_p_double.getCPtr(slicerange), slicesize, bandcount, R_Tree.getCPtr(rtree), rtree, SliceCoor.swigValue(), Slicecompre.swigValue(), SliceFormat.swigValue(), SliceResamp.swigValue(), Slice_DataType.getCPtr(datatype), datatype, progress);
  }

  public static int ImagePre(String imagedir,String imageformat, double outres, boolean projectiontoutm, boolean blockstorage, boolean createpyramid, boolean createthumb) {
    // Each shorter ImagePre overload below drops trailing booleans from the end of this list and
    // calls its own native entry point, so the values used for the dropped flags are set natively.
    return ImageSliceJNI.GlobalVariable_ImagePre__SWIG_0(imagedir, imageformat, outres, projectiontoutm, blockstorage, createpyramid, createthumb);
  }

  public static int ImagePre(String imagedir,String imageformat, double outres, boolean projectiontoutm, boolean blockstorage, boolean createpyramid) {
    return ImageSliceJNI.GlobalVariable_ImagePre__SWIG_1(imagedir, imageformat, outres, projectiontoutm, blockstorage, createpyramid);
  }

  public static int ImagePre(String imagedir,String imageformat, double outres, boolean projectiontoutm, boolean blockstorage) {
    return ImageSliceJNI.GlobalVariable_ImagePre__SWIG_2(imagedir, imageformat, outres, projectiontoutm, blockstorage);
  }

  public static int ImagePre(String imagedir,String imageformat, double outres, boolean projectiontoutm) {
    return ImageSliceJNI.GlobalVariable_ImagePre__SWIG_3(imagedir, imageformat, outres, projectiontoutm);
  }

  public static int ImagePre(String imagedir,String imageformat, double outres) {
    // Shortest form: only the directory, format and output resolution are passed.
    return ImageSliceJNI.GlobalVariable_ImagePre__SWIG_4(imagedir, imageformat, outres);
  }

  public static int CreateIndex(String imagedir, String format, String jsonfilename) {
    return ImageSliceJNI.GlobalVariable_CreateIndex__SWIG_0(imagedir, format, jsonfilename);
  }

  public static int CreateIndex(String imagedir, String format) {
    // Omits jsonfilename; the native side decides what to use instead.
    return ImageSliceJNI.GlobalVariable_CreateIndex__SWIG_1(imagedir, format);
  }

  public static double GetAvailMEMsize() {
    return ImageSliceJNI.GlobalVariable_GetAvailMEMsize();
  }

  public static boolean Createdirectory(String dirPath) {
    return ImageSliceJNI.GlobalVariable_Createdirectory(dirPath);
  }

  public static void getFiles(String path, VectorString files,String pszformat) {
    // Returns nothing, so any result can only come back through the files vector passed in or
    // through native state.
    ImageSliceJNI.GlobalVariable_getFiles(path, VectorString.getCPtr(files), files,pszformat);
  }

  public static String pathjoin(String str1, String str2) {
    // Two-part and three-part forms call different native entry points.
    return ImageSliceJNI.GlobalVariable_pathjoin__SWIG_0(str1, str2);
  }

  public static String pathjoin(String filepath, String filename, String fileexten) {
    return ImageSliceJNI.GlobalVariable_pathjoin__SWIG_1(filepath, filename, fileexten);
  }

  public static String Updatefilename(String oldname) {
    return ImageSliceJNI.GlobalVariable_Updatefilename(oldname);
  }

  public static String ChangeExtension(String oldname, String newextension) {
    return ImageSliceJNI.GlobalVariable_ChangeExtension(oldname, newextension);
  }

  public static void SliceRegister(String GdalData, String thumbname, String logconfigfile) {
    // The shorter overloads omit logconfigfile, then thumbname, each through its own native entry
    // point.
    ImageSliceJNI.GlobalVariable_SliceRegister__SWIG_0(GdalData, thumbname, logconfigfile);
  }

  public static void SliceRegister(String GdalData, String thumbname) {
    ImageSliceJNI.GlobalVariable_SliceRegister__SWIG_1(GdalData, thumbname);
  }

  public static void SliceRegister(String GdalData) {
    ImageSliceJNI.GlobalVariable_SliceRegister__SWIG_2(GdalData);
  }

}
