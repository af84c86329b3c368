/*
 * Holds MAX_PATH_LEN, read once from native code at initialisation.
 */
package com.garralin.ImageSlice;

public interface ImageSliceConstants {
  public final static int MAX_PATH_LEN = ImageSliceJNI.MAX_PATH_LEN_get();
}
