// Stand-in for GeoTools gt-shapefile's ShapefileDataStore (gt-shapefile is not on Maven Central): one
// feature type per .shp file, read and written with the project's own shapefile codec (069_common).
// Writing appends: the file set is rewritten with the existing and the new features when the writer closes.
package org.geotools.data.shapefile

import java.io.File
import java.net.URL
import java.nio.charset.{Charset, StandardCharsets}
import java.util.Collections

import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.storage.filesystem.fs.input.FileStandardInput
import com.garralin.atlas.data.storage.filesystem.fs.output.FileStandardOutput
import com.garralin.atlas.data.vector.shapefile.common.cpg.CpgReader
import com.garralin.atlas.data.vector.shapefile.common.dbf.DbaseFileReader
import com.garralin.atlas.data.vector.shapefile.common.prj.PrjReader
import com.garralin.atlas.data.vector.shapefile.common.shp.{ShpHeader, ShpReader}
import com.garralin.atlas.data.vector.shapefile.common.{ShapeFileHandle, ShapeFileWriteIterator}
import org.geotools.data.store.{ContentDataStore, ContentEntry, ContentFeatureSource, ContentFeatureStore}
import org.geotools.data.{FeatureReader, FeatureWriter, Query}
import org.geotools.feature.NameImpl
import org.geotools.feature.simple.{SimpleFeatureBuilder, SimpleFeatureTypeBuilder}
import org.geotools.geometry.jts.ReferencedEnvelope
import org.opengis.feature.`type`.Name
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer

class ShapefileDataStore(url: URL) extends ContentDataStore {

  private val shpFile = new File(url.toURI)
  private val basePath = shpFile.getPath.substring(0, shpFile.getPath.length - 4)
  private val typeName = shpFile.getName.substring(0, shpFile.getName.length - 4)
  private var charset: Charset = StandardCharsets.ISO_8859_1
  private var createdSchema: SimpleFeatureType = _

  def setCharset(charset: Charset): Unit = this.charset = charset

  def getCharset: Charset = charset

  def file(suffix: String): File = new File(s"$basePath.$suffix")

  override protected def createTypeNames(): java.util.List[Name] = Collections.singletonList(new NameImpl(namespaceURI, typeName))

  override protected def createFeatureSource(entry: ContentEntry): ContentFeatureSource = new ShapefileFeatureStore(entry, this)

  override def createSchema(featureType: SimpleFeatureType): Unit = {
    val builder = new SimpleFeatureTypeBuilder()
    builder.init(featureType)
    builder.setName(typeName)
    createdSchema = builder.buildFeatureType()
    // No files are written here, because writeFeatures returns at once on an empty sequence;
    // GeoTools' createSchema writes empty .shp, .shx, .dbf and .prj files.
    writeFeatures(createdSchema, Seq())
  }

  /**
   * 以指定坐标系改写 .prj, 后续读取的要素类型使用该坐标系
   */
  def forceSchemaCRS(crs: CoordinateReferenceSystem): Unit = {
    val builder = new SimpleFeatureTypeBuilder()
    builder.init(getSchema)
    builder.setCRS(crs)
    createdSchema = builder.buildFeatureType()
    val output = FileStandardOutput(file("prj").getPath)
    try ShapeFileHandle.writePrj(crs, output) finally output.close()
    entries.clear()
  }

  private def getSchema: SimpleFeatureType = getSchema(typeName)

  def readSchema(): SimpleFeatureType = {
    if (createdSchema != null) return createdSchema
    val shpHeader = new ShpHeader
    withInput("shp")(input => shpHeader.read(input))
    val dbfHeader = withInput("dbf")(input => DbaseFileReader(input, getDbfCharset).getHeader)
    val wkt = if (file("prj").exists()) withInput("prj")(input => PrjReader.read(input)) else null
    val sft = ShapeFileHandle.getSchema(AtlasDataName("", typeName), dbfHeader, shpHeader, wkt)
    val builder = new SimpleFeatureTypeBuilder()
    builder.init(sft)
    builder.setName(new NameImpl(namespaceURI, typeName))
    builder.buildFeatureType()
  }

