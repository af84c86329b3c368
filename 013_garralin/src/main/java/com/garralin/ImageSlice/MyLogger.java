/*
 * Logger controls exposed as static calls into ImageSliceJNI. An instance only carries a pointer,
 * and with no finalize, garbage collection never calls delete on it.
 */
package com.garralin.ImageSlice;

public class MyLogger {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected MyLogger(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(MyLogger obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * An owning wrapper drops ownership and throws UnsupportedOperationException without freeing or
   * zeroing the pointer; a non-owning one just zeroes the pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }
  
  public static SWIGTYPE_p_log4cplus__Logger getInstance() {
    // Each call builds a new wrapper around the pointer that ImageSliceJNI returns.
    return new SWIGTYPE_p_log4cplus__Logger(ImageSliceJNI.MyLogger_getInstance(), true);
  }
  
  public static void SetConfigFile(String ConfigFile, String loggername) {
    ImageSliceJNI.MyLogger_SetConfigFile(ConfigFile, loggername);
  }
  
  public static String Getlogconfigfile() {
    return ImageSliceJNI.MyLogger_Getlogconfigfile();
  }
  
  public static void Initialize() {
    ImageSliceJNI.MyLogger_Initialize();
  }
  
  public static void Deinitialize() {
    ImageSliceJNI.MyLogger_Deinitialize();
  }
  
  public static void ClearThreadPool() {
    ImageSliceJNI.MyLogger_ClearThreadPool();
  }
  
  /**
   * The pool size, like the query time below, goes to native code unchanged, with no range check
   * here.
   */
  public static void SetThreadPool(int poolsize) {
    ImageSliceJNI.MyLogger_SetThreadPool(poolsize);
  }
  
  public static void SetConfigureAndWatchThread(int querytime) {
    ImageSliceJNI.MyLogger_SetConfigureAndWatchThread(querytime);
  }
  
}
