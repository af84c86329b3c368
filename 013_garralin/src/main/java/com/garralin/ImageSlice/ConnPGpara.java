/*
 * Wraps a native connection-parameter record whose string fields live only in native memory. Each
 * getter and setter passes the address in swigCPtr and this object to a matching ImageSliceJNI
 * call, and the Java object keeps no copy of any value. The public constructor allocates and owns
 * a record. delete frees it at most once and zeroes the address, and finalize calls delete when
 * the object is collected.
 */
package com.garralin.ImageSlice;

public class ConnPGpara {
  /**
   * Native address of the record. It is 0 after delete, and every accessor still passes it
   * unchanged to the native side.
   */
  private transient long swigCPtr;
  /**
   * True only when this wrapper must free the record; wrappers built over a borrowed address with
   * false never free it.
   */
  protected transient boolean swigCMemOwn;

  protected ConnPGpara(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConnPGpara obj) {
    // A null wrapper maps to address 0 rather than throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so two threads cannot both pass the ownership check. Ownership is dropped before
   * the native free, so a second call, or finalize after an explicit delete, frees nothing.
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
    // Passes true so this wrapper owns the new native record and delete will free it.
    this(ImageSliceJNI.new_ConnPGpara(), true);
  }

}
