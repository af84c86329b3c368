package com.garralin.atlas.datasource.gis.filesystem;

/**
 * HDFS 文件系统 数据源
 *
 */
public class HDFSWorkspace {

}
