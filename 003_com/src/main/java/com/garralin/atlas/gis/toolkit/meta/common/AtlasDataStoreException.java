/*
 * Unchecked exception holding a message and an optional cause, so callers need not declare it.
 */
package com.garralin.atlas.gis.toolkit.meta.common;

public class AtlasDataStoreException extends RuntimeException{

    public AtlasDataStoreException(String message){
        super(message);
    }

    public AtlasDataStoreException(String message, Throwable cause) { super(message, cause); }
}
