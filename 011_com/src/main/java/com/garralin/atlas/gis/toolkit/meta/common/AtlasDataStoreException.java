/*
 * Unchecked exception for data-source operation failures, carrying a message and optionally the
 * underlying cause.
 */
package com.garralin.atlas.gis.toolkit.meta.common;

/**
 * 数据源操作异常类。
 */
public class AtlasDataStoreException extends RuntimeException {

  public AtlasDataStoreException(String msg) {
    super(msg);
  }

  public AtlasDataStoreException(String msg, Throwable throwable) {
    super(msg, throwable);
  }

}
