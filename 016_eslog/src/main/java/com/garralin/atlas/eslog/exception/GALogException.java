/*
 * Unchecked exception for logging failures, with a message and an optional cause.
 */
package com.garralin.atlas.eslog.exception;

public class GALogException extends RuntimeException {
    public GALogException(String msg){
        super(msg);
    }

    public GALogException(String msg,Throwable innerEx){
        super(msg,innerEx);
    }
}
