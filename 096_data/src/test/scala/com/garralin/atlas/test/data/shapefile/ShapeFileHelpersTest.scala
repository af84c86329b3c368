/*
 * Builds a point schema with a 30-character name field and an integer code, writes two cities
 * through ShapeFileWriter in UTF-8 with a lon/lat CRS, and checks the .cpg text. The .shx, .shp
 * and .dbf files are then read one at a time to compare record count, coordinates and codes with
 * the input rows, and the whole shapefile is read once more into features to compare names.
 */
package com.garralin.atlas.test.data.shapefile

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files

import org.geotools.feature.simple.{SimpleFeatureBuilder, SimpleFeatureTypeBuilder}
import org.geotools.referencing.CRS
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Coordinate, GeometryFactory, Point}

/**
 * Writes a shapefile with the GeoTools-style ShapeFileWriter, then reads it with the project's own
 * readers opened through the "fs.local" input factory and with ShapeFileHandler.readShapefile.
 */
class ShapeFileHelpersTest {

  @Test
  def writeThenReadWithHelpers(): Unit = {
    val dir = Files.createTempDirectory("shp096").toFile
    val shpPath = new File(dir, "cities.shp").getPath
    val builder = new SimpleFeatureTypeBuilder()
    builder.setName("cities")
    builder.add("the_geom", classOf[Point])
    builder.length(30).add("name", classOf[String])
    builder.add("code", classOf[java.lang.Integer])
    val sft = builder.buildFeatureType()
    val gf = new GeometryFactory()
    // One name is non-ASCII, so the final name check also proves the dbf text round-trips in
    // UTF-8.
    val rows = Seq((116.5, 39.25, "北京", 1), (121.47, 31.23, "Shanghai", 2))

    // The true flag makes the decoded CRS longitude-first, matching rows given as x = longitude.
    val writer = ShapeFileWriter(shpPath, sft, "utf-8", CRS.decode("EPSG:4326", true))
    rows.foreach { case (x, y, name, code) =>
      writer.write(SimpleFeatureBuilder.build(sft, Array[AnyRef](gf.createPoint(new Coordinate(x, y)), name, Int.box(code)), null))
    }
    writer.close()
    // The file must hold exactly UTF-8, upper case and with no line break, although utf-8 was
    // passed in.
    assertEquals("UTF-8", new String(Files.readAllBytes(new File(dir, "cities.cpg").toPath), StandardCharsets.UTF_8))

    val shxReader = ShapeFileHandler.getShxFileReader(new File(dir, "cities.shx").getPath)
    // One index record per written row.
    assertEquals(2, shxReader.getRecodeCount)
    val shpReader = ShapeFileHandler.getShpFileReader(shpPath)
    val coordinates = shpReader.map(_.geometry.getCoordinate).toList
    shpReader.close()
    // JTS Coordinate equality compares x and y only, so this checks positions in write order.
    assertEquals(rows.map(r => new Coordinate(r._1, r._2)), coordinates)
    val dbfReader = ShapeFileHandler.getDbaseFileReader(new File(dir, "cities.dbf").getPath)
    // The geometry is not a dbf column, so code sits at index 1, after name.
    assertEquals(rows.map(_._4), dbfReader.map(_.values(1).asInstanceOf[Number].intValue()).toList)
    dbfReader.close()

    val features = ShapeFileHandler.readSimpleFeature(ShapeFileHandler.readShapefile(shpPath))
    assertEquals(rows.map(_._3), features.map(_.getAttribute("name")).toSeq)
  }
}
