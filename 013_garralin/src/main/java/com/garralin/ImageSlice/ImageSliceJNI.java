/*
 * Declares the native entry points that the proxy classes of this package call to reach a native
 * image-slicing library. It covers growable vectors of strings, bytes, doubles and DataStatistic
 * records, several plain records with one get/set pair per field, integer constant getters, and
 * the operations of GlobalVariable, Pretreatment, GeoVisitor, R_Tree, Slice and MyLogger. Native
 * objects are named in Java by a long handle. Most instance calls take that handle first and then
 * the proxy object that owns it, while static-style calls take neither. Each new_X returns a fresh
 * handle that pairs with a delete_X taking only that handle, and __SWIG_n suffixes tell apart
 * overloads of one native function.
 */
package com.garralin.ImageSlice;

/**
 * Holds only static native methods, so it is never instantiated and keeps no Java state. Every
 * call binds to a symbol in a native library, so the library must be loaded into the JVM before
 * the first call from any proxy; otherwise the JVM throws UnsatisfiedLinkError at that call.
 */
public class ImageSliceJNI {
  /**
   * The three VectorString constructors differ by parameters. SWIG_0 makes an empty vector, SWIG_1
   * copies from the vector behind another handle, and SWIG_2 takes an int and a String. Each
   * returns a new long handle that the caller keeps until it is passed to delete_VectorString.
   */
  public final static native long new_VectorString__SWIG_0();
  /**
   * The source vector is passed both as its raw handle and as its proxy object, the same pattern
   * used by every instance call that has a proxy parameter.
   */
  public final static native long new_VectorString__SWIG_1(long jarg1, VectorString jarg1_);
  /**
   * Capacity comes back as a long, but size comes back as an int from doSize, so a caller
   * comparing the two must widen the size first.
   */
  public final static native long VectorString_capacity(long jarg1, VectorString jarg1_);
  /**
   * The requested capacity is passed as a long, matching the type that capacity returns.
   */
  public final static native void VectorString_reserve(long jarg1, VectorString jarg1_, long jarg2);
  public final static native boolean VectorString_isEmpty(long jarg1, VectorString jarg1_);
  public final static native void VectorString_clear(long jarg1, VectorString jarg1_);
  /**
   * Fill-style constructor: the int gives the number of elements and the String gives the element
   * value, following the same (int, element) shape as new_VectorByte__SWIG_2 and
   * new_VectorDouble__SWIG_2.
   */
  public final static native long new_VectorString__SWIG_2(int jarg1, String jarg2);
  /**
   * Because size is an int, every index-taking call on this vector (doAdd, doGet, doSet, doRemove,
   * doRemoveRange) uses int positions as well.
   */
  public final static native int VectorString_doSize(long jarg1, VectorString jarg1_);
  /**
   * The doAdd overloads split on whether a position is given. SWIG_0 takes only the element, and
   * SWIG_1 takes an int index before the element.
   */
  public final static native void VectorString_doAdd__SWIG_0(long jarg1, VectorString jarg1_, String jarg2);
  public final static native void VectorString_doAdd__SWIG_1(long jarg1, VectorString jarg1_, int jarg2, String jarg3);
  /**
   * Returns the element taken out at the given index, so the caller can use it without a separate
   * doGet first.
   */
  public final static native String VectorString_doRemove(long jarg1, VectorString jarg1_, int jarg2);
  public final static native String VectorString_doGet(long jarg1, VectorString jarg1_, int jarg2);
  /**
   * Returns a String in addition to storing the new one, which lets the List-style proxy hand back
   * the replaced element as List.set does.
   */
  public final static native String VectorString_doSet(long jarg1, VectorString jarg1_, int jarg2, String jarg3);
  /**
   * Two int bounds describe the range to drop, so one native call removes several elements instead
   * of one doRemove per index.
   */
  public final static native void VectorString_doRemoveRange(long jarg1, VectorString jarg1_, int jarg2, int jarg3);
  /**
   * Takes only the raw handle and no proxy object, so it can be called from a proxy's cleanup
   * code. The handle must not be passed to any VectorString_* call after this.
   */
  public final static native void delete_VectorString(long jarg1);
  /**
   * VectorByte repeats the VectorString layout with Java byte elements. Java bytes are signed, so
   * a stored 0xFF reads back through doGet as -1, and callers who need 0 to 255 must mask with &
   * 0xFF.
   */
  public final static native long new_VectorByte__SWIG_0();
  public final static native long new_VectorByte__SWIG_1(long jarg1, VectorByte jarg1_);
  public final static native long VectorByte_capacity(long jarg1, VectorByte jarg1_);
  public final static native void VectorByte_reserve(long jarg1, VectorByte jarg1_, long jarg2);
  public final static native boolean VectorByte_isEmpty(long jarg1, VectorByte jarg1_);
  public final static native void VectorByte_clear(long jarg1, VectorByte jarg1_);
  /**
   * Fill constructor for bytes: an int count plus one byte value.
   */
  public final static native long new_VectorByte__SWIG_2(int jarg1, byte jarg2);
  public final static native int VectorByte_doSize(long jarg1, VectorByte jarg1_);
  public final static native void VectorByte_doAdd__SWIG_0(long jarg1, VectorByte jarg1_, byte jarg2);
  public final static native void VectorByte_doAdd__SWIG_1(long jarg1, VectorByte jarg1_, int jarg2, byte jarg3);
  /**
   * Like the other element accessors, this moves a single byte per native call, so copying a large
   * buffer element by element costs one JNI transition per byte.
   */
  public final static native byte VectorByte_doRemove(long jarg1, VectorByte jarg1_, int jarg2);
  public final static native byte VectorByte_doGet(long jarg1, VectorByte jarg1_, int jarg2);
  public final static native byte VectorByte_doSet(long jarg1, VectorByte jarg1_, int jarg2, byte jarg3);
  public final static native void VectorByte_doRemoveRange(long jarg1, VectorByte jarg1_, int jarg2, int jarg3);
  public final static native void delete_VectorByte(long jarg1);
  /**
   * VectorDouble repeats the same layout with double elements. Values cross JNI as primitives, so
   * no handle is involved per element.
   */
  public final static native long new_VectorDouble__SWIG_0();
  public final static native long new_VectorDouble__SWIG_1(long jarg1, VectorDouble jarg1_);
  public final static native long VectorDouble_capacity(long jarg1, VectorDouble jarg1_);
  public final static native void VectorDouble_reserve(long jarg1, VectorDouble jarg1_, long jarg2);
  public final static native boolean VectorDouble_isEmpty(long jarg1, VectorDouble jarg1_);
  public final static native void VectorDouble_clear(long jarg1, VectorDouble jarg1_);
  /**
   * Fill constructor for doubles: an int count plus one double value.
   */
  public final static native long new_VectorDouble__SWIG_2(int jarg1, double jarg2);
  public final static native int VectorDouble_doSize(long jarg1, VectorDouble jarg1_);
  public final static native void VectorDouble_doAdd__SWIG_0(long jarg1, VectorDouble jarg1_, double jarg2);
  public final static native void VectorDouble_doAdd__SWIG_1(long jarg1, VectorDouble jarg1_, int jarg2, double jarg3);
  public final static native double VectorDouble_doRemove(long jarg1, VectorDouble jarg1_, int jarg2);
  public final static native double VectorDouble_doGet(long jarg1, VectorDouble jarg1_, int jarg2);
  public final static native double VectorDouble_doSet(long jarg1, VectorDouble jarg1_, int jarg2, double jarg3);
  public final static native void VectorDouble_doRemoveRange(long jarg1, VectorDouble jarg1_, int jarg2, int jarg3);
  public final static native void delete_VectorDouble(long jarg1);
  /**
   * VectorDataStatistic holds records rather than primitives, so each element is passed in as a
   * long handle plus its DataStatistic proxy and comes back from doGet, doRemove and doSet as a
   * bare long handle that the caller must wrap.
   */
  public final static native long new_VectorDataStatistic__SWIG_0();
  public final static native long new_VectorDataStatistic__SWIG_1(long jarg1, VectorDataStatistic jarg1_);
  public final static native long VectorDataStatistic_capacity(long jarg1, VectorDataStatistic jarg1_);
  public final static native void VectorDataStatistic_reserve(long jarg1, VectorDataStatistic jarg1_, long jarg2);
  public final static native boolean VectorDataStatistic_isEmpty(long jarg1, VectorDataStatistic jarg1_);
  public final static native void VectorDataStatistic_clear(long jarg1, VectorDataStatistic jarg1_);
  /**
   * Fill constructor whose element value is itself a DataStatistic, given by handle and proxy.
   */
  public final static native long new_VectorDataStatistic__SWIG_2(int jarg1, long jarg2, DataStatistic jarg2_);
  public final static native int VectorDataStatistic_doSize(long jarg1, VectorDataStatistic jarg1_);
  public final static native void VectorDataStatistic_doAdd__SWIG_0(long jarg1, VectorDataStatistic jarg1_, long jarg2, DataStatistic jarg2_);
  /**
   * Positional insert: the int index comes before the element's handle and proxy.
   */
  public final static native void VectorDataStatistic_doAdd__SWIG_1(long jarg1, VectorDataStatistic jarg1_, int jarg2, long jarg3, DataStatistic jarg3_);
  public final static native long VectorDataStatistic_doRemove(long jarg1, VectorDataStatistic jarg1_, int jarg2);
  public final static native long VectorDataStatistic_doGet(long jarg1, VectorDataStatistic jarg1_, int jarg2);
  /**
   * Returns a long handle for the replaced element. The signature gives no ownership information
   * about that handle, so nothing here shows that it may be passed to delete_DataStatistic.
   */
  public final static native long VectorDataStatistic_doSet(long jarg1, VectorDataStatistic jarg1_, int jarg2, long jarg3, DataStatistic jarg3_);
  public final static native void VectorDataStatistic_doRemoveRange(long jarg1, VectorDataStatistic jarg1_, int jarg2, int jarg3);
  public final static native void delete_VectorDataStatistic(long jarg1);
  /**
   * PairDD has three constructors: SWIG_0 takes no values, SWIG_1 takes both doubles directly, and
   * SWIG_2 copies from another PairDD by handle and proxy.
   */
  public final static native long new_PairDD__SWIG_0();
  public final static native long new_PairDD__SWIG_1(double jarg1, double jarg2);
  public final static native long new_PairDD__SWIG_2(long jarg1, PairDD jarg1_);
  /**
   * Each field has its own setter and getter, so building a pair of (1.5, 2.5) after SWIG_0 takes
   * two setter calls, while SWIG_1 does it in one.
   */
  public final static native void PairDD_first_set(long jarg1, PairDD jarg1_, double jarg2);
  public final static native double PairDD_first_get(long jarg1, PairDD jarg1_);
  public final static native void PairDD_second_set(long jarg1, PairDD jarg1_, double jarg2);
  public final static native double PairDD_second_get(long jarg1, PairDD jarg1_);
  public final static native void delete_PairDD(long jarg1);
  /**
   * Creates a native array of doubles sized by the int argument. The Java side gets only a handle,
   * and the length is not stored anywhere in this class.
   */
  public final static native long new_DoubleArray(int jarg1);
  public final static native void delete_DoubleArray(long jarg1);
  /**
   * getitem and setitem take only the raw handle with no proxy and an int index. The caller must
   * keep the index inside the size given to new_DoubleArray, because nothing here rejects an
   * out-of-range index before the native call.
   */
  public final static native double DoubleArray_getitem(long jarg1, int jarg2);
  public final static native void DoubleArray_setitem(long jarg1, int jarg2, double jarg3);
  /**
   * Each *_get method with no parameters returns the current value of a native integer constant.
   * Java code that uses these values stays consistent with the native library without hard-coding
   * any numbers.
   */
  public final static native int MAX_PATH_LEN_get();
  /**
   * BIP, BIL and BSQ form one group of related constant getters.
   */
  public final static native int BIP_get();
  public final static native int BIL_get();
  public final static native int BSQ_get();
  /**
   * trans_none, trans_wgs84 and trans_cgcs2000 form the next group. The values come back as plain
   * ints, so nothing in the types ties them to any parameter below.
   */
  public final static native int trans_none_get();
  public final static native int trans_wgs84_get();
  public final static native int trans_cgcs2000_get();
  public final static native int NONE_get();
  /**
   * NONE through LERC_DEFLATE form one group of named constants, alongside the
   * FormatGTiff/FormatPNG/FormatJPEG group and the NearestNeighbor/Bilinear/Cubic group that
   * follow.
   */
  public final static native int JPEG_get();
  public final static native int LZW_get();
  public final static native int PACKBITS_get();
  public final static native int DEFLATE_get();
  public final static native int LERC_get();
  public final static native int LERC_DEFLATE_get();
  public final static native int FormatGTiff_get();
  public final static native int FormatPNG_get();
  public final static native int FormatJPEG_get();
  public final static native int NearestNeighbor_get();
  public final static native int Bilinear_get();
  public final static native int Cubic_get();
  /**
   * Slice_opeartion has four int fields, Coor, Compre, Form and Resamp, each with its own setter
   * and getter. Since they are plain ints, any int is accepted by the setter.
   */
  public final static native void Slice_opeartion_Coor_set(long jarg1, Slice_opeartion jarg1_, int jarg2);
  public final static native int Slice_opeartion_Coor_get(long jarg1, Slice_opeartion jarg1_);
  public final static native void Slice_opeartion_Compre_set(long jarg1, Slice_opeartion jarg1_, int jarg2);
  public final static native int Slice_opeartion_Compre_get(long jarg1, Slice_opeartion jarg1_);
  public final static native void Slice_opeartion_Form_set(long jarg1, Slice_opeartion jarg1_, int jarg2);
  public final static native int Slice_opeartion_Form_get(long jarg1, Slice_opeartion jarg1_);
  public final static native void Slice_opeartion_Resamp_set(long jarg1, Slice_opeartion jarg1_, int jarg2);
  public final static native int Slice_opeartion_Resamp_get(long jarg1, Slice_opeartion jarg1_);
  /**
   * Record types such as Slice_opeartion, DataRange and DataStatistic have a no-argument
   * constructor, so every field starts with whatever the native default is until a setter is
   * called.
   */
  public final static native long new_Slice_opeartion();
  public final static native void delete_Slice_opeartion(long jarg1);
  /**
   * DataRange stores its four bounds as separate doubles, written and read one field per native
   * call.
   */
  public final static native void DataRange_xmax_set(long jarg1, DataRange jarg1_, double jarg2);
  public final static native double DataRange_xmax_get(long jarg1, DataRange jarg1_);
  public final static native void DataRange_xmin_set(long jarg1, DataRange jarg1_, double jarg2);
  public final static native double DataRange_xmin_get(long jarg1, DataRange jarg1_);
  public final static native void DataRange_ymax_set(long jarg1, DataRange jarg1_, double jarg2);
  public final static native double DataRange_ymax_get(long jarg1, DataRange jarg1_);
  public final static native void DataRange_ymin_set(long jarg1, DataRange jarg1_, double jarg2);
  public final static native double DataRange_ymin_get(long jarg1, DataRange jarg1_);
  public final static native long new_DataRange();
  public final static native void delete_DataRange(long jarg1);
  /**
   * DataStatistic holds four doubles. It is also the element type stored in VectorDataStatistic
   * and in R_Tree's m_statistic.
   */
  public final static native void DataStatistic_maxValue_set(long jarg1, DataStatistic jarg1_, double jarg2);
  public final static native double DataStatistic_maxValue_get(long jarg1, DataStatistic jarg1_);
  public final static native void DataStatistic_minValue_set(long jarg1, DataStatistic jarg1_, double jarg2);
  public final static native double DataStatistic_minValue_get(long jarg1, DataStatistic jarg1_);
  public final static native void DataStatistic_meanValue_set(long jarg1, DataStatistic jarg1_, double jarg2);
  public final static native double DataStatistic_meanValue_get(long jarg1, DataStatistic jarg1_);
  public final static native void DataStatistic_devValue_set(long jarg1, DataStatistic jarg1_, double jarg2);
  public final static native double DataStatistic_devValue_get(long jarg1, DataStatistic jarg1_);
  public final static native long new_DataStatistic();
  public final static native void delete_DataStatistic(long jarg1);
  /**
   * Every ConnPGpara field is a String, including port, so a numeric port has to be turned into
   * text by the caller before it is set.
   */
  public final static native void ConnPGpara_user_set(long jarg1, ConnPGpara jarg1_, String jarg2);
  public final static native String ConnPGpara_user_get(long jarg1, ConnPGpara jarg1_);
  public final static native void ConnPGpara_passage_set(long jarg1, ConnPGpara jarg1_, String jarg2);
  public final static native String ConnPGpara_passage_get(long jarg1, ConnPGpara jarg1_);
  public final static native void ConnPGpara_host_set(long jarg1, ConnPGpara jarg1_, String jarg2);
  public final static native String ConnPGpara_host_get(long jarg1, ConnPGpara jarg1_);
  public final static native void ConnPGpara_port_set(long jarg1, ConnPGpara jarg1_, String jarg2);
  public final static native String ConnPGpara_port_get(long jarg1, ConnPGpara jarg1_);
  public final static native void ConnPGpara_dbname_set(long jarg1, ConnPGpara jarg1_, String jarg2);
  public final static native String ConnPGpara_dbname_get(long jarg1, ConnPGpara jarg1_);
  public final static native void ConnPGpara_schemas_set(long jarg1, ConnPGpara jarg1_, String jarg2);
  public final static native String ConnPGpara_schemas_get(long jarg1, ConnPGpara jarg1_);
  public final static native void ConnPGpara_table_set(long jarg1, ConnPGpara jarg1_, String jarg2);
  public final static native String ConnPGpara_table_get(long jarg1, ConnPGpara jarg1_);
  public final static native long new_ConnPGpara();
  public final static native void delete_ConnPGpara(long jarg1);
  /**
   * Tilepara keeps xmin, ymin, xmax, ymax, tilesize and epsg as Strings, while only format is an
   * int. Callers therefore format numeric bounds as text themselves.
   */
  public final static native void Tilepara_xmin_set(long jarg1, Tilepara jarg1_, String jarg2);
  public final static native String Tilepara_xmin_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_ymin_set(long jarg1, Tilepara jarg1_, String jarg2);
  public final static native String Tilepara_ymin_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_xmax_set(long jarg1, Tilepara jarg1_, String jarg2);
  public final static native String Tilepara_xmax_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_ymax_set(long jarg1, Tilepara jarg1_, String jarg2);
  public final static native String Tilepara_ymax_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_tilesize_set(long jarg1, Tilepara jarg1_, String jarg2);
  public final static native String Tilepara_tilesize_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_epsg_set(long jarg1, Tilepara jarg1_, String jarg2);
  public final static native String Tilepara_epsg_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_format_set(long jarg1, Tilepara jarg1_, int jarg2);
  public final static native int Tilepara_format_get(long jarg1, Tilepara jarg1_);
  public final static native long new_Tilepara();
  public final static native void delete_Tilepara(long jarg1);
  /**
   * DEMOptions mixes int, double, String and boolean fields. Each field is a separate native round
   * trip, so filling the whole record takes one setter call per field.
   */
  public final static native void DEMOptions_mode_set(long jarg1, DEMOptions jarg1_, int jarg2);
  public final static native int DEMOptions_mode_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_hillAlpha_set(long jarg1, DEMOptions jarg1_, double jarg2);
  public final static native double DEMOptions_hillAlpha_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_z_set(long jarg1, DEMOptions jarg1_, String jarg2);
  public final static native String DEMOptions_z_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_s_set(long jarg1, DEMOptions jarg1_, String jarg2);
  public final static native String DEMOptions_s_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_az_set(long jarg1, DEMOptions jarg1_, String jarg2);
  public final static native String DEMOptions_az_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_alt_set(long jarg1, DEMOptions jarg1_, String jarg2);
  public final static native String DEMOptions_alt_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_combined_set(long jarg1, DEMOptions jarg1_, boolean jarg2);
  public final static native boolean DEMOptions_combined_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_multidirectional_set(long jarg1, DEMOptions jarg1_, boolean jarg2);
  public final static native boolean DEMOptions_multidirectional_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_igor_set(long jarg1, DEMOptions jarg1_, boolean jarg2);
  public final static native boolean DEMOptions_igor_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_p_set(long jarg1, DEMOptions jarg1_, String jarg2);
  public final static native String DEMOptions_p_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_trigonometric_set(long jarg1, DEMOptions jarg1_, boolean jarg2);
  public final static native boolean DEMOptions_trigonometric_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_zero_for_flat_set(long jarg1, DEMOptions jarg1_, boolean jarg2);
  public final static native boolean DEMOptions_zero_for_flat_get(long jarg1, DEMOptions jarg1_);
  /**
   * color_text_file is passed as a String, like the other text-valued options in this record.
   */
  public final static native void DEMOptions_color_text_file_set(long jarg1, DEMOptions jarg1_, String jarg2);
  public final static native String DEMOptions_color_text_file_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_alpha_set(long jarg1, DEMOptions jarg1_, boolean jarg2);
  public final static native boolean DEMOptions_alpha_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_exact_color_entry_set(long jarg1, DEMOptions jarg1_, boolean jarg2);
  public final static native boolean DEMOptions_exact_color_entry_get(long jarg1, DEMOptions jarg1_);
  public final static native void DEMOptions_nearest_color_entry_set(long jarg1, DEMOptions jarg1_, boolean jarg2);
  public final static native boolean DEMOptions_nearest_color_entry_get(long jarg1, DEMOptions jarg1_);
  public final static native long new_DEMOptions();
  public final static native void delete_DEMOptions(long jarg1);
  /**
   * HyperSpectral has three int fields, red, green and blue, each with its own setter and getter.
   */
  public final static native void HyperSpectral_red_set(long jarg1, HyperSpectral jarg1_, int jarg2);
  public final static native int HyperSpectral_red_get(long jarg1, HyperSpectral jarg1_);
  public final static native void HyperSpectral_green_set(long jarg1, HyperSpectral jarg1_, int jarg2);
  public final static native int HyperSpectral_green_get(long jarg1, HyperSpectral jarg1_);
  public final static native void HyperSpectral_blue_set(long jarg1, HyperSpectral jarg1_, int jarg2);
  public final static native int HyperSpectral_blue_get(long jarg1, HyperSpectral jarg1_);
  public final static native long new_HyperSpectral();
  public final static native void delete_HyperSpectral(long jarg1);
  /**
   * Slice_DataType combines three boolean flags with two nested records. The nested ones, dem and
   * hypers, are set by handle plus proxy and read back as a bare long handle rather than as field
   * values.
   */
  public final static native void Slice_DataType_demData_set(long jarg1, Slice_DataType jarg1_, boolean jarg2);
  public final static native boolean Slice_DataType_demData_get(long jarg1, Slice_DataType jarg1_);
  public final static native void Slice_DataType_multispectralData_set(long jarg1, Slice_DataType jarg1_, boolean jarg2);
  public final static native boolean Slice_DataType_multispectralData_get(long jarg1, Slice_DataType jarg1_);
  public final static native void Slice_DataType_hyperspectralData_set(long jarg1, Slice_DataType jarg1_, boolean jarg2);
  public final static native boolean Slice_DataType_hyperspectralData_get(long jarg1, Slice_DataType jarg1_);
  /**
   * The setter takes a DEMOptions handle and proxy. Later changes made through a DEMOptions proxy
   * reach the stored dem field only if the native side keeps a reference to that object, which the
   * signature does not show.
   */
  public final static native void Slice_DataType_dem_set(long jarg1, Slice_DataType jarg1_, long jarg2, DEMOptions jarg2_);
  public final static native long Slice_DataType_dem_get(long jarg1, Slice_DataType jarg1_);
  public final static native void Slice_DataType_hypers_set(long jarg1, Slice_DataType jarg1_, long jarg2, HyperSpectral jarg2_);
  public final static native long Slice_DataType_hypers_get(long jarg1, Slice_DataType jarg1_);
  public final static native long new_Slice_DataType();
  public final static native void delete_Slice_DataType(long jarg1);
  /**
   * GlobalVariable can be created and deleted, but none of the GlobalVariable_* operations below
   * takes a GlobalVariable handle, so they all behave as static calls, and an instance is not
   * needed to use them.
   */
  public final static native long new_GlobalVariable();
  public final static native void delete_GlobalVariable(long jarg1);
  /**
   * The SliceToOneImage overloads return different things. SWIG_0 returns a byte array, SWIG_1
   * returns a String, and SWIG_2 returns a boolean and takes a VectorByte. The byte array from
   * SWIG_0 is an ordinary Java array, so it needs no delete call.
   */
  public final static native byte[] GlobalVariable_SliceToOneImage__SWIG_0(double jarg1, double jarg2, double jarg3, double jarg4, int jarg5, int jarg6, long jarg7, R_Tree jarg7_, int jarg8, int jarg9, int jarg10, int jarg11, long jarg12, Slice_DataType jarg12_, boolean jarg13);
  /**
   * Unlike SWIG_0, which takes four separate ints after the R_Tree, this overload takes a
   * Slice_opeartion record by handle and proxy.
   */
  public final static native String GlobalVariable_SliceToOneImage__SWIG_1(double jarg1, double jarg2, double jarg3, double jarg4, int jarg5, int jarg6, long jarg7, R_Tree jarg7_, long jarg8, Slice_opeartion jarg8_, long jarg9, Slice_DataType jarg9_, boolean jarg10);
  /**
   * SliceToMultiImage takes a VectorString in SWIG_0 and a VectorByte in SWIG_1. The remaining
   * parameters follow the same order as SliceToOneImage__SWIG_0, ending with an R_Tree, four ints,
   * a Slice_DataType and a boolean.
   */
  public final static native boolean GlobalVariable_SliceToMultiImage__SWIG_0(long jarg1, VectorString jarg1_, String jarg2, long jarg3, double jarg4, int jarg5, long jarg6, R_Tree jarg6_, int jarg7, int jarg8, int jarg9, int jarg10, long jarg11, Slice_DataType jarg11_, boolean jarg12);
  public final static native boolean GlobalVariable_SliceToMultiImage__SWIG_1(long jarg1, VectorByte jarg1_, long jarg2, double jarg3, int jarg4, long jarg5, R_Tree jarg5_, int jarg6, int jarg7, int jarg8, int jarg9, long jarg10, Slice_DataType jarg10_, boolean jarg11);
  /**
   * Returns only a boolean, so any image data produced by this overload has to reach the caller
   * through the VectorByte passed in, not through the return value.
   */
  public final static native boolean GlobalVariable_SliceToOneImage__SWIG_2(long jarg1, VectorByte jarg1_, long jarg2, int jarg3, int jarg4, long jarg5, R_Tree jarg5_, int jarg6, int jarg7, int jarg8, int jarg9, long jarg10, Slice_DataType jarg10_, boolean jarg11);
  /**
   * There are five ImagePre overloads. They share the two Strings and the double, and drop
   * trailing booleans one at a time, from four booleans in SWIG_0 to none in SWIG_4. That is the
   * shape used for native default arguments, so the omitted flags take their native defaults.
   */
  public final static native int GlobalVariable_ImagePre__SWIG_0(String jarg1, String jarg2, double jarg3, boolean jarg4, boolean jarg5, boolean jarg6, boolean jarg7);
  public final static native int GlobalVariable_ImagePre__SWIG_1(String jarg1, String jarg2, double jarg3, boolean jarg4, boolean jarg5, boolean jarg6);
  public final static native int GlobalVariable_ImagePre__SWIG_2(String jarg1, String jarg2, double jarg3, boolean jarg4, boolean jarg5);
  public final static native int GlobalVariable_ImagePre__SWIG_3(String jarg1, String jarg2, double jarg3, boolean jarg4);
  public final static native int GlobalVariable_ImagePre__SWIG_4(String jarg1, String jarg2, double jarg3);
  /**
   * CreateIndex has a three-String form and a two-String form, the shorter one leaving the third
   * argument to its native default.
   */
  public final static native int GlobalVariable_CreateIndex__SWIG_0(String jarg1, String jarg2, String jarg3);
  public final static native int GlobalVariable_CreateIndex__SWIG_1(String jarg1, String jarg2);
  /**
   * Takes no arguments and returns a double.
   */
  public final static native double GlobalVariable_GetAvailMEMsize();
  public final static native boolean GlobalVariable_Createdirectory(String jarg1);
  /**
   * Returns void and takes a VectorString by handle and proxy between two Strings, so the caller
   * reads the result from that vector after the call.
   */
  public final static native void GlobalVariable_getFiles(String jarg1, long jarg2, VectorString jarg2_, String jarg3);
  /**
   * pathjoin is overloaded for two and for three String parts.
   */
  public final static native String GlobalVariable_pathjoin__SWIG_0(String jarg1, String jarg2);
  public final static native String GlobalVariable_pathjoin__SWIG_1(String jarg1, String jarg2, String jarg3);
  public final static native String GlobalVariable_Updatefilename(String jarg1);
  public final static native String GlobalVariable_ChangeExtension(String jarg1, String jarg2);
  /**
   * SliceRegister accepts three, two or one String, again the trailing-default overload shape.
   */
  public final static native void GlobalVariable_SliceRegister__SWIG_0(String jarg1, String jarg2, String jarg3);
  public final static native void GlobalVariable_SliceRegister__SWIG_1(String jarg1, String jarg2);
  public final static native void GlobalVariable_SliceRegister__SWIG_2(String jarg1);
  /**
   * Pretreatment is an ordinary native object: the operations below all take its handle and proxy
   * first.
   */
  public final static native long new_Pretreatment();
  public final static native void delete_Pretreatment(long jarg1);
  public final static native String Pretreatment_GetCoordinateSystem(long jarg1, Pretreatment jarg1_, String jarg2);
  /**
   * Takes two Strings and returns an int count.
   */
  public final static native int Pretreatment_Getnfiles(long jarg1, Pretreatment jarg1_, String jarg2, String jarg3);
  public final static native boolean Pretreatment_CreatetJpgthumb(long jarg1, Pretreatment jarg1_, String jarg2);
  /**
   * Tiff_Jpg and Tiff_Png each have a form with and without the trailing boolean, and the shorter
   * form uses the native default.
   */
  public final static native boolean Pretreatment_Tiff_Jpg__SWIG_0(long jarg1, Pretreatment jarg1_, String jarg2, boolean jarg3);
  public final static native boolean Pretreatment_Tiff_Jpg__SWIG_1(long jarg1, Pretreatment jarg1_, String jarg2);
  public final static native boolean Pretreatment_Tiff_Png__SWIG_0(long jarg1, Pretreatment jarg1_, String jarg2, boolean jarg3);
  public final static native boolean Pretreatment_Tiff_Png__SWIG_1(long jarg1, Pretreatment jarg1_, String jarg2);
  /**
   * TransToJpgorPng takes two Strings and two booleans in SWIG_0, or drops the last boolean in
   * SWIG_1.
   */
  public final static native boolean Pretreatment_TransToJpgorPng__SWIG_0(long jarg1, Pretreatment jarg1_, String jarg2, String jarg3, boolean jarg4, boolean jarg5);
  public final static native boolean Pretreatment_TransToJpgorPng__SWIG_1(long jarg1, Pretreatment jarg1_, String jarg2, String jarg3, boolean jarg4);
  public final static native boolean Pretreatment_ChangeStorageType(long jarg1, Pretreatment jarg1_, String jarg2, String jarg3, int jarg4);
  /**
   * MEM_JPG, MEM_PNG, MemTransToJPGorPNG and MEM_GeoTIFF take their second object as a bare long
   * with no proxy. The caller must supply a handle of the type the native function expects,
   * because the Java types here cannot check it.
   */
  public final static native boolean Pretreatment_MEM_JPG(long jarg1, Pretreatment jarg1_, String jarg2, long jarg3);
  public final static native boolean Pretreatment_MEM_PNG(long jarg1, Pretreatment jarg1_, String jarg2, long jarg3);
  public final static native boolean Pretreatment_MemTransToJPGorPNG(long jarg1, Pretreatment jarg1_, String jarg2, long jarg3);
  public final static native boolean Pretreatment_MEM_GeoTIFF(long jarg1, Pretreatment jarg1_, String jarg2, long jarg3, int jarg4);
  /**
   * Also takes a bare long handle, here followed by a String, and returns an int rather than a
   * boolean.
   */
  public final static native int Pretreatment_setColorForImage(long jarg1, Pretreatment jarg1_, long jarg2, String jarg3);
  /**
   * Fills the VectorString passed by handle and proxy, and reports through the boolean return.
   */
  public final static native boolean Pretreatment_GetTifList(long jarg1, Pretreatment jarg1_, String jarg2, long jarg3, VectorString jarg3_);
  /**
   * Createpyramid takes a bare long handle, while deletePyramid takes a String.
   */
  public final static native boolean Pretreatment_Createpyramid(long jarg1, Pretreatment jarg1_, long jarg2);
  public final static native boolean Pretreatment_deletePyramid(long jarg1, Pretreatment jarg1_, String jarg2);
  public final static native boolean Pretreatment_ColTranstoBlock(long jarg1, Pretreatment jarg1_, String jarg2);
  /**
   * Works on a whole list at once, taking a VectorString by handle and proxy.
   */
  public final static native boolean Pretreatment_UniformResolution(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_);
  /**
   * The five ImagePreprocess overloads mirror GlobalVariable_ImagePre but take a VectorString
   * instead of two Strings. They shrink from four trailing booleans to none.
   */
  public final static native boolean Pretreatment_ImagePreprocess__SWIG_0(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, double jarg3, boolean jarg4, boolean jarg5, boolean jarg6, boolean jarg7);
  public final static native boolean Pretreatment_ImagePreprocess__SWIG_1(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, double jarg3, boolean jarg4, boolean jarg5, boolean jarg6);
  public final static native boolean Pretreatment_ImagePreprocess__SWIG_2(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, double jarg3, boolean jarg4, boolean jarg5);
  public final static native boolean Pretreatment_ImagePreprocess__SWIG_3(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, double jarg3, boolean jarg4);
  public final static native boolean Pretreatment_ImagePreprocess__SWIG_4(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, double jarg3);
  /**
   * Takes a String and a double and returns a boolean.
   */
  public final static native boolean Pretreatment_TranslatetoUTM(long jarg1, Pretreatment jarg1_, String jarg2, double jarg3);
  /**
   * GetUTM, GetUTMRange and the coordinate-conversion methods return bare long handles. The caller
   * must track what those handles refer to, since no proxy type is tied to them here.
   */
  public final static native long Pretreatment_GetUTM(long jarg1, Pretreatment jarg1_, int jarg2, boolean jarg3);
  public final static native long Pretreatment_GetUTMRange(long jarg1, Pretreatment jarg1_, long jarg2, long jarg3);
  /**
   * Cgcs2000ToUTM and Wgs1984ToUTM each come with and without a trailing String, so omitting it
   * leaves that argument to its native default.
   */
  public final static native long Pretreatment_Cgcs2000ToUTM__SWIG_0(long jarg1, Pretreatment jarg1_, long jarg2, int jarg3, String jarg4);
  public final static native long Pretreatment_Cgcs2000ToUTM__SWIG_1(long jarg1, Pretreatment jarg1_, long jarg2, int jarg3);
  public final static native long Pretreatment_Wgs1984ToUTM__SWIG_0(long jarg1, Pretreatment jarg1_, long jarg2, int jarg3, String jarg4);
  public final static native long Pretreatment_Wgs1984ToUTM__SWIG_1(long jarg1, Pretreatment jarg1_, long jarg2, int jarg3);
  /**
   * GeoVisitor keeps native state that GetQueryCount reads back as an int. visitItem takes one
   * bare long handle per call.
   */
  public final static native long new_GeoVisitor();
  public final static native void delete_GeoVisitor(long jarg1);
  public final static native int GeoVisitor_GetQueryCount(long jarg1, GeoVisitor jarg1_);
  public final static native void GeoVisitor_visitItem(long jarg1, GeoVisitor jarg1_, long jarg2);
  /**
   * The only R_Tree constructor takes a String, so every R_Tree is created with one.
   */
  public final static native long new_R_Tree(String jarg1);
  public final static native void delete_R_Tree(long jarg1);
  /**
   * BuildRtree takes a VectorString with an optional trailing String, while RestoreRtree takes an
   * optional String and, in SWIG_1, only the tree itself.
   */
  public final static native boolean R_Tree_BuildRtree__SWIG_0(long jarg1, R_Tree jarg1_, long jarg2, VectorString jarg2_, String jarg3);
  public final static native boolean R_Tree_BuildRtree__SWIG_1(long jarg1, R_Tree jarg1_, long jarg2, VectorString jarg2_);
  public final static native boolean R_Tree_RestoreRtree__SWIG_0(long jarg1, R_Tree jarg1_, String jarg2);
  public final static native boolean R_Tree_RestoreRtree__SWIG_1(long jarg1, R_Tree jarg1_);
  /**
   * Takes two VectorString arguments and returns a bare long handle.
   */
  public final static native long R_Tree_UpdataRtree(long jarg1, R_Tree jarg1_, long jarg2, VectorString jarg2_, long jarg3, VectorString jarg3_);
  /**
   * m_statistic and m_dataRange are record-valued members. They are set by handle plus proxy and
   * read as long handles, while the other m_* members are plain Strings or an int.
   */
  public final static native void R_Tree_m_statistic_set(long jarg1, R_Tree jarg1_, long jarg2, VectorDataStatistic jarg2_);
  public final static native long R_Tree_m_statistic_get(long jarg1, R_Tree jarg1_);
  public final static native void R_Tree_m_dataRange_set(long jarg1, R_Tree jarg1_, long jarg2, DataRange jarg2_);
  public final static native long R_Tree_m_dataRange_get(long jarg1, R_Tree jarg1_);
  /**
   * The String members are copied across JNI on each get and set, so a returned String does not
   * change when the native field changes later.
   */
  public final static native void R_Tree_m_coorstr_set(long jarg1, R_Tree jarg1_, String jarg2);
  public final static native String R_Tree_m_coorstr_get(long jarg1, R_Tree jarg1_);
  public final static native void R_Tree_m_bandcount_set(long jarg1, R_Tree jarg1_, int jarg2);
  public final static native int R_Tree_m_bandcount_get(long jarg1, R_Tree jarg1_);
  public final static native void R_Tree_m_format_set(long jarg1, R_Tree jarg1_, String jarg2);
  public final static native String R_Tree_m_format_get(long jarg1, R_Tree jarg1_);
  public final static native void R_Tree_m_thumbnail_set(long jarg1, R_Tree jarg1_, String jarg2);
  public final static native String R_Tree_m_thumbnail_get(long jarg1, R_Tree jarg1_);
  public final static native void R_Tree_m_dataclassify_set(long jarg1, R_Tree jarg1_, String jarg2);
  public final static native String R_Tree_m_dataclassify_get(long jarg1, R_Tree jarg1_);
  public final static native void R_Tree_m_jsonfile_set(long jarg1, R_Tree jarg1_, String jarg2);
  public final static native String R_Tree_m_jsonfile_get(long jarg1, R_Tree jarg1_);
  /**
   * Slice is an ordinary native object. Most of its operations take its handle and proxy first,
   * apart from the static-style m_thumbname, m_HaveThumb and m_thumbres accessors below.
   */
  public final static native long new_Slice();
  public final static native void delete_Slice(long jarg1);
  /**
   * DirectSliceMulti has a VectorString form (SWIG_0) and a VectorByte form (SWIG_1). The
   * VectorString form has one extra String after the double.
   */
  public final static native boolean Slice_DirectSliceMulti__SWIG_0(long jarg1, Slice jarg1_, long jarg2, VectorString jarg2_, long jarg3, double jarg4, String jarg5, int jarg6, boolean jarg7, int jarg8, int jarg9, int jarg10, int jarg11);
  public final static native boolean Slice_DirectSliceMulti__SWIG_1(long jarg1, Slice jarg1_, long jarg2, VectorByte jarg2_, long jarg3, double jarg4, int jarg5, boolean jarg6, int jarg7, int jarg8, int jarg9, int jarg10);
  /**
   * The two DirectSliceOne overloads differ in result type. SWIG_0 returns a boolean and takes a
   * VectorByte, while SWIG_1 takes no vector and returns a String.
   */
  public final static native boolean Slice_DirectSliceOne__SWIG_0(long jarg1, Slice jarg1_, long jarg2, VectorByte jarg2_, long jarg3, int jarg4, int jarg5, boolean jarg6, int jarg7, int jarg8, int jarg9, int jarg10);
  public final static native int Slice_GetBandCount(long jarg1, Slice jarg1_, String jarg2);
  /**
   * Takes a VectorDouble by handle and proxy as well as returning an int, so the vector can carry
   * values back alongside the count.
   */
  public final static native int Slice_GetPyramidLevel(long jarg1, Slice jarg1_, String jarg2, long jarg3, VectorDouble jarg3_);
  public final static native int Slice_Image_mosaic_IO(long jarg1, Slice jarg1_, long jarg2, VectorString jarg2_, String jarg3, long jarg4, int jarg5, int jarg6);
  /**
   * Rbytes, RbytesFromVsifile and RbytesFromSingleVsifile share one signature: a String and a
   * VectorByte.
   */
  public final static native boolean Slice_Rbytes(long jarg1, Slice jarg1_, String jarg2, long jarg3, VectorByte jarg3_);
  public final static native boolean Slice_RbytesFromVsifile(long jarg1, Slice jarg1_, String jarg2, long jarg3, VectorByte jarg3_);
  public final static native boolean Slice_RbytesFromSingleVsifile(long jarg1, Slice jarg1_, String jarg2, long jarg3, VectorByte jarg3_);
  public final static native boolean Slice_Slice_opeartion_Initialization(long jarg1, Slice jarg1_, long jarg2, Slice_opeartion jarg2_);
  /**
   * UTM_WGS84 and UTM_CGCS2000 take two bare long handles and two ints.
   */
  public final static native boolean Slice_UTM_WGS84(long jarg1, Slice jarg1_, long jarg2, long jarg3, int jarg4, int jarg5);
  public final static native boolean Slice_UTM_CGCS2000(long jarg1, Slice jarg1_, long jarg2, long jarg3, int jarg4, int jarg5);
  public final static native boolean Slice_ImageRestore(long jarg1, Slice jarg1_, long jarg2, VectorByte jarg2_, int jarg3, String jarg4);
  public final static native String Slice_DirectSliceOne__SWIG_1(long jarg1, Slice jarg1_, long jarg2, int jarg3, int jarg4, boolean jarg5, int jarg6, int jarg7, int jarg8, int jarg9);
  public final static native String Slice_GetUUID(long jarg1, Slice jarg1_);
  public final static native String Slice_pointTowkt(long jarg1, Slice jarg1_, long jarg2);
  /**
   * Takes three doubles and returns nothing, so any effect is on the Slice object behind the
   * handle.
   */
  public final static native void Slice_SetRangeAndResFromCgcs2000(long jarg1, Slice jarg1_, double jarg2, double jarg3, double jarg4);
  public final static native void Slice_SetRangeAndResFromWgs84(long jarg1, Slice jarg1_, double jarg2, double jarg3, double jarg4);
  /**
   * Returns a new long handle from a bare long handle and a String.
   */
  public final static native long Slice_CreateColorHillshade(long jarg1, Slice jarg1_, long jarg2, String jarg3);
  /**
   * These accessors take no Slice handle, so m_thumbname, m_HaveThumb and m_thumbres are shared by
   * every Slice. A set made through one Slice is seen by all others, including on other threads.
   */
  public final static native void Slice_m_thumbname_set(String jarg1);
  public final static native String Slice_m_thumbname_get();
  public final static native void Slice_m_HaveThumb_set(boolean jarg1);
  public final static native boolean Slice_m_HaveThumb_get();
  public final static native void Slice_m_thumbres_set(double jarg1);
  public final static native double Slice_m_thumbres_get();
  /**
   * Returns a handle to a logger object without taking any arguments. The other MyLogger_* methods
   * take no handle either, so they act on shared native state rather than on that handle.
   */
  public final static native long MyLogger_getInstance();
  /**
   * Takes two Strings and returns nothing, while Getlogconfigfile returns a single String.
   */
  public final static native void MyLogger_SetConfigFile(String jarg1, String jarg2);
  public final static native String MyLogger_Getlogconfigfile();
  /**
   * Initialize and Deinitialize take no arguments and return nothing, so any error inside them
   * cannot be reported through a return value.
   */
  public final static native void MyLogger_Initialize();
  public final static native void MyLogger_Deinitialize();
  public final static native void MyLogger_ClearThreadPool();
  /**
   * SetThreadPool and SetConfigureAndWatchThread each take a single int.
   */
  public final static native void MyLogger_SetThreadPool(int jarg1);
  public final static native void MyLogger_SetConfigureAndWatchThread(int jarg1);
}
