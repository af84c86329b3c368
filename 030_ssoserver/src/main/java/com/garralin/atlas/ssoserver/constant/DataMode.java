/*
 * Names the two database layouts BusinessFactory can switch between.
 */
package com.garralin.atlas.ssoserver.constant;

public enum DataMode {
    uis,
    jckj,
}
