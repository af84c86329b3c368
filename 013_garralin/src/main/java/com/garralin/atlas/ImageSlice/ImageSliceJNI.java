/*
 * Declares the Java entry points into a native imaging library: containers (int, String, byte,
 * double and object vectors, value pairs), a spatial index and a tree index over it, raster
 * slicing, preprocessing, logging and slope/aspect rendering. Each native object is known on the
 * Java side only by its address, held as a long. A new_ call returns that address, most other
 * calls take it back together with the Java object of the matching type, and a delete_ call
 * releases it. The class keeps no state of its own, so all state lives behind those addresses and
 * must outlive every call that uses them.
 */
package com.garralin.atlas.ImageSlice;

import java.math.BigInteger;

/**
 * Every member is a public static native method and there are no fields, so the class only gives
 * the JVM symbols to bind. A call made before a library exporting a matching native function is
 * loaded throws UnsatisfiedLinkError instead of running.
 */
public class ImageSliceJNI {

  /**
   * Each vector type in this file has the same fifteen calls: an empty constructor, a copy
   * constructor, a count-plus-value constructor, capacity, reserve, isEmpty, clear, doSize, two
   * doAdd forms, doRemove, doGet, doSet, doRemoveRange and delete. The empty constructor needs no
   * arguments and returns the new vector's address, which every later call for that vector must
   * receive.
   */
  public final static native long new_VectorInt__SWIG_0();
  /**
   * The source vector goes in both as an address and as its Java object; passing the object keeps
   * it reachable, so it cannot be reclaimed while the native side reads from the address.
   */
  public final static native long new_VectorInt__SWIG_1(long jarg1, VectorInt jarg1_);
  /**
   * Capacity and reserve use long while doSize and every index argument use int, so positions stay
   * within int range even if a larger capacity is reserved.
   */
  public final static native long VectorInt_capacity(long jarg1, VectorInt jarg1_);
  public final static native void VectorInt_reserve(long jarg1, VectorInt jarg1_, long jarg2);
  /**
   * isEmpty gives a boolean straight from the native side, so callers need not fetch doSize and
   * compare it with zero.
   */
  public final static native boolean VectorInt_isEmpty(long jarg1, VectorInt jarg1_);
  public final static native void VectorInt_clear(long jarg1, VectorInt jarg1_);
  /**
   * The count comes first and the fill value second; for example new_VectorInt__SWIG_2(3, 7)
   * passes a count of 3 and a value of 7.
   */
  public final static native long new_VectorInt__SWIG_2(int jarg1, int jarg2);
  public final static native int VectorInt_doSize(long jarg1, VectorInt jarg1_);
  /**
   * The single-value form appends; the form below takes an int position before the value, so the
   * position always precedes the element in these signatures.
   */
  public final static native void VectorInt_doAdd__SWIG_0(long jarg1, VectorInt jarg1_, int jarg2);
  public final static native void VectorInt_doAdd__SWIG_1(long jarg1, VectorInt jarg1_, int jarg2, int jarg3);
  /**
   * doRemove takes only a position and returns an int, the element type, so a caller can keep the
   * removed value without a separate doGet.
   */
  public final static native int VectorInt_doRemove(long jarg1, VectorInt jarg1_, int jarg2);
  public final static native int VectorInt_doGet(long jarg1, VectorInt jarg1_, int jarg2);
  /**
   * doSet takes a position and a new value and returns a value of the element type.
   */
  public final static native int VectorInt_doSet(long jarg1, VectorInt jarg1_, int jarg2, int jarg3);
  /**
   * doRemoveRange takes two int positions after the vector, with no element values.
   */
  public final static native void VectorInt_doRemoveRange(long jarg1, VectorInt jarg1_, int jarg2, int jarg3);
  /**
   * Unlike the calls above, delete_VectorInt takes only the address and no Java object; after it
   * the address must not be passed to any VectorInt call again.
   */
  public final static native void delete_VectorInt(long jarg1);
  /**
   * VectorString has the same fifteen calls as VectorInt; element arguments and results cross as
   * Java String values rather than addresses. GlobalVariable and Pretreatment calls such as
   * getFiles and GetTifList take one of these to fill.
   */
  public final static native long new_VectorString__SWIG_0();
  public final static native long new_VectorString__SWIG_1(long jarg1, VectorString jarg1_);
  public final static native long VectorString_capacity(long jarg1, VectorString jarg1_);
  public final static native void VectorString_reserve(long jarg1, VectorString jarg1_, long jarg2);
  public final static native boolean VectorString_isEmpty(long jarg1, VectorString jarg1_);
  public final static native void VectorString_clear(long jarg1, VectorString jarg1_);
  /**
   * Count first, then the String each slot starts with.
   */
  public final static native long new_VectorString__SWIG_2(int jarg1, String jarg2);
  public final static native int VectorString_doSize(long jarg1, VectorString jarg1_);
  public final static native void VectorString_doAdd__SWIG_0(long jarg1, VectorString jarg1_, String jarg2);
  public final static native void VectorString_doAdd__SWIG_1(long jarg1, VectorString jarg1_, int jarg2, String jarg3);
  /**
   * doRemove, doGet and doSet for strings return a Java String directly, not an address.
   */
  public final static native String VectorString_doRemove(long jarg1, VectorString jarg1_, int jarg2);
  public final static native String VectorString_doGet(long jarg1, VectorString jarg1_, int jarg2);
  public final static native String VectorString_doSet(long jarg1, VectorString jarg1_, int jarg2, String jarg3);
  public final static native void VectorString_doRemoveRange(long jarg1, VectorString jarg1_, int jarg2, int jarg3);
  public final static native void delete_VectorString(long jarg1);
  /**
   * VectorByte has the same fifteen calls with Java byte elements, so each value read back lies
   * between -128 and 127. The slicing calls SliceToMultiImage, SliceToOneImage__SWIG_6,
   * DirectSliceMulti, DirectSliceOne__SWIG_0 and the Rbytes and ImageRestore calls take one as
   * their first data argument.
   */
  public final static native long new_VectorByte__SWIG_0();
  public final static native long new_VectorByte__SWIG_1(long jarg1, VectorByte jarg1_);
  public final static native long VectorByte_capacity(long jarg1, VectorByte jarg1_);
  public final static native void VectorByte_reserve(long jarg1, VectorByte jarg1_, long jarg2);
  public final static native boolean VectorByte_isEmpty(long jarg1, VectorByte jarg1_);
  public final static native void VectorByte_clear(long jarg1, VectorByte jarg1_);
  /**
   * Count first, then the byte each slot starts with.
   */
  public final static native long new_VectorByte__SWIG_2(int jarg1, byte jarg2);
  public final static native int VectorByte_doSize(long jarg1, VectorByte jarg1_);
  public final static native void VectorByte_doAdd__SWIG_0(long jarg1, VectorByte jarg1_, byte jarg2);
  public final static native void VectorByte_doAdd__SWIG_1(long jarg1, VectorByte jarg1_, int jarg2, byte jarg3);
  public final static native byte VectorByte_doRemove(long jarg1, VectorByte jarg1_, int jarg2);
  public final static native byte VectorByte_doGet(long jarg1, VectorByte jarg1_, int jarg2);
  public final static native byte VectorByte_doSet(long jarg1, VectorByte jarg1_, int jarg2, byte jarg3);
  public final static native void VectorByte_doRemoveRange(long jarg1, VectorByte jarg1_, int jarg2, int jarg3);
  public final static native void delete_VectorByte(long jarg1);
  /**
   * VectorDouble has the same fifteen calls with double elements; Slice_GetPyramidLevel takes one
   * alongside a path.
   */
  public final static native long new_VectorDouble__SWIG_0();
  public final static native long new_VectorDouble__SWIG_1(long jarg1, VectorDouble jarg1_);
  public final static native long VectorDouble_capacity(long jarg1, VectorDouble jarg1_);
  public final static native void VectorDouble_reserve(long jarg1, VectorDouble jarg1_, long jarg2);
  public final static native boolean VectorDouble_isEmpty(long jarg1, VectorDouble jarg1_);
  public final static native void VectorDouble_clear(long jarg1, VectorDouble jarg1_);
  /**
   * Count first, then the double each slot starts with.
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
   * VectorRasterInfo holds objects, so the calls differ from the value vectors: elements go in as
   * an address plus a RasterInfo object, and doRemove, doGet and doSet return a long address
   * instead of an element. The quary_list and quary_image_list calls of STRtreeIndex take one to
   * fill.
   */
  public final static native long new_VectorRasterInfo__SWIG_0();
  public final static native long new_VectorRasterInfo__SWIG_1(long jarg1, VectorRasterInfo jarg1_);
  public final static native long VectorRasterInfo_capacity(long jarg1, VectorRasterInfo jarg1_);
  public final static native void VectorRasterInfo_reserve(long jarg1, VectorRasterInfo jarg1_, long jarg2);
  public final static native boolean VectorRasterInfo_isEmpty(long jarg1, VectorRasterInfo jarg1_);
  public final static native void VectorRasterInfo_clear(long jarg1, VectorRasterInfo jarg1_);
  /**
   * Count first, then the RasterInfo to fill with, given as address and object so the object stays
   * reachable during the call.
   */
  public final static native long new_VectorRasterInfo__SWIG_2(int jarg1, long jarg2, RasterInfo jarg2_);
  public final static native int VectorRasterInfo_doSize(long jarg1, VectorRasterInfo jarg1_);
  /**
   * Appending passes the element's address and its RasterInfo object; the insert form below puts
   * an int position before them.
   */
  public final static native void VectorRasterInfo_doAdd__SWIG_0(long jarg1, VectorRasterInfo jarg1_, long jarg2, RasterInfo jarg2_);
  public final static native void VectorRasterInfo_doAdd__SWIG_1(long jarg1, VectorRasterInfo jarg1_, int jarg2, long jarg3, RasterInfo jarg3_);
  public final static native long VectorRasterInfo_doRemove(long jarg1, VectorRasterInfo jarg1_, int jarg2);
  /**
   * doGet returns a bare address; turning it back into a RasterInfo object is the caller's job.
   */
  public final static native long VectorRasterInfo_doGet(long jarg1, VectorRasterInfo jarg1_, int jarg2);
  /**
   * doSet takes position, address and object of the new element and returns an address.
   */
  public final static native long VectorRasterInfo_doSet(long jarg1, VectorRasterInfo jarg1_, int jarg2, long jarg3, RasterInfo jarg3_);
  public final static native void VectorRasterInfo_doRemoveRange(long jarg1, VectorRasterInfo jarg1_, int jarg2, int jarg3);
  public final static native void delete_VectorRasterInfo(long jarg1);
  /**
   * VectorDataStatistic has the same calls as VectorRasterInfo with DataStatistic elements; both
   * Pretreatment and STRtreeIndex expose an m_statistic field of this type.
   */
  public final static native long new_VectorDataStatistic__SWIG_0();
  public final static native long new_VectorDataStatistic__SWIG_1(long jarg1, VectorDataStatistic jarg1_);
  public final static native long VectorDataStatistic_capacity(long jarg1, VectorDataStatistic jarg1_);
  public final static native void VectorDataStatistic_reserve(long jarg1, VectorDataStatistic jarg1_, long jarg2);
  public final static native boolean VectorDataStatistic_isEmpty(long jarg1, VectorDataStatistic jarg1_);
  public final static native void VectorDataStatistic_clear(long jarg1, VectorDataStatistic jarg1_);
  /**
   * Count first, then the DataStatistic given as address and object.
   */
  public final static native long new_VectorDataStatistic__SWIG_2(int jarg1, long jarg2, DataStatistic jarg2_);
  public final static native int VectorDataStatistic_doSize(long jarg1, VectorDataStatistic jarg1_);
  public final static native void VectorDataStatistic_doAdd__SWIG_0(long jarg1, VectorDataStatistic jarg1_, long jarg2, DataStatistic jarg2_);
  public final static native void VectorDataStatistic_doAdd__SWIG_1(long jarg1, VectorDataStatistic jarg1_, int jarg2, long jarg3, DataStatistic jarg3_);
  public final static native long VectorDataStatistic_doRemove(long jarg1, VectorDataStatistic jarg1_, int jarg2);
  /**
   * doGet returns a bare address of a DataStatistic element.
   */
  public final static native long VectorDataStatistic_doGet(long jarg1, VectorDataStatistic jarg1_, int jarg2);
  public final static native long VectorDataStatistic_doSet(long jarg1, VectorDataStatistic jarg1_, int jarg2, long jarg3, DataStatistic jarg3_);
  public final static native void VectorDataStatistic_doRemoveRange(long jarg1, VectorDataStatistic jarg1_, int jarg2, int jarg3);
  public final static native void delete_VectorDataStatistic(long jarg1);
  /**
   * VectorSTRtreeIndex has the same calls with STRtreeIndex elements; BtreeIndex_QueryBtree takes
   * one as its last argument.
   */
  public final static native long new_VectorSTRtreeIndex__SWIG_0();
  public final static native long new_VectorSTRtreeIndex__SWIG_1(long jarg1, VectorSTRtreeIndex jarg1_);
  public final static native long VectorSTRtreeIndex_capacity(long jarg1, VectorSTRtreeIndex jarg1_);
  public final static native void VectorSTRtreeIndex_reserve(long jarg1, VectorSTRtreeIndex jarg1_, long jarg2);
  public final static native boolean VectorSTRtreeIndex_isEmpty(long jarg1, VectorSTRtreeIndex jarg1_);
  public final static native void VectorSTRtreeIndex_clear(long jarg1, VectorSTRtreeIndex jarg1_);
  /**
   * Count first, then the STRtreeIndex given as address and object.
   */
  public final static native long new_VectorSTRtreeIndex__SWIG_2(int jarg1, long jarg2, STRtreeIndex jarg2_);
  public final static native int VectorSTRtreeIndex_doSize(long jarg1, VectorSTRtreeIndex jarg1_);
  public final static native void VectorSTRtreeIndex_doAdd__SWIG_0(long jarg1, VectorSTRtreeIndex jarg1_, long jarg2, STRtreeIndex jarg2_);
  public final static native void VectorSTRtreeIndex_doAdd__SWIG_1(long jarg1, VectorSTRtreeIndex jarg1_, int jarg2, long jarg3, STRtreeIndex jarg3_);
  public final static native long VectorSTRtreeIndex_doRemove(long jarg1, VectorSTRtreeIndex jarg1_, int jarg2);
  /**
   * doGet returns a bare address of an STRtreeIndex element.
   */
  public final static native long VectorSTRtreeIndex_doGet(long jarg1, VectorSTRtreeIndex jarg1_, int jarg2);
  public final static native long VectorSTRtreeIndex_doSet(long jarg1, VectorSTRtreeIndex jarg1_, int jarg2, long jarg3, STRtreeIndex jarg3_);
  public final static native void VectorSTRtreeIndex_doRemoveRange(long jarg1, VectorSTRtreeIndex jarg1_, int jarg2, int jarg3);
  public final static native void delete_VectorSTRtreeIndex(long jarg1);
  /**
   * PairDD has three constructors (empty, from a first and a second double, and a copy of an
   * existing pair) plus get and set for each of its two double members, then delete; the other
   * pair types keep this layout with their own member types.
   */
  public final static native long new_PairDD__SWIG_0();
  /**
   * Values are passed first then second, e.g. new_PairDD__SWIG_1(0.5, 2.0) gives first 0.5 and
   * second 2.0.
   */
  public final static native long new_PairDD__SWIG_1(double jarg1, double jarg2);
  /**
   * Copying takes the source pair's address plus its Java object, so the source stays reachable
   * during the copy.
   */
  public final static native long new_PairDD__SWIG_2(long jarg1, PairDD jarg1_);
  public final static native void PairDD_first_set(long jarg1, PairDD jarg1_, double jarg2);
  public final static native double PairDD_first_get(long jarg1, PairDD jarg1_);
  public final static native void PairDD_second_set(long jarg1, PairDD jarg1_, double jarg2);
  public final static native double PairDD_second_get(long jarg1, PairDD jarg1_);
  public final static native void delete_PairDD(long jarg1);
  /**
   * PairBD pairs a boolean with a double; pretreatment_item holds one as its toUniformResolution
   * field.
   */
  public final static native long new_PairBD__SWIG_0();
  public final static native long new_PairBD__SWIG_1(boolean jarg1, double jarg2);
  public final static native long new_PairBD__SWIG_2(long jarg1, PairBD jarg1_);
  public final static native void PairBD_first_set(long jarg1, PairBD jarg1_, boolean jarg2);
  public final static native boolean PairBD_first_get(long jarg1, PairBD jarg1_);
  public final static native void PairBD_second_set(long jarg1, PairBD jarg1_, double jarg2);
  public final static native double PairBD_second_get(long jarg1, PairBD jarg1_);
  public final static native void delete_PairBD(long jarg1);
  /**
   * PairBS pairs a boolean with a String; pretreatment_item holds one as its toCreatethumb field.
   */
  public final static native long new_PairBS__SWIG_0();
  public final static native long new_PairBS__SWIG_1(boolean jarg1, String jarg2);
  public final static native long new_PairBS__SWIG_2(long jarg1, PairBS jarg1_);
  public final static native void PairBS_first_set(long jarg1, PairBS jarg1_, boolean jarg2);
  public final static native boolean PairBS_first_get(long jarg1, PairBS jarg1_);
  public final static native void PairBS_second_set(long jarg1, PairBS jarg1_, String jarg2);
  public final static native String PairBS_second_get(long jarg1, PairBS jarg1_);
  public final static native void delete_PairBS(long jarg1);
  /**
   * PairSItem pairs a String with a pretreatment_item; Pretreatment_ImagePreprocess takes one
   * together with a VectorString.
   */
  public final static native long new_PairSItem__SWIG_0();
  /**
   * The String comes first, then the pretreatment_item as address and object.
   */
  public final static native long new_PairSItem__SWIG_1(String jarg1, long jarg2, pretreatment_item jarg2_);
  public final static native long new_PairSItem__SWIG_2(long jarg1, PairSItem jarg1_);
  public final static native void PairSItem_first_set(long jarg1, PairSItem jarg1_, String jarg2);
  public final static native String PairSItem_first_get(long jarg1, PairSItem jarg1_);
  public final static native void PairSItem_second_set(long jarg1, PairSItem jarg1_, long jarg2, pretreatment_item jarg2_);
  /**
   * second_get returns only the pretreatment_item's address, unlike first_get which returns a
   * String value.
   */
  public final static native long PairSItem_second_get(long jarg1, PairSItem jarg1_);
  public final static native void delete_PairSItem(long jarg1);
  /**
   * PairLSTRtree pairs a plain long value with an STRtreeIndex; BtreeItemlist holds these pairs.
   */
  public final static native long new_PairLSTRtree__SWIG_0();
  /**
   * The first long is a bare value with no Java object beside it, while the STRtreeIndex that
   * follows goes in as address and object.
   */
  public final static native long new_PairLSTRtree__SWIG_1(long jarg1, long jarg2, STRtreeIndex jarg2_);
  public final static native long new_PairLSTRtree__SWIG_2(long jarg1, PairLSTRtree jarg1_);
  /**
   * first_set takes a bare long, so that member is read and written as a number, not as a wrapped
   * object.
   */
  public final static native void PairLSTRtree_first_set(long jarg1, PairLSTRtree jarg1_, long jarg2);
  public final static native long PairLSTRtree_first_get(long jarg1, PairLSTRtree jarg1_);
  public final static native void PairLSTRtree_second_set(long jarg1, PairLSTRtree jarg1_, long jarg2, STRtreeIndex jarg2_);
  /**
   * second_get returns the STRtreeIndex as a bare address.
   */
  public final static native long PairLSTRtree_second_get(long jarg1, PairLSTRtree jarg1_);
  public final static native void delete_PairLSTRtree(long jarg1);
  /**
   * BtreeItemlist is a vector of PairLSTRtree with the same fifteen calls as the other object
   * vectors; BtreeIndex_CreateBtree takes one as its input.
   */
  public final static native long new_BtreeItemlist__SWIG_0();
  public final static native long new_BtreeItemlist__SWIG_1(long jarg1, BtreeItemlist jarg1_);
  public final static native long BtreeItemlist_capacity(long jarg1, BtreeItemlist jarg1_);
  public final static native void BtreeItemlist_reserve(long jarg1, BtreeItemlist jarg1_, long jarg2);
  public final static native boolean BtreeItemlist_isEmpty(long jarg1, BtreeItemlist jarg1_);
  public final static native void BtreeItemlist_clear(long jarg1, BtreeItemlist jarg1_);
  /**
   * Count first, then the PairLSTRtree to fill with, as address and object.
   */
  public final static native long new_BtreeItemlist__SWIG_2(int jarg1, long jarg2, PairLSTRtree jarg2_);
  public final static native int BtreeItemlist_doSize(long jarg1, BtreeItemlist jarg1_);
  public final static native void BtreeItemlist_doAdd__SWIG_0(long jarg1, BtreeItemlist jarg1_, long jarg2, PairLSTRtree jarg2_);
  public final static native void BtreeItemlist_doAdd__SWIG_1(long jarg1, BtreeItemlist jarg1_, int jarg2, long jarg3, PairLSTRtree jarg3_);
  public final static native long BtreeItemlist_doRemove(long jarg1, BtreeItemlist jarg1_, int jarg2);
  /**
   * doGet returns a pair's bare address.
   */
  public final static native long BtreeItemlist_doGet(long jarg1, BtreeItemlist jarg1_, int jarg2);
  public final static native long BtreeItemlist_doSet(long jarg1, BtreeItemlist jarg1_, int jarg2, long jarg3, PairLSTRtree jarg3_);
  public final static native void BtreeItemlist_doRemoveRange(long jarg1, BtreeItemlist jarg1_, int jarg2, int jarg3);
  public final static native void delete_BtreeItemlist(long jarg1);
  /**
   * These calls give Java a single native int cell: new_intp allocates one, copy_intp allocates
   * one holding the given value, intp_assign writes, intp_value reads and delete_intp releases.
   * None takes a Java object, so the long is the only handle to the cell.
   */
  public final static native long new_intp();
  /**
   * copy_intp(5) returns the address of a cell whose intp_value is then 5 until intp_assign
   * changes it.
   */
  public final static native long copy_intp(int jarg1);
  public final static native void delete_intp(long jarg1);
  public final static native void intp_assign(long jarg1, int jarg2);
  public final static native int intp_value(long jarg1);
  /**
   * The same five calls for a single native double cell.
   */
  public final static native long new_doublep();
  public final static native long copy_doublep(double jarg1);
  public final static native void delete_doublep(long jarg1);
  public final static native void doublep_assign(long jarg1, double jarg2);
  public final static native double doublep_value(long jarg1);
  /**
   * BtreeIndex has a no-argument constructor, delete, and two operations: building from a
   * BtreeItemlist and querying into a VectorSTRtreeIndex.
   */
  public final static native long new_BtreeIndex();
  public final static native void delete_BtreeIndex(long jarg1);
  /**
   * CreateBtree reports its outcome only as a boolean, so a caller learns nothing more about a
   * failed build from this call.
   */
  public final static native boolean BtreeIndex_CreateBtree(long jarg1, BtreeIndex jarg1_, long jarg2, BtreeItemlist jarg2_);
  /**
   * The two arguments between the index and the output vector are bare longs with no Java objects
   * beside them, so nothing here keeps any Java owner of those addresses reachable during the
   * query.
   */
  public final static native void BtreeIndex_QueryBtree(long jarg1, BtreeIndex jarg1_, long jarg2, long jarg3, long jarg4, VectorSTRtreeIndex jarg4_);
  /**
   * Slice_opeartion has four int fields (Coor, Compre, Form, Resamp), each with a set and get,
   * plus a no-argument constructor and delete; the String-returning SliceToOneImage variants and
   * Slice_Slice_opeartion_Initialization take one.
   */
  public final static native void Slice_opeartion_Coor_set(long jarg1, Slice_opeartion jarg1_, int jarg2);
  public final static native int Slice_opeartion_Coor_get(long jarg1, Slice_opeartion jarg1_);
  public final static native void Slice_opeartion_Compre_set(long jarg1, Slice_opeartion jarg1_, int jarg2);
  public final static native int Slice_opeartion_Compre_get(long jarg1, Slice_opeartion jarg1_);
  public final static native void Slice_opeartion_Form_set(long jarg1, Slice_opeartion jarg1_, int jarg2);
  public final static native int Slice_opeartion_Form_get(long jarg1, Slice_opeartion jarg1_);
  public final static native void Slice_opeartion_Resamp_set(long jarg1, Slice_opeartion jarg1_, int jarg2);
  public final static native int Slice_opeartion_Resamp_get(long jarg1, Slice_opeartion jarg1_);
  public final static native long new_Slice_opeartion();
  public final static native void delete_Slice_opeartion(long jarg1);
  /**
   * DataStatistic has four double fields (maxValue, minValue, meanValue, devValue) with set and
   * get, and isInit, which returns a boolean and takes only the object.
   */
  public final static native void DataStatistic_maxValue_set(long jarg1, DataStatistic jarg1_, double jarg2);
  public final static native double DataStatistic_maxValue_get(long jarg1, DataStatistic jarg1_);
  public final static native void DataStatistic_minValue_set(long jarg1, DataStatistic jarg1_, double jarg2);
  public final static native double DataStatistic_minValue_get(long jarg1, DataStatistic jarg1_);
  public final static native void DataStatistic_meanValue_set(long jarg1, DataStatistic jarg1_, double jarg2);
  public final static native double DataStatistic_meanValue_get(long jarg1, DataStatistic jarg1_);
  public final static native void DataStatistic_devValue_set(long jarg1, DataStatistic jarg1_, double jarg2);
  public final static native double DataStatistic_devValue_get(long jarg1, DataStatistic jarg1_);
  /**
   * isInit is a separate native query, not one of the four fields.
   */
  public final static native boolean DataStatistic_isInit(long jarg1, DataStatistic jarg1_);
  public final static native long new_DataStatistic();
  public final static native void delete_DataStatistic(long jarg1);
  /**
   * DataRange has four double fields, xmin, xmax, ymin and ymax, each with a set and get; slicing,
   * projection and pointTowkt calls take one.
   */
  public final static native void DataRange_xmin_set(long jarg1, DataRange jarg1_, double jarg2);
  public final static native double DataRange_xmin_get(long jarg1, DataRange jarg1_);
  public final static native void DataRange_xmax_set(long jarg1, DataRange jarg1_, double jarg2);
  public final static native double DataRange_xmax_get(long jarg1, DataRange jarg1_);
  public final static native void DataRange_ymin_set(long jarg1, DataRange jarg1_, double jarg2);
  public final static native double DataRange_ymin_get(long jarg1, DataRange jarg1_);
  public final static native void DataRange_ymax_set(long jarg1, DataRange jarg1_, double jarg2);
  public final static native double DataRange_ymax_get(long jarg1, DataRange jarg1_);
  /**
   * init sets values from four doubles in a single native call instead of four setter calls.
   */
  public final static native void DataRange_init(long jarg1, DataRange jarg1_, double jarg2, double jarg3, double jarg4, double jarg5);
  public final static native long new_DataRange();
  public final static native void delete_DataRange(long jarg1);
  /**
   * ConnPGpara has seven String fields (user, passage, host, port, dbname, schemas, table), each
   * with a set and get; port is held as a String, not an int.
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
   * Tilepara has six double fields (xmin, ymin, xmax, ymax, OriginX, OriginY) and four int fields
   * (height, width, epsg, format), each with a set and get.
   */
  public final static native void Tilepara_xmin_set(long jarg1, Tilepara jarg1_, double jarg2);
  public final static native double Tilepara_xmin_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_ymin_set(long jarg1, Tilepara jarg1_, double jarg2);
  public final static native double Tilepara_ymin_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_xmax_set(long jarg1, Tilepara jarg1_, double jarg2);
  public final static native double Tilepara_xmax_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_ymax_set(long jarg1, Tilepara jarg1_, double jarg2);
  public final static native double Tilepara_ymax_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_OriginX_set(long jarg1, Tilepara jarg1_, double jarg2);
  public final static native double Tilepara_OriginX_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_OriginY_set(long jarg1, Tilepara jarg1_, double jarg2);
  public final static native double Tilepara_OriginY_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_height_set(long jarg1, Tilepara jarg1_, int jarg2);
  public final static native int Tilepara_height_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_width_set(long jarg1, Tilepara jarg1_, int jarg2);
  public final static native int Tilepara_width_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_epsg_set(long jarg1, Tilepara jarg1_, int jarg2);
  public final static native int Tilepara_epsg_get(long jarg1, Tilepara jarg1_);
  public final static native void Tilepara_format_set(long jarg1, Tilepara jarg1_, int jarg2);
  public final static native int Tilepara_format_get(long jarg1, Tilepara jarg1_);
  public final static native long new_Tilepara();
  public final static native void delete_Tilepara(long jarg1);
  /**
   * DEMOptions has an int mode, a double hillAlpha, the String fields z, s, az, alt, p and
   * color_text_file, and the boolean flags combined, multidirectional, igor, trigonometric,
   * zero_for_flat, alpha, exact_color_entry and nearest_color_entry, each with a set and get.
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
   * HyperSpectral has four int fields (red, green, blue, nearinfrared), each with a set and get.
   */
  public final static native void HyperSpectral_red_set(long jarg1, HyperSpectral jarg1_, int jarg2);
  public final static native int HyperSpectral_red_get(long jarg1, HyperSpectral jarg1_);
  public final static native void HyperSpectral_green_set(long jarg1, HyperSpectral jarg1_, int jarg2);
  public final static native int HyperSpectral_green_get(long jarg1, HyperSpectral jarg1_);
  public final static native void HyperSpectral_blue_set(long jarg1, HyperSpectral jarg1_, int jarg2);
  public final static native int HyperSpectral_blue_get(long jarg1, HyperSpectral jarg1_);
  public final static native void HyperSpectral_nearinfrared_set(long jarg1, HyperSpectral jarg1_, int jarg2);
  public final static native int HyperSpectral_nearinfrared_get(long jarg1, HyperSpectral jarg1_);
  public final static native long new_HyperSpectral();
  public final static native void delete_HyperSpectral(long jarg1);
  /**
   * MultiSpectral exposes only a constructor and delete here, with no field access.
   */
  public final static native long new_MultiSpectral();
  public final static native void delete_MultiSpectral(long jarg1);
  /**
   * DataStretch has an int m_type and the double fields percent_clip_min, percent_clip_max and
   * SD_multiple, each with a set and get.
   */
  public final static native void DataStretch_m_type_set(long jarg1, DataStretch jarg1_, int jarg2);
  public final static native int DataStretch_m_type_get(long jarg1, DataStretch jarg1_);
  public final static native void DataStretch_percent_clip_min_set(long jarg1, DataStretch jarg1_, double jarg2);
  public final static native double DataStretch_percent_clip_min_get(long jarg1, DataStretch jarg1_);
  public final static native void DataStretch_percent_clip_max_set(long jarg1, DataStretch jarg1_, double jarg2);
  public final static native double DataStretch_percent_clip_max_get(long jarg1, DataStretch jarg1_);
  public final static native void DataStretch_SD_multiple_set(long jarg1, DataStretch jarg1_, double jarg2);
  public final static native double DataStretch_SD_multiple_get(long jarg1, DataStretch jarg1_);
  /**
   * Two calls switch the statistic source and two more report it, each as its own native call;
   * none takes an argument beyond the object.
   */
  public final static native void DataStretch_useStatisticFromTile(long jarg1, DataStretch jarg1_);
  public final static native void DataStretch_useStatisticFromDataset(long jarg1, DataStretch jarg1_);
  public final static native boolean DataStretch_isUseStatisticFromTile(long jarg1, DataStretch jarg1_);
  public final static native boolean DataStretch_isUseStatisticFromDataset(long jarg1, DataStretch jarg1_);
  public final static native long new_DataStretch();
  public final static native void delete_DataStretch(long jarg1);
  /**
   * Slice_DataType has six boolean flags (demData, multispectralData, hyperspectralData,
   * processing_reprojection, addalpha, ndvi) and four object fields (dataStretch, multis, dem,
   * hypers).
   */
  public final static native void Slice_DataType_demData_set(long jarg1, Slice_DataType jarg1_, boolean jarg2);
  public final static native boolean Slice_DataType_demData_get(long jarg1, Slice_DataType jarg1_);
  public final static native void Slice_DataType_multispectralData_set(long jarg1, Slice_DataType jarg1_, boolean jarg2);
  public final static native boolean Slice_DataType_multispectralData_get(long jarg1, Slice_DataType jarg1_);
  public final static native void Slice_DataType_hyperspectralData_set(long jarg1, Slice_DataType jarg1_, boolean jarg2);
  public final static native boolean Slice_DataType_hyperspectralData_get(long jarg1, Slice_DataType jarg1_);
  public final static native void Slice_DataType_processing_reprojection_set(long jarg1, Slice_DataType jarg1_, boolean jarg2);
  public final static native boolean Slice_DataType_processing_reprojection_get(long jarg1, Slice_DataType jarg1_);
  public final static native void Slice_DataType_addalpha_set(long jarg1, Slice_DataType jarg1_, boolean jarg2);
  public final static native boolean Slice_DataType_addalpha_get(long jarg1, Slice_DataType jarg1_);
  public final static native void Slice_DataType_ndvi_set(long jarg1, Slice_DataType jarg1_, boolean jarg2);
  public final static native boolean Slice_DataType_ndvi_get(long jarg1, Slice_DataType jarg1_);
  /**
   * Object fields are set from an address plus Java object, which keeps the source reachable
   * during the call, and read back only as a bare address.
   */
  public final static native void Slice_DataType_dataStretch_set(long jarg1, Slice_DataType jarg1_, long jarg2, DataStretch jarg2_);
  public final static native long Slice_DataType_dataStretch_get(long jarg1, Slice_DataType jarg1_);
  public final static native void Slice_DataType_multis_set(long jarg1, Slice_DataType jarg1_, long jarg2, MultiSpectral jarg2_);
  public final static native long Slice_DataType_multis_get(long jarg1, Slice_DataType jarg1_);
  public final static native void Slice_DataType_dem_set(long jarg1, Slice_DataType jarg1_, long jarg2, DEMOptions jarg2_);
  public final static native long Slice_DataType_dem_get(long jarg1, Slice_DataType jarg1_);
  public final static native void Slice_DataType_hypers_set(long jarg1, Slice_DataType jarg1_, long jarg2, HyperSpectral jarg2_);
  public final static native long Slice_DataType_hypers_get(long jarg1, Slice_DataType jarg1_);
  public final static native long new_Slice_DataType();
  public final static native void delete_Slice_DataType(long jarg1);
  /**
   * pretreatment_item has a boolean toBlockstorage, an int toSaveType and two pair fields,
   * toUniformResolution (PairBD) and toCreatethumb (PairBS).
   */
  public final static native void pretreatment_item_toBlockstorage_set(long jarg1, pretreatment_item jarg1_, boolean jarg2);
  public final static native boolean pretreatment_item_toBlockstorage_get(long jarg1, pretreatment_item jarg1_);
  public final static native void pretreatment_item_toSaveType_set(long jarg1, pretreatment_item jarg1_, int jarg2);
  public final static native int pretreatment_item_toSaveType_get(long jarg1, pretreatment_item jarg1_);
  /**
   * Pair fields are set from address plus object and read back as a bare address, like the object
   * fields of Slice_DataType.
   */
  public final static native void pretreatment_item_toUniformResolution_set(long jarg1, pretreatment_item jarg1_, long jarg2, PairBD jarg2_);
  public final static native long pretreatment_item_toUniformResolution_get(long jarg1, pretreatment_item jarg1_);
  public final static native void pretreatment_item_toCreatethumb_set(long jarg1, pretreatment_item jarg1_, long jarg2, PairBS jarg2_);
  public final static native long pretreatment_item_toCreatethumb_get(long jarg1, pretreatment_item jarg1_);
  public final static native long new_pretreatment_item();
  public final static native void delete_pretreatment_item(long jarg1);
  /**
   * GlobalVariable can be constructed and deleted, yet none of the GlobalVariable calls below take
   * a GlobalVariable address, so each runs without an instance.
   */
  public final static native long new_GlobalVariable();
  public final static native void delete_GlobalVariable(long jarg1);
  /**
   * The first three SliceToOneImage forms return a byte array and share a leading sequence: four
   * doubles, two ints, an STRtreeIndex, four ints, a Slice_DataType and a boolean. __SWIG_0 adds a
   * VectorInt and a BigInteger, __SWIG_1 only the VectorInt, and __SWIG_2 neither.
   */
  public final static native byte[] GlobalVariable_SliceToOneImage__SWIG_0(double jarg1, double jarg2, double jarg3, double jarg4, int jarg5, int jarg6, long jarg7, STRtreeIndex jarg7_, int jarg8, int jarg9, int jarg10, int jarg11, long jarg12, Slice_DataType jarg12_, boolean jarg13, long jarg14, VectorInt jarg14_, BigInteger jarg15);
  public final static native byte[] GlobalVariable_SliceToOneImage__SWIG_1(double jarg1, double jarg2, double jarg3, double jarg4, int jarg5, int jarg6, long jarg7, STRtreeIndex jarg7_, int jarg8, int jarg9, int jarg10, int jarg11, long jarg12, Slice_DataType jarg12_, boolean jarg13, long jarg14, VectorInt jarg14_);
  public final static native byte[] GlobalVariable_SliceToOneImage__SWIG_2(double jarg1, double jarg2, double jarg3, double jarg4, int jarg5, int jarg6, long jarg7, STRtreeIndex jarg7_, int jarg8, int jarg9, int jarg10, int jarg11, long jarg12, Slice_DataType jarg12_, boolean jarg13);
  /**
   * __SWIG_3 to __SWIG_5 return a String and take a Slice_opeartion in place of the four ints;
   * they drop the trailing VectorInt and BigInteger in the same order.
   */
  public final static native String GlobalVariable_SliceToOneImage__SWIG_3(double jarg1, double jarg2, double jarg3, double jarg4, int jarg5, int jarg6, long jarg7, STRtreeIndex jarg7_, long jarg8, Slice_opeartion jarg8_, long jarg9, Slice_DataType jarg9_, boolean jarg10, long jarg11, VectorInt jarg11_, BigInteger jarg12);
  public final static native String GlobalVariable_SliceToOneImage__SWIG_4(double jarg1, double jarg2, double jarg3, double jarg4, int jarg5, int jarg6, long jarg7, STRtreeIndex jarg7_, long jarg8, Slice_opeartion jarg8_, long jarg9, Slice_DataType jarg9_, boolean jarg10, long jarg11, VectorInt jarg11_);
  public final static native String GlobalVariable_SliceToOneImage__SWIG_5(double jarg1, double jarg2, double jarg3, double jarg4, int jarg5, int jarg6, long jarg7, STRtreeIndex jarg7_, long jarg8, Slice_opeartion jarg8_, long jarg9, Slice_DataType jarg9_, boolean jarg10);
  /**
   * SliceToMultiImage and the VectorByte form of SliceToOneImage return only a boolean and take
   * the output VectorByte first and a DataRange instead of four doubles. Where
   * SliceToOneImage__SWIG_6 takes two ints after the DataRange, SliceToMultiImage takes a double
   * and an int.
   */
  public final static native boolean GlobalVariable_SliceToMultiImage(long jarg1, VectorByte jarg1_, long jarg2, DataRange jarg2_, double jarg3, int jarg4, long jarg5, STRtreeIndex jarg5_, int jarg6, int jarg7, int jarg8, int jarg9, long jarg10, Slice_DataType jarg10_, boolean jarg11);
  public final static native boolean GlobalVariable_SliceToOneImage__SWIG_6(long jarg1, VectorByte jarg1_, long jarg2, DataRange jarg2_, int jarg3, int jarg4, long jarg5, STRtreeIndex jarg5_, int jarg6, int jarg7, int jarg8, int jarg9, long jarg10, Slice_DataType jarg10_, boolean jarg11);
  /**
   * CreateIndex takes a VectorString, a String, a boolean and an int and returns an int.
   */
  public final static native int GlobalVariable_CreateIndex(long jarg1, VectorString jarg1_, String jarg2, boolean jarg3, int jarg4);
  /**
   * The two CreateThumbnail forms differ only by the last String, which the second leaves out.
   */
  public final static native void GlobalVariable_CreateThumbnail__SWIG_0(long jarg1, VectorString jarg1_, String jarg2, String jarg3, String jarg4);
  public final static native void GlobalVariable_CreateThumbnail__SWIG_1(long jarg1, VectorString jarg1_, String jarg2, String jarg3);
  /**
   * CreateShp takes four doubles and two Strings and returns nothing, so outcome is not reported
   * through this call.
   */
  public final static native void GlobalVariable_CreateShp(double jarg1, double jarg2, double jarg3, double jarg4, String jarg5, String jarg6);
  /**
   * Both memory queries take no arguments and return a double.
   */
  public final static native double GlobalVariable_GetAvailKBMEMsize();
  public final static native double GlobalVariable_GetAvailMEMsize();
  public final static native boolean GlobalVariable_Createdirectory(String jarg1);
  /**
   * getFiles takes a String, then the VectorString to fill, then a second String.
   */
  public final static native void GlobalVariable_getFiles(String jarg1, long jarg2, VectorString jarg2_, String jarg3);
  /**
   * pathjoin comes in a two-part and a three-part form, each returning the joined String.
   */
  public final static native String GlobalVariable_pathjoin__SWIG_0(String jarg1, String jarg2);
  public final static native String GlobalVariable_pathjoin__SWIG_1(String jarg1, String jarg2, String jarg3);
  public final static native String GlobalVariable_Updatefilename(String jarg1);
  public final static native String GlobalVariable_ChangeExtension(String jarg1, String jarg2);
  /**
   * The three SliceRegister forms take two, one and no Strings.
   */
  public final static native void GlobalVariable_SliceRegister__SWIG_0(String jarg1, String jarg2);
  public final static native void GlobalVariable_SliceRegister__SWIG_1(String jarg1);
  public final static native void GlobalVariable_SliceRegister__SWIG_2();
  /**
   * GetImageInfo takes only a path and returns a bare address; no Java object of the result's type
   * appears in its signature.
   */
  public final static native long GlobalVariable_GetImageInfo(String jarg1);
  /**
   * Takes a name and a bare long and returns a long, with no Java object on either side.
   */
  public final static native long GlobalVariable_VSIGetMemFileBuffer_DeleteMemFile(String jarg1, long jarg2);
  /**
   * addGDALConfig passes a pair of Strings to the native side; it belongs to GDAL configuration by
   * name only, as nothing else here shows its use.
   */
  public final static native void GlobalVariable_addGDALConfig(String jarg1, String jarg2);
  public final static native boolean GlobalVariable_verifyLock();
  public final static native String GlobalVariable_getVersion();
  /**
   * Takes and returns a bare long, with no Java object on either side.
   */
  public final static native long GlobalVariable_CreateWarpVrtDstIfNeed(long jarg1);
  /**
   * Pretreatment has a no-argument constructor and delete; GetOutputDriverForRaster takes no
   * Pretreatment address, while the other operations below take the object first.
   */
  public final static native long new_Pretreatment();
  public final static native void delete_Pretreatment(long jarg1);
  public final static native String Pretreatment_GetOutputDriverForRaster(String jarg1);
  /**
   * ExtentsProjTrans takes a DataRange as address and object, then an int and two Strings, and
   * returns a double.
   */
  public final static native double Pretreatment_ExtentsProjTrans(long jarg1, Pretreatment jarg1_, long jarg2, DataRange jarg2_, int jarg3, String jarg4, String jarg5);
  public final static native String Pretreatment_GetCoordinateSystem(long jarg1, Pretreatment jarg1_, String jarg2);
  public final static native int Pretreatment_Getnfiles(long jarg1, Pretreatment jarg1_, String jarg2, String jarg3);
  public final static native boolean Pretreatment_CreatetJpgthumb(long jarg1, Pretreatment jarg1_, String jarg2);
  /**
   * Tiff_Jpg and Tiff_Png each come in two forms, with and without a trailing boolean.
   */
  public final static native boolean Pretreatment_Tiff_Jpg__SWIG_0(long jarg1, Pretreatment jarg1_, String jarg2, boolean jarg3);
  public final static native boolean Pretreatment_Tiff_Jpg__SWIG_1(long jarg1, Pretreatment jarg1_, String jarg2);
  public final static native boolean Pretreatment_Tiff_Png__SWIG_0(long jarg1, Pretreatment jarg1_, String jarg2, boolean jarg3);
  public final static native boolean Pretreatment_Tiff_Png__SWIG_1(long jarg1, Pretreatment jarg1_, String jarg2);
  /**
   * The three TransToJpgorPng forms drop the trailing String first and then one of the two
   * booleans.
   */
  public final static native boolean Pretreatment_TransToJpgorPng__SWIG_0(long jarg1, Pretreatment jarg1_, String jarg2, String jarg3, boolean jarg4, boolean jarg5, String jarg6);
  public final static native boolean Pretreatment_TransToJpgorPng__SWIG_1(long jarg1, Pretreatment jarg1_, String jarg2, String jarg3, boolean jarg4, boolean jarg5);
  public final static native boolean Pretreatment_TransToJpgorPng__SWIG_2(long jarg1, Pretreatment jarg1_, String jarg2, String jarg3, boolean jarg4);
  public final static native boolean Pretreatment_ChangeStorageType(long jarg1, Pretreatment jarg1_, String jarg2, String jarg3, int jarg4);
  /**
   * MEM_JPG, MEM_PNG, MemTransToJPGorPNG and MEM_GeoTIFF take a String and a bare long;
   * MEM_GeoTIFF adds an int.
   */
  public final static native boolean Pretreatment_MEM_JPG(long jarg1, Pretreatment jarg1_, String jarg2, long jarg3);
  public final static native boolean Pretreatment_MEM_PNG(long jarg1, Pretreatment jarg1_, String jarg2, long jarg3);
  public final static native boolean Pretreatment_MemTransToJPGorPNG(long jarg1, Pretreatment jarg1_, String jarg2, long jarg3);
  public final static native boolean Pretreatment_MEM_GeoTIFF(long jarg1, Pretreatment jarg1_, String jarg2, long jarg3, int jarg4);
  /**
   * setColorForImage takes a bare long and a String and returns an int, not a boolean.
   */
  public final static native int Pretreatment_setColorForImage(long jarg1, Pretreatment jarg1_, long jarg2, String jarg3);
  /**
   * GetTifList takes a String and the VectorString to fill, and returns a boolean.
   */
  public final static native boolean Pretreatment_GetTifList(long jarg1, Pretreatment jarg1_, String jarg2, long jarg3, VectorString jarg3_);
  public final static native boolean Pretreatment_Createpyramid(long jarg1, Pretreatment jarg1_, String jarg2);
  public final static native boolean Pretreatment_deletePyramid(long jarg1, Pretreatment jarg1_, String jarg2);
  public final static native boolean Pretreatment_ColTranstoBlock(long jarg1, Pretreatment jarg1_, String jarg2, String jarg3);
  /**
   * The two UniformResolution forms differ only by the trailing double, which the second leaves
   * out.
   */
  public final static native boolean Pretreatment_UniformResolution__SWIG_0(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, String jarg3, int jarg4, double jarg5);
  public final static native boolean Pretreatment_UniformResolution__SWIG_1(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, String jarg3, int jarg4);
  /**
   * ImagePreprocess takes a VectorString and a PairSItem, each as address and object.
   */
  public final static native boolean Pretreatment_ImagePreprocess(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, long jarg3, PairSItem jarg3_);
  public final static native boolean Pretreatment_TranslatetoUTM(long jarg1, Pretreatment jarg1_, String jarg2, double jarg3);
  /**
   * GetUTM takes an int and a boolean and returns a bare address; GetUTMRange takes two bare longs
   * and returns one.
   */
  public final static native long Pretreatment_GetUTM(long jarg1, Pretreatment jarg1_, int jarg2, boolean jarg3);
  public final static native long Pretreatment_GetUTMRange(long jarg1, Pretreatment jarg1_, long jarg2, long jarg3);
  /**
   * The three alpha-band calls work only on bare longs; GetAlphaBand also takes three ints and
   * returns nothing.
   */
  public final static native boolean Pretreatment_AddAlphaBand(long jarg1, Pretreatment jarg1_, long jarg2);
  public final static native long Pretreatment_GetAlphaBandData(long jarg1, Pretreatment jarg1_, long jarg2);
  public final static native void Pretreatment_GetAlphaBand(long jarg1, Pretreatment jarg1_, long jarg2, int jarg3, int jarg4, int jarg5, long jarg6);
  /**
   * GetAllRange takes a VectorString as address and object followed by three bare longs, and
   * returns a long.
   */
  public final static native long Pretreatment_GetAllRange(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, long jarg3, long jarg4, long jarg5);
  /**
   * m_outbandmap is set and read as a bare long with no Java object, unlike m_statistic and
   * m_stretch below.
   */
  public final static native void Pretreatment_m_outbandmap_set(long jarg1, Pretreatment jarg1_, long jarg2);
  public final static native long Pretreatment_m_outbandmap_get(long jarg1, Pretreatment jarg1_);
  public final static native void Pretreatment_m_addalpha_set(long jarg1, Pretreatment jarg1_, boolean jarg2);
  public final static native boolean Pretreatment_m_addalpha_get(long jarg1, Pretreatment jarg1_);
  /**
   * m_statistic and m_stretch are set from address plus object and read back as bare addresses.
   */
  public final static native void Pretreatment_m_statistic_set(long jarg1, Pretreatment jarg1_, long jarg2, VectorDataStatistic jarg2_);
  public final static native long Pretreatment_m_statistic_get(long jarg1, Pretreatment jarg1_);
  public final static native void Pretreatment_m_stretch_set(long jarg1, Pretreatment jarg1_, long jarg2, DataStretch jarg2_);
  public final static native long Pretreatment_m_stretch_get(long jarg1, Pretreatment jarg1_);
  /**
   * The seven ImageSplicing calls share one signature (VectorString, String, int) and differ only
   * by the pixel type in their names, so the caller picks the variant.
   */
  public final static native boolean Pretreatment_ImageSplicing_unsignedChar(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, String jarg3, int jarg4);
  public final static native boolean Pretreatment_ImageSplicing_unsignedShort(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, String jarg3, int jarg4);
  public final static native boolean Pretreatment_ImageSplicing_short(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, String jarg3, int jarg4);
  public final static native boolean Pretreatment_ImageSplicing_unsignedInt(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, String jarg3, int jarg4);
  public final static native boolean Pretreatment_ImageSplicing_int(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, String jarg3, int jarg4);
  public final static native boolean Pretreatment_ImageSplicing_float(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, String jarg3, int jarg4);
  public final static native boolean Pretreatment_ImageSplicing_double(long jarg1, Pretreatment jarg1_, long jarg2, VectorString jarg2_, String jarg3, int jarg4);
  /**
   * The int and double forms take Java arrays directly: two arrays, each followed by three ints
   * and a double, then two final ints. Array lengths travel with the array objects rather than as
   * separate arguments.
   */
  public final static native void Pretreatment_WriteArrayToOther_int(long jarg1, Pretreatment jarg1_, int[] jarg2, int jarg3, int jarg4, int jarg5, double jarg6, int[] jarg7, int jarg8, int jarg9, int jarg10, double jarg11, int jarg12, int jarg13);
  public final static native void Pretreatment_WriteArrayToOther_double(long jarg1, Pretreatment jarg1_, double[] jarg2, int jarg3, int jarg4, int jarg5, double jarg6, double[] jarg7, int jarg8, int jarg9, int jarg10, double jarg11, int jarg12, int jarg13);
  /**
   * STRtreeIndex has a no-argument constructor and delete, build, restore and update calls,
   * several query forms, and the m_ fields below.
   */
  public final static native long new_STRtreeIndex();
  public final static native void delete_STRtreeIndex(long jarg1);
  /**
   * CreateSTRtree takes a VectorString, a String, a boolean and an int, like
   * GlobalVariable_CreateIndex, but returns a boolean rather than an int.
   */
  public final static native boolean STRtreeIndex_CreateSTRtree(long jarg1, STRtreeIndex jarg1_, long jarg2, VectorString jarg2_, String jarg3, boolean jarg4, int jarg5);
  /**
   * RestoreSTRtree takes a single String and reports its outcome as a boolean.
   */
  public final static native boolean STRtreeIndex_RestoreSTRtree(long jarg1, STRtreeIndex jarg1_, String jarg2);
  /**
   * UpdateSTRtree takes two VectorStrings and returns a bare long.
   */
  public final static native long STRtreeIndex_UpdateSTRtree(long jarg1, STRtreeIndex jarg1_, long jarg2, VectorString jarg2_, long jarg3, VectorString jarg3_);
  /**
   * quary_list has six forms: four doubles or five ints into a VectorString; a bare long into a
   * VectorString or a VectorRasterInfo; and a bare long plus a double into a VectorRasterInfo,
   * with or without a trailing BigInteger.
   */
  public final static native void STRtreeIndex_quary_list__SWIG_0(long jarg1, STRtreeIndex jarg1_, double jarg2, double jarg3, double jarg4, double jarg5, long jarg6, VectorString jarg6_);
  public final static native void STRtreeIndex_quary_list__SWIG_1(long jarg1, STRtreeIndex jarg1_, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, long jarg7, VectorString jarg7_);
  public final static native void STRtreeIndex_quary_list__SWIG_2(long jarg1, STRtreeIndex jarg1_, long jarg2, long jarg3, VectorString jarg3_);
  public final static native void STRtreeIndex_quary_list__SWIG_3(long jarg1, STRtreeIndex jarg1_, long jarg2, long jarg3, VectorRasterInfo jarg3_);
  /**
   * quary_image_list has the same signature as the VectorRasterInfo form of quary_list.
   */
  public final static native void STRtreeIndex_quary_image_list(long jarg1, STRtreeIndex jarg1_, long jarg2, long jarg3, VectorRasterInfo jarg3_);
  public final static native void STRtreeIndex_quary_list__SWIG_4(long jarg1, STRtreeIndex jarg1_, long jarg2, double jarg3, long jarg4, VectorRasterInfo jarg4_, BigInteger jarg5);
  public final static native void STRtreeIndex_quary_list__SWIG_5(long jarg1, STRtreeIndex jarg1_, long jarg2, double jarg3, long jarg4, VectorRasterInfo jarg4_);
  /**
   * getTileInfo takes no STRtreeIndex address, only five ints, and returns a bare address.
   */
  public final static native long STRtreeIndex_getTileInfo(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5);
  /**
   * The two ReadJson calls take a pair of Strings each and return a boolean.
   */
  public final static native boolean STRtreeIndex_ReadJsonCreateShapefile(long jarg1, STRtreeIndex jarg1_, String jarg2, String jarg3);
  public final static native boolean STRtreeIndex_ReadJsonCreateRasterfile(long jarg1, STRtreeIndex jarg1_, String jarg2, String jarg3);
  public final static native boolean STRtreeIndex_SetThumbnail(long jarg1, STRtreeIndex jarg1_, String jarg2);
  /**
   * getLevelFromRes maps a double to an int.
   */
  public final static native int STRtreeIndex_getLevelFromRes(long jarg1, STRtreeIndex jarg1_, double jarg2);
  /**
   * The m_ fields: m_statistic, m_dataRange and m_thumbnailInfo are set from address plus object
   * and read as bare addresses, while the rest are Strings, booleans, ints or doubles.
   */
  public final static native void STRtreeIndex_m_statistic_set(long jarg1, STRtreeIndex jarg1_, long jarg2, VectorDataStatistic jarg2_);
  public final static native long STRtreeIndex_m_statistic_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_dataRange_set(long jarg1, STRtreeIndex jarg1_, long jarg2, DataRange jarg2_);
  public final static native long STRtreeIndex_m_dataRange_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_bandcount_set(long jarg1, STRtreeIndex jarg1_, int jarg2);
  public final static native int STRtreeIndex_m_bandcount_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_thumbnailInfo_set(long jarg1, STRtreeIndex jarg1_, long jarg2, RasterInfo jarg2_);
  public final static native long STRtreeIndex_m_thumbnailInfo_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_dataclassify_set(long jarg1, STRtreeIndex jarg1_, String jarg2);
  public final static native String STRtreeIndex_m_dataclassify_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_jsonfile_set(long jarg1, STRtreeIndex jarg1_, String jarg2);
  public final static native String STRtreeIndex_m_jsonfile_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_index_coorwkt_set(long jarg1, STRtreeIndex jarg1_, String jarg2);
  public final static native String STRtreeIndex_m_index_coorwkt_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_index_is_image_coor_set(long jarg1, STRtreeIndex jarg1_, boolean jarg2);
  public final static native boolean STRtreeIndex_m_index_is_image_coor_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_quickIndex_set(long jarg1, STRtreeIndex jarg1_, boolean jarg2);
  public final static native boolean STRtreeIndex_m_quickIndex_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_nodata_set(long jarg1, STRtreeIndex jarg1_, double jarg2);
  public final static native double STRtreeIndex_m_nodata_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_overwrite_nodata_set(long jarg1, STRtreeIndex jarg1_, boolean jarg2);
  public final static native boolean STRtreeIndex_m_overwrite_nodata_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_dem_upresample_set(long jarg1, STRtreeIndex jarg1_, int jarg2);
  public final static native int STRtreeIndex_m_dem_upresample_get(long jarg1, STRtreeIndex jarg1_);
  public final static native void STRtreeIndex_m_dem_scale_set(long jarg1, STRtreeIndex jarg1_, double jarg2);
  public final static native double STRtreeIndex_m_dem_scale_get(long jarg1, STRtreeIndex jarg1_);
  /**
   * RasterInfo has a no-argument constructor, delete, clone and field access; clone returns an
   * address separate from the one passed in.
   */
  public final static native long new_RasterInfo();
  public final static native void delete_RasterInfo(long jarg1);
  public final static native long RasterInfo_clone(long jarg1, RasterInfo jarg1_);
  public final static native void RasterInfo_m_type_set(long jarg1, RasterInfo jarg1_, int jarg2);
  public final static native int RasterInfo_m_type_get(long jarg1, RasterInfo jarg1_);
  public final static native void RasterInfo_m_coorwkt_set(long jarg1, RasterInfo jarg1_, String jarg2);
  public final static native String RasterInfo_m_coorwkt_get(long jarg1, RasterInfo jarg1_);
  public final static native void RasterInfo_m_bands_set(long jarg1, RasterInfo jarg1_, int jarg2);
  public final static native int RasterInfo_m_bands_get(long jarg1, RasterInfo jarg1_);
  /**
   * m_Envelope is set and read as a bare long with no Java object beside it.
   */
  public final static native void RasterInfo_m_Envelope_set(long jarg1, RasterInfo jarg1_, long jarg2);
  public final static native long RasterInfo_m_Envelope_get(long jarg1, RasterInfo jarg1_);
  public final static native void RasterInfo_m_filename_set(long jarg1, RasterInfo jarg1_, String jarg2);
  public final static native String RasterInfo_m_filename_get(long jarg1, RasterInfo jarg1_);
  public final static native void RasterInfo_m_describe_set(long jarg1, RasterInfo jarg1_, String jarg2);
  public final static native String RasterInfo_m_describe_get(long jarg1, RasterInfo jarg1_);
  public final static native void RasterInfo_m_dataPriority_set(long jarg1, RasterInfo jarg1_, int jarg2);
  public final static native int RasterInfo_m_dataPriority_get(long jarg1, RasterInfo jarg1_);
  public final static native void RasterInfo_isGeneralView_set(long jarg1, RasterInfo jarg1_, boolean jarg2);
  public final static native boolean RasterInfo_isGeneralView_get(long jarg1, RasterInfo jarg1_);
  public final static native void RasterInfo_m_res_set(long jarg1, RasterInfo jarg1_, double jarg2);
  public final static native double RasterInfo_m_res_get(long jarg1, RasterInfo jarg1_);
  public final static native void RasterInfo_m_maxPyramid_res_set(long jarg1, RasterInfo jarg1_, double jarg2);
  public final static native double RasterInfo_m_maxPyramid_res_get(long jarg1, RasterInfo jarg1_);
  public final static native void RasterInfo_m_objectid_set(long jarg1, RasterInfo jarg1_, int jarg2);
  public final static native int RasterInfo_m_objectid_get(long jarg1, RasterInfo jarg1_);
  /**
   * datatime is the only BigInteger field in this file, read and written as a BigInteger.
   */
  public final static native void RasterInfo_datatime_set(long jarg1, RasterInfo jarg1_, BigInteger jarg2);
  public final static native BigInteger RasterInfo_datatime_get(long jarg1, RasterInfo jarg1_);
  /**
   * visitItem takes the visitor and a bare long.
   */
  public final static native void RasterDeleteVisitor_visitItem(long jarg1, RasterDeleteVisitor jarg1_, long jarg2);
  public final static native long new_RasterDeleteVisitor();
  public final static native void delete_RasterDeleteVisitor(long jarg1);
  /**
   * less_rasterinfo_objectid exposes only a constructor and delete here.
   */
  public final static native long new_less_rasterinfo_objectid();
  public final static native void delete_less_rasterinfo_objectid(long jarg1);
  /**
   * Slice has a no-argument constructor and delete and the slicing, band, pyramid and conversion
   * calls below.
   */
  public final static native long new_Slice();
  public final static native void delete_Slice(long jarg1);
  /**
   * DirectSliceMulti and the first DirectSliceOne form write into a VectorByte after the Slice;
   * they differ at the fourth argument, a double and an int for Multi versus two ints for One.
   */
  public final static native boolean Slice_DirectSliceMulti(long jarg1, Slice jarg1_, long jarg2, VectorByte jarg2_, long jarg3, DataRange jarg3_, double jarg4, int jarg5, boolean jarg6, int jarg7, int jarg8, int jarg9, int jarg10);
  public final static native boolean Slice_DirectSliceOne__SWIG_0(long jarg1, Slice jarg1_, long jarg2, VectorByte jarg2_, long jarg3, DataRange jarg3_, int jarg4, int jarg5, boolean jarg6, int jarg7, int jarg8, int jarg9, int jarg10);
  /**
   * GetBandCount takes a path and returns an int.
   */
  public final static native int Slice_GetBandCount(long jarg1, Slice jarg1_, String jarg2);
  /**
   * GetPyramidLevel takes a path and a VectorDouble and returns an int.
   */
  public final static native int Slice_GetPyramidLevel(long jarg1, Slice jarg1_, String jarg2, long jarg3, VectorDouble jarg3_);
  /**
   * The two Rbytes calls take a String and the VectorByte to fill, and return a boolean.
   */
  public final static native boolean Slice_RbytesFromVsifile(long jarg1, Slice jarg1_, String jarg2, long jarg3, VectorByte jarg3_);
  public final static native boolean Slice_RbytesFromSingleVsifile(long jarg1, Slice jarg1_, String jarg2, long jarg3, VectorByte jarg3_);
  public final static native boolean Slice_Slice_opeartion_Initialization(long jarg1, Slice jarg1_, long jarg2, Slice_opeartion jarg2_);
  /**
   * To_WellKnownGeogCS takes two bare longs, a String and two ints.
   */
  public final static native boolean Slice_To_WellKnownGeogCS(long jarg1, Slice jarg1_, long jarg2, long jarg3, String jarg4, int jarg5, int jarg6);
  /**
   * ImageRestore takes a VectorByte, an int and a String.
   */
  public final static native boolean Slice_ImageRestore(long jarg1, Slice jarg1_, long jarg2, VectorByte jarg2_, int jarg3, String jarg4);
  /**
   * The three String-returning DirectSliceOne forms drop the trailing VectorInt and BigInteger in
   * the same order as the SliceToOneImage forms.
   */
  public final static native String Slice_DirectSliceOne__SWIG_1(long jarg1, Slice jarg1_, long jarg2, DataRange jarg2_, int jarg3, int jarg4, boolean jarg5, int jarg6, int jarg7, int jarg8, int jarg9, long jarg10, VectorInt jarg10_, BigInteger jarg11);
  public final static native String Slice_DirectSliceOne__SWIG_2(long jarg1, Slice jarg1_, long jarg2, DataRange jarg2_, int jarg3, int jarg4, boolean jarg5, int jarg6, int jarg7, int jarg8, int jarg9, long jarg10, VectorInt jarg10_);
  public final static native String Slice_DirectSliceOne__SWIG_3(long jarg1, Slice jarg1_, long jarg2, DataRange jarg2_, int jarg3, int jarg4, boolean jarg5, int jarg6, int jarg7, int jarg8, int jarg9);
  /**
   * GetUUID takes no Slice address.
   */
  public final static native String Slice_GetUUID();
  /**
   * pointTowkt takes a DataRange as address and object and returns a String.
   */
  public final static native String Slice_pointTowkt(long jarg1, Slice jarg1_, long jarg2, DataRange jarg2_);
  /**
   * SetRangeAndResForClass takes three doubles and returns nothing.
   */
  public final static native void Slice_SetRangeAndResForClass(long jarg1, Slice jarg1_, double jarg2, double jarg3, double jarg4);
  /**
   * getInstance returns a bare address; the other SliceLogger calls take no address at all.
   */
  public final static native long SliceLogger_getInstance();
  /**
   * SetConfigFile takes two Strings; Getlogconfigfile reads back a String.
   */
  public final static native void SliceLogger_SetConfigFile(String jarg1, String jarg2);
  public final static native String SliceLogger_Getlogconfigfile();
  /**
   * Initialize and Deinitialize take no arguments.
   */
  public final static native void SliceLogger_Initialize();
  public final static native void SliceLogger_Deinitialize();
  public final static native void SliceLogger_ClearThreadPool();
  /**
   * SetThreadPool and SetConfigureAndWatchThread each take a single int.
   */
  public final static native void SliceLogger_SetThreadPool(int jarg1);
  public final static native void SliceLogger_SetConfigureAndWatchThread(int jarg1);
  /**
   * Slope_Aspect has a no-argument constructor and delete and three drawing calls, each in two
   * forms.
   */
  public final static native long new_Slope_Aspect();
  public final static native void delete_Slope_Aspect(long jarg1);
  /**
   * The __SWIG_0 forms return the result as a byte array.
   */
  public final static native byte[] Slope_Aspect_drawAspect_slope_Image__SWIG_0(long jarg1, Slope_Aspect jarg1_, int jarg2, int jarg3, String jarg4, String jarg5, String jarg6, int jarg7, int jarg8, double jarg9);
  public final static native byte[] Slope_Aspect_drawAspectImage__SWIG_0(long jarg1, Slope_Aspect jarg1_, int jarg2, int jarg3, String jarg4, int jarg5, int jarg6, double jarg7, boolean jarg8);
  public final static native byte[] Slope_Aspect_drawSlopeImage__SWIG_0(long jarg1, Slope_Aspect jarg1_, int jarg2, int jarg3, String jarg4, String jarg5);
  /**
   * The __SWIG_1 forms take an extra leading String and return nothing, so no image bytes come
   * back through them.
   */
  public final static native void Slope_Aspect_drawAspect_slope_Image__SWIG_1(long jarg1, Slope_Aspect jarg1_, String jarg2, int jarg3, int jarg4, String jarg5, String jarg6, String jarg7, int jarg8, int jarg9, double jarg10);
  public final static native void Slope_Aspect_drawAspectImage__SWIG_1(long jarg1, Slope_Aspect jarg1_, String jarg2, int jarg3, int jarg4, String jarg5, int jarg6, int jarg7, double jarg8, boolean jarg9);
  public final static native void Slope_Aspect_drawSlopeImage__SWIG_1(long jarg1, Slope_Aspect jarg1_, String jarg2, int jarg3, int jarg4, String jarg5, String jarg6);
}
