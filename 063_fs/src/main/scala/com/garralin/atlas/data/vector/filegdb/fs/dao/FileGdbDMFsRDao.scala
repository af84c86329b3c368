/*
 * Reads FileGdb data from the local file system, handing its parameters to the shared FileGdb
 * reader.
 */
package com.garralin.atlas.data.vector.filegdb.fs.dao

import java.io.File

import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.filesystem.fs.storage.FsStorageInfo
import com.garralin.atlas.data.vector.filegdb.dao.FileGdbDMRDao

class FileGdbDMFsRDao(override var aSchema:AtlasSchema, storageParams: Map[String, String]) extends FileGdbDMRDao[File](storageParams) with FsStorageInfo {

}
