/*
 * Exposes native logger setup as static calls on ImageSliceJNI, next to the same
 * pointer-and-ownership fields used by the other wrappers in the package. Unlike Slice, it has no
 * public constructor and no finalize, and its delete never calls a native destructor.
 */
package com.garralin.atlas.ImageSlice;

public class SliceLogger {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SliceLogger(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SliceLogger obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SliceLogger obj) {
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
   * For a non-owning wrapper this only zeroes the pointer. For an owning one it clears the flag
   * and throws, leaving the pointer unchanged. swigRelease does not throw, because it clears the
   * flag before calling delete.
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
    // The returned logger wrapper is constructed as owning its native object.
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
