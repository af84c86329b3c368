/*
 * Round-trips three single-point multipoint geometries through ShpWriter into a temporary shp/shx
 * pair, then reads them back two ways. The writer needs writeHeaders before any writeGeometry
 * call, and both outputs are closed in a finally block before any reading, so the files are
 * finished on disk. ShpReader is first given the header that writeHeaders returned, then opened on
 * the file alone. Both readers must see three records, and the shx index must also report three.
 */
package com.garralin.atlas.data.vector.shapefile.common.shp

import java.nio.file.Files

import com.garralin.atlas.data.storage.filesystem.fs.input.FileStandardInput
import com.garralin.atlas.data.storage.filesystem.fs.output.FileStandardOutput
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.io.WKTReader

/**
 * Writes a shp/shx pair through ShpWriter and reads it back.
 */
class ShpWriterTest {

  // the header writeHeaders returns serves ShpReader as the file's existing header
  @Test
  def readsAllRecordsWithTheWrittenHeader(): Unit = {
    val dir = Files.createTempDirectory("shpwriter")
    val wkt = new WKTReader()
    val geometries: Seq[Geometry] = Seq("MULTIPOINT ((1 2))", "MULTIPOINT ((3 4))", "MULTIPOINT ((5 6))").map(wkt.read)
    val shpOutput = FileStandardOutput(dir.resolve("pts.shp").toString)
    val shxOutput = FileStandardOutput(dir.resolve("pts.shx").toString)
    val writer = new ShpWriter
    val (shpHeader, _) = try {
      val headers = writer.writeHeaders(geometries, shpOutput, shxOutput)
      // zipWithIndex numbers the records 0, 1 and 2. Each call reuses the shape type from the shp
      // header that was written just before.
      geometries.zipWithIndex.foreach { case (g, i) => writer.writeGeometry(shpOutput, shxOutput, i, headers._1.getShapeType, g) }
      headers
    } finally {
      shpOutput.close()
      shxOutput.close()
    }

    val reader = ShpReader(FileStandardInput(dir.resolve("pts.shp").toString), shpHeader)
    val read = try reader.toList finally reader.close()
    assertEquals(geometries, read.map(_.geometry))

    val fileReader = ShpReader(FileStandardInput(dir.resolve("pts.shp").toString))
    try assertEquals(3, fileReader.size) finally fileReader.close()
    val shxReader = new ShxReader(FileStandardInput(dir.resolve("pts.shx").toString))
    assertEquals(3, shxReader.getRecodeCount)
  }
}
