/*
 * Declares an empty raster workspace class with no members or behaviour.
 */
package com.garralin.atlas.datasource.gis.raster;

public class IRasterWorkspace {
}
