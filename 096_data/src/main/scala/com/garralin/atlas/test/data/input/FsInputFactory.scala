/*
 * Builds an FsInput from the path stored under the key fs.local; canProcess only checks that the
 * key is present, not that the file exists.
 */
package com.garralin.atlas.test.data.input

import com.garralin.atlas.common.io.{StandardInput, StandardInputFactory}

class FsInputFactory extends StandardInputFactory {
  /**
   * 是否能够处理
   *
   * @param params 数据参数
   * @return
   */
  override def canProcess(params: Map[String, String]): Boolean = {
    params.contains(FsInputFactory.LOCAL_FS)
  }

  override def getStandardInput(params: Map[String, String]): StandardInput = {
    FsInput(params(FsInputFactory.LOCAL_FS))
  }
}

object FsInputFactory {
  val LOCAL_FS = "fs.local"
}
