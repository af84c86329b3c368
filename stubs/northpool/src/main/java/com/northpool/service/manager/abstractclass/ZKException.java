/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.manager.abstractclass;

/**
 * An error of the engine's registry.
 */
public class ZKException extends RuntimeException {

    public ZKException(String message) {
        super(message);
    }
}
