package com.garralin.atlas.datasource.gis.filesystem;

/**
 * 对象存储、文件系统 OSOSS 数据源
 *
 */
public class ObjectStorageWorkspace {

}
