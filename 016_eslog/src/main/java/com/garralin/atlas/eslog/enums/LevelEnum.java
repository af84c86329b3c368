/*
 * Four log level names, written as lowercase enum constants.
 */
package com.garralin.atlas.eslog.enums;

public enum LevelEnum {
    info,debug,warn,error
}
