/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.config;

public class Constants {

    public enum LABEL_TYPE {
        point, line
    }
}
