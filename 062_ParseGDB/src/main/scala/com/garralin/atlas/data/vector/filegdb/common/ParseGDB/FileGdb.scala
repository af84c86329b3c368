/*
 * Reads Esri File Geodatabase layers straight from their .gdbtable data and .gdbtablx index
 * streams. The catalog table a00000001 maps each layer name to its a000000xx file name. getSchema
 * turns a layer's table and index headers into a feature type that carries both headers,
 * serialized, plus an encoded geometry dimension. getRowIterator reads rows through the index, and
 * the two feature iterators build, filter and return SimpleFeatures from those rows. Only the
 * stream iterator closes the streams, once rows run out or reading throws; every other method
 * leaves them open for the caller.
 */
package com.garralin.atlas.data.vector.filegdb.common.ParseGDB

import com.garralin.atlas.common.error.{NotFoundException, NotSupportException}
import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.feature.sf.{SimpleFeatureBuilderUtils, Transform}
import com.garralin.atlas.data.vector.common.feature.sft.{RichSimpleFeatureType, SimpleFeatureTypeUtils}
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.field.HeaderFieldParser
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.index.{GDBIndex, GDBIndexHeader}
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.table.{GDBTable, GDBTableHeader, GDBTableIterator}
import com.garralin.atlas.data.vector.serialization.esri.filegdb.FileGdbGeometryDeserializer.GDBGeometryMeta
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}
import org.opengis.feature.`type`.GeometryDescriptor
import org.opengis.filter.Filter

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.util.Try

object FileGdb extends LazyLogging {

  val TABLE_SUFFIX = "gdbtable"
  val TABLX_SUFFIX = "gdbtablx"
  val A1_TABLE = "a00000001." + TABLE_SUFFIX
  val A1_TABLX = "a00000001." + TABLX_SUFFIX

  /**
   * Column positions in each catalog row: position 0 holds the integer table id and position 1
   * holds the layer name.
   */
  val A1_ID_INDEX = 0
  val A1_NAME_INDEX = 1

  /**
   * getSchema stores the serialized headers in the feature type's user data under these keys.
   */
  object HeaderOpt {
    val GDB_TABLE_HEADER = "atlas.data.vector.filegdb.table.header"
    val GDB_TABLX_HEADER = "atlas.data.vector.filegdb.tablx.header"
  }

  // 获取gdb图层的文件名:a000000xx
  def getFileName(a1tableInput: StandardInput, a1tablxInput: StandardInput, layerName: String): String = {
    val catalogs = catalogTable(a1tableInput, a1tablxInput)

    // The default is evaluated only when the layer is absent, and its message lists every catalog
    // name so the caller can pick a valid one.
    catalogs.getOrElse(
      layerName,
      throw NotFoundException(s"不存在图层:${layerName}, 请在以下图层中选择:${catalogs.keySet.mkString(",")}")
    )
  }

  // 读取a00000001.gdbtable ，获取图层名及对应的a000000xx
  def catalogTable(a1tableInput: StandardInput, a1tablxInput: StandardInput): Map[String, String] = {
    // Both streams are rewound first, so the catalog can be read even after earlier reads moved
    // their positions.
    if(a1tableInput.position != 0) a1tableInput.seek(0)
    if(a1tablxInput.position != 0) a1tablxInput.seek(0)

    val gdbTableHeader = GDBTableHeader.readHeader(a1tableInput)
    val gdbTablxHeader = GDBIndexHeader.readHeader(a1tablxInput)
    val gdbTablx = new GDBIndex(a1tablxInput, gdbTablxHeader)
    val gdbTable = new GDBTable(a1tableInput, gdbTableHeader)
    // Catalog ids up to 8 are dropped. Each remaining id becomes a lowercase, zero-padded hex file
    // name, e.g. id 10 gives "a0000000a". If two rows share a name, toMap keeps the later one.
    gdbTable
      .rows(gdbTablx)
      .filter(array => array(A1_ID_INDEX).asInstanceOf[Int] > 8)
      .map(array => (array(A1_NAME_INDEX).asInstanceOf[String], "a%08x".format(array(A1_ID_INDEX).asInstanceOf[Int])))
      .toMap
  }

  // 获取simpleFeatureType
  def getSchema(tableInput:StandardInput, tablxInput:StandardInput, storageName: AtlasDataName) = {
    // Unlike catalogTable, this does not rewind, so both streams must already be positioned at
    // their headers.
    val gTableHeader = GDBTableHeader.readHeader(tableInput)
    val gIndexHeader = GDBIndexHeader.readHeader(tablxInput)
    // The first geometry attribute names the default geometry. `.head` throws if the table has no
    // geometry field.
    val sft = SimpleFeatureTypeUtils.createSimpleFeatureType(storageName, gTableHeader.attributeDescriptors, gTableHeader.attributeDescriptors
      .filter(_.isInstanceOf[GeometryDescriptor])
      .head
      .getLocalName)
    // The feature count comes from the index header's row count, not from scanning rows.
    sft.setCount(gIndexHeader.maxRows)
    sft.getUserData.put(HeaderOpt.GDB_TABLE_HEADER, GDBTableHeader.serialize(gTableHeader))
    sft.getUserData.put(HeaderOpt.GDB_TABLX_HEADER, GDBIndexHeader.serialize(gIndexHeader))

    // Geometry type codes 1 and 2 both map to point class 0. Any code other than 1 to 4 is
    // rejected.
    val fType = Integer.parseInt(sft.getGeometryDescriptor.getUserData.get(GDBGeometryMeta.GEOMETRY_TYPE).toString) match {
      case 1 | 2 => 0 //POINT
      case 3 => 1 //LINE
      case 4 => 2 //POLYGON,
      case t: Int => throw NotSupportException(s"不支持当前图斑类型:$t")
    }
    // Z presence sets the value 2 and M presence the value 1. For a polygon with Z but no M: (2 <<
    // 2) + 2 + 0 = 10.
    val zBit = (if (sft.getGeometryDescriptor.getUserData.containsKey(GDBGeometryMeta.Z_ORIG)) 1 else 0) << 1
    val mBit = (if (sft.getGeometryDescriptor.getUserData.containsKey(GDBGeometryMeta.M_ORIG)) 1 else 0)
    sft.setGeometryDimension((fType << 2) + zBit + mBit)
    sft
  }

