package com.garralin.atlas.datasource.gis.filesystem;

import com.garralin.atlas.datasource.gis.IWorkspace;

/**
 * 文件系统 工作空间
 *
 */
public interface IFileSystemWorkspace extends IWorkspace {

}
