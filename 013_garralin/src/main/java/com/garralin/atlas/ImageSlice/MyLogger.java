/*
 * Carries a native handle with an ownership flag, while its static methods forward logging setup
 * calls unchanged to ImageSliceJNI: config file, initialization, thread pool and a
 * configure-and-watch interval.
 */
package com.garralin.atlas.ImageSlice;

public class MyLogger {
  private transient long nativePtr;
  protected transient boolean nativeMemOwn;

  protected MyLogger(long cPtr, boolean cMemoryOwn) {
    nativeMemOwn = cMemoryOwn;
    nativePtr = cPtr;
  }

  /**
   * A null wrapper yields handle 0.
   */
  protected static long getCPtr(MyLogger obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  /**
   * If the memory is owned, the flag is cleared and the exception leaves the pointer set; a repeat
   * call then takes the non-owning path and zeroes it.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (nativeMemOwn) {
        nativeMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      nativePtr = 0;
    }
  }

  /**
   * Each call returns a new wrapper marked as owning the handle from the native call.
   */
  public static SWIGTYPE_p_log4cplus__Logger getInstance() {
    return new SWIGTYPE_p_log4cplus__Logger(ImageSliceJNI.SliceLogger_getInstance(), true);
  }

  public static void SetConfigFile(String ConfigFile, String loggername) {
    ImageSliceJNI.SliceLogger_SetConfigFile(ConfigFile, loggername);
  }

  public static String Getlogconfigfile() {
    return ImageSliceJNI.SliceLogger_Getlogconfigfile();
  }

  public static void Initialize() {
    ImageSliceJNI.SliceLogger_Initialize();
  }

  public static void Deinitialize() {
    ImageSliceJNI.SliceLogger_Deinitialize();
  }

  public static void ClearThreadPool() {
    ImageSliceJNI.SliceLogger_ClearThreadPool();
  }

  public static void SetThreadPool(int poolsize) {
    ImageSliceJNI.SliceLogger_SetThreadPool(poolsize);
  }

  public static void SetConfigureAndWatchThread(int querytime) {
    ImageSliceJNI.SliceLogger_SetConfigureAndWatchThread(querytime);
  }

}