  //获取行迭代器，table/tablx流读取并没有关闭，需要在迭代读取完成后，手动关闭
  def getRowIterator(tableInput: StandardInput,
                     tablxInput: StandardInput,
                     gdbTableHeader:GDBTableHeader,
                     gdbIndexHeader: GDBIndexHeader,
                     startAtRow: Int,
                     numRowsToRead: Int) = {
    val gdbTable = new GDBTable(tableInput, gdbTableHeader)
    val gdbTablx = new GDBIndex(tablxInput, gdbIndexHeader)
    // Reads up to numRowsToRead rows starting at startAtRow; both streams stay open.
    gdbTable.rows(gdbTablx, numRowsToRead, startAtRow)
  }

  // 读取SimpleFeature，直接把feature加载到内存，没有自动关闭流
  // table/tablx的流都没有关闭，需要在关闭所有SimpleFeature的迭代器之后，手动关闭
  def getSimpleFeatureIterator(sourceName: AtlasDataName,
                          targetSchema: SimpleFeatureType,
                          transform: Transform,
                          gdbTableHeader:GDBTableHeader,
                          gdbRowIterator: GDBTableIterator,
                          filter:Filter): Iterator[SimpleFeature] = {
    val oidIndex = gdbTableHeader.fieldTypes.indexOf(HeaderFieldParser.GDBType.OID)
    val simpleFeatureBuilder = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(targetSchema)
    // The whole row iterator is drained before returning, so memory grows with the number of
    // features that pass the filter. Features are built first and filtered after.
    val buffer = new ArrayBuffer[SimpleFeature]()
    while (gdbRowIterator.hasNext) {
      val values = gdbRowIterator.next()
      val objectId = values(oidIndex).asInstanceOf[Int]
      val targetValues = transform.eval(values)
      // Feature ids take the form namespace_localName.objectId, e.g. namespace "ns", local name
      // "roads", OID 5 gives "ns_roads.5".
      val sf = SimpleFeatureBuilderUtils.createSimpleFeature(simpleFeatureBuilder, targetValues, s"${sourceName.nameSpace}_${sourceName.localName}.${objectId}")
      if(filter.evaluate(sf))
        buffer.append(sf)
    }
    buffer.iterator
  }

  // 读取SimpleFeature，table/tablx是流读取，读取完成或出错时关闭流
  def getSimpleFeatureStreamIterator(sourceName: AtlasDataName,
                          targetSchema: SimpleFeatureType,
                          transform: Transform,
                          gdbTableHeader:GDBTableHeader,
                          gdbRowIterator: GDBTableIterator,
                          filterCondition:Filter,
                          tableInput:StandardInput, tablxInput:StandardInput,
                          monitorThread:Thread, flagMap:mutable.Map[String, Boolean], endMessage:String): Iterator[SimpleFeature] = {
    val oidIndex = gdbTableHeader.fieldTypes.indexOf(HeaderFieldParser.GDBType.OID)
    val simpleFeatureBuilder = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(targetSchema)

    // Lazy iterator. currentSf holds at most one prefetched feature that passed the filter, and
    // finish becomes true once the rows are exhausted.
    new Iterator[SimpleFeature]() {
      var currentSf: Option[SimpleFeature] = None
      var finish: Boolean = false

      override def hasNext: Boolean = {
        if(!finish) {
          // Calling hasNext again before next() reuses the buffered feature without reading more
          // rows.
          if (currentSf.isDefined) true
          else {
            var isContinue: Boolean = true
            try {
              // Rows are read until one passes the filter or none remain. A rejected feature is
              // simply overwritten on the next pass.
              while (isContinue) {
                if (gdbRowIterator.hasNext) {
                  val values = gdbRowIterator.next()
                  val objectId = values(oidIndex).asInstanceOf[Int]
                  val targetValues = transform.eval(values)
                  currentSf = Some(SimpleFeatureBuilderUtils
                    .createSimpleFeature(simpleFeatureBuilder, targetValues,
                      s"${sourceName.nameSpace}_${sourceName.localName}.${objectId}"))
                  if (filterCondition.evaluate(currentSf.get)) {
                    isContinue = false
                  }
                } else {
                  //释放资源
                  if(monitorThread!=null) Try(monitorThread.interrupt())
                  Try(tableInput.close())
                  Try(tablxInput.close())
                  if(flagMap!=null)
                    flagMap("gdb.read.process") = false

                  logger.info(endMessage)
                  isContinue = false
                  finish = true
                }
              }
            } catch {
              // On any failure the same cleanup runs, then the original throwable is rethrown to
              // the caller.
              case t: Throwable =>
                if(monitorThread!=null) Try(monitorThread.interrupt())
                Try(tableInput.close())
                Try(tablxInput.close())
                if(flagMap!=null)
                  flagMap("gdb.read.process") = false
                throw t
            }
            // This is true when a matching feature is buffered and false once the rows have run
            // out.
            !finish
          }
        }
        else false
      }

      override def next(): SimpleFeature = {
        // next() does not call hasNext, so it must follow a true hasNext; otherwise None.get
        // throws. Clearing the buffer lets the next hasNext read further.
        var sf = currentSf.get
        currentSf = None
        sf
      }
    }
  }
}