  def readFeatures(sft: SimpleFeatureType): Seq[SimpleFeature] = {
    if (!shpFile.exists() || shpFile.length() <= 100) return Seq()
    val shpInput = FileStandardInput(shpFile.getPath)
    val dbfInput = FileStandardInput(file("dbf").getPath)
    try {
      val shpReader = ShpReader(shpInput)
      val dbfReader = DbaseFileReader(dbfInput, getDbfCharset)
      val geomIndex = sft.indexOf(sft.getGeometryDescriptor.getLocalName)
      val features = ArrayBuffer[SimpleFeature]()
      while (shpReader.hasNext && dbfReader.hasNext) {
        val row = shpReader.next()
        val dbfValues = dbfReader.next().values.toSeq
        val values = (dbfValues.take(geomIndex) :+ row.geometry) ++ dbfValues.drop(geomIndex)
        features.append(SimpleFeatureBuilder.build(sft, values.map(_.asInstanceOf[AnyRef]).asJava, s"$typeName.${row.fid}"))
      }
      features
    } finally {
      shpInput.close()
      dbfInput.close()
    }
  }

  def writeFeatures(sft: SimpleFeatureType, features: Seq[SimpleFeature]): Unit = {
    if (features.isEmpty) return
    val outputs = Seq("dbf", "shp", "shx").map(s => FileStandardOutput(file(s).getPath))
    val iterator = ShapeFileWriteIterator(sft, sft, features.iterator, outputs.head, outputs(1), outputs(2), charset)
    try iterator.foreach(_ => ()) finally iterator.close()
  }

  private def getDbfCharset: Charset = {
    if (file("cpg").exists()) {
      val cpgCharset = withInput("cpg")(input => CpgReader.read(input))
      if (cpgCharset != null) return cpgCharset
    }
    charset
  }

  private def withInput[T](suffix: String)(fn: StandardInput => T): T = {
    val input = FileStandardInput(file(suffix).getPath)
    try fn(input) finally input.close()
  }
}

class ShapefileFeatureStore(entry: ContentEntry, store: ShapefileDataStore) extends ContentFeatureStore(entry, Query.ALL) {

  override protected def buildFeatureType(): SimpleFeatureType = store.readSchema()

  /**
   * Bounds are always null here, whereas GeoTools' shapefile source takes them from the .shp
   * header.
   */
  override protected def getBoundsInternal(query: Query): ReferencedEnvelope = null

  /**
   * -1 tells ContentFeatureSource that the count is unknown, so callers must count by reading;
   * GeoTools gives the record count from the file header when the query has no filter.
   */
  override protected def getCountInternal(query: Query): Int = -1

  override protected def getReaderInternal(query: Query): FeatureReader[SimpleFeatureType, SimpleFeature] = {
    val sft = getSchema
    val features = store.readFeatures(sft).iterator
    new FeatureReader[SimpleFeatureType, SimpleFeature] {
      override def getFeatureType: SimpleFeatureType = sft

      override def next(): SimpleFeature = features.next()

      override def hasNext: Boolean = features.hasNext

      override def close(): Unit = {}
    }
  }

  override protected def getWriterInternal(query: Query, flags: Int): FeatureWriter[SimpleFeatureType, SimpleFeature] = {
    val sft = getSchema
    val written = ArrayBuffer[SimpleFeature]()
    new FeatureWriter[SimpleFeatureType, SimpleFeature] {
      private var current: SimpleFeature = _

      override def getFeatureType: SimpleFeatureType = sft

      override def next(): SimpleFeature = {
        current = SimpleFeatureBuilder.template(sft, s"${sft.getTypeName}.new${written.size}")
        current
      }

      override def remove(): Unit = current = null

      override def write(): Unit = if (current != null) written.append(current)

      // This is always false, so the writer can only append and existing features can't be updated
      // or removed, unlike GeoTools' writer, which walks the existing records first.
      override def hasNext: Boolean = false

      override def close(): Unit = if (written.nonEmpty) store.writeFeatures(sft, store.readFeatures(sft) ++ written)
    }
  }
}
