/*
 * Opaque holder for the address of a native std::unique_ptr of a double array; the holder never
 * frees it, swigRelease just returns the address, and getCPtr maps null to 0.
 */
package com.garralin.atlas.ImageSlice;

public class SWIGTYPE_p_std__unique_ptrT_double_aA_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__unique_ptrT_double_aA_t(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__unique_ptrT_double_aA_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__unique_ptrT_double_aA_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__unique_ptrT_double_aA_t obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
      
    }
    return ptr;
  }
}
