/*
 * Holds seven string connection settings (user, passage, host, port, dbname, schemas, table) in a
 * native record addressed by swigCPtr, and each getter and setter forwards that address and the
 * wrapper itself to a static ImageSliceJNI call. The public constructor allocates a record and
 * owns it, while the protected one wraps a given address and owns it only when told to. delete
 * frees an owned record once and zeroes the address, finalize runs delete as a fallback, and
 * swigRelease passes the address out to a new owner.
 */
package com.garralin.atlas.ImageSlice;

/**
 * Native PostgreSQL connection parameters handle.
 * Written from the ConnPGpara entry points that ImageSliceJNI declares; the native library is not shipped.
 */
public class ConnPGpara {
  /**
   * Address of the native record; it becomes 0 once delete has run, and getCPtr also reports 0 for
   * a null wrapper.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConnPGpara(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConnPGpara obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the address to a caller that will own it: ownership is cleared before delete runs, so
   * delete zeroes the address without freeing the record.
   */
  protected static long swigRelease(ConnPGpara obj) {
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
   * Synchronized so that an explicit call and the finalizer cannot both free the record; whichever
   * runs second sees swigCPtr 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ImageSliceJNI.delete_ConnPGpara(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setUser(String value) {
    ImageSliceJNI.ConnPGpara_user_set(swigCPtr, this, value);
  }

  public String getUser() {
    return ImageSliceJNI.ConnPGpara_user_get(swigCPtr, this);
  }

  public void setPassage(String value) {
    ImageSliceJNI.ConnPGpara_passage_set(swigCPtr, this, value);
  }

  public String getPassage() {
    return ImageSliceJNI.ConnPGpara_passage_get(swigCPtr, this);
  }

  public void setHost(String value) {
    ImageSliceJNI.ConnPGpara_host_set(swigCPtr, this, value);
  }

  public String getHost() {
    return ImageSliceJNI.ConnPGpara_host_get(swigCPtr, this);
  }

  /**
   * The port travels as text, such as "5432", not as a number.
   */
  public void setPort(String value) {
    ImageSliceJNI.ConnPGpara_port_set(swigCPtr, this, value);
  }

  public String getPort() {
    return ImageSliceJNI.ConnPGpara_port_get(swigCPtr, this);
  }

  public void setDbname(String value) {
    ImageSliceJNI.ConnPGpara_dbname_set(swigCPtr, this, value);
  }

  public String getDbname() {
    return ImageSliceJNI.ConnPGpara_dbname_get(swigCPtr, this);
  }

  public void setSchemas(String value) {
    ImageSliceJNI.ConnPGpara_schemas_set(swigCPtr, this, value);
  }

  public String getSchemas() {
    return ImageSliceJNI.ConnPGpara_schemas_get(swigCPtr, this);
  }

  public void setTable(String value) {
    ImageSliceJNI.ConnPGpara_table_set(swigCPtr, this, value);
  }

  public String getTable() {
    return ImageSliceJNI.ConnPGpara_table_get(swigCPtr, this);
  }

  public ConnPGpara() {
    this(ImageSliceJNI.new_ConnPGpara(), true);
  }

}
