package com.garralin.atlas.datasource.gis.filesystem;

/**
 * OBS 对象存储 空间 工厂
 *
 */
public class OBSWorkspaceFactory {

}
