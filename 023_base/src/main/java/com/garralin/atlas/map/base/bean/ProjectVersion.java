/*
 * Enum with a single constant, atlasMap, carrying no fields or behavior.
 */
package com.garralin.atlas.map.base.bean;

public enum ProjectVersion {

    atlasMap;

}
