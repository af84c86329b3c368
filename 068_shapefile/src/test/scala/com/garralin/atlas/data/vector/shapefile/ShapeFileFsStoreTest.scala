package com.garralin.atlas.data.vector.shapefile

import java.io.File
import java.nio.file.Files

import org.junit.jupiter.api.Test

class ShapeFileFsStoreTest {

  @Test
  def writeAndReadShapefilesOnLocalDisk(): Unit = {
    val dir = Files.createTempDirectory("shp").toFile
    ShapeFileStoreRoundTrip.writeAndRead(dir.getPath, sub => new File(dir, sub).list().toSeq)
  }
}
