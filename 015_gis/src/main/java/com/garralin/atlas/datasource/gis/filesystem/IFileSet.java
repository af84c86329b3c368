package com.garralin.atlas.datasource.gis.filesystem;

/**
 * 文件集合
 *
 */
public interface IFileSet {

}
