/*
 * Writes FileGdb data to the local file system, handing its target name, schemas and parameters to
 * the shared FileGdb writer.
 */
package com.garralin.atlas.data.vector.filegdb.fs.dao

import java.io.File

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.filesystem.fs.storage.FsStorageInfo
import com.garralin.atlas.data.vector.filegdb.dao.FileGdbDMWDao

class FileGdbDMFsWDao(override var storageDataName: AtlasDataName,
                       override var storageSchema: AtlasSchema,
                       override var createSchema: AtlasSchema,
                       storageParams: Map[String, String]
                      ) extends FileGdbDMWDao[File](storageParams) with FsStorageInfo {

  /**
   * Returns the path unchanged and ignores the parameters, so a relative path is not resolved
   * against any base directory.
   */
  override protected def _getCompletePath(path: String, storageParams: Map[String, String]): String = {
    path
  }
}
