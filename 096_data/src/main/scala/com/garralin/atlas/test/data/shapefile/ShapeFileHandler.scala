/*
 * Shapefile helpers of two kinds: opening the project's own shp, shx, dbf and sbn readers on a
 * local path, and GeoTools routines that load, build and write features. The GeoTools loaders copy
 * every feature into memory before disposing the data store, so returned collections stay readable
 * after the files are released. writeShapeFile creates the shapefile with a spatial index and then
 * calls cpgwriter to record the character encoding beside it.
 */
package com.garralin.atlas.test.data.shapefile

import com.garralin.atlas.common.io.StandardInputFactory
import com.garralin.atlas.data.vector.shapefile.common.dbf.{DbaseFileReader, IndexDbaseFileReader}
import com.garralin.atlas.data.vector.shapefile.common.sbn.SbnReader
import com.garralin.atlas.data.vector.shapefile.common.sbn.query.SearchResult
import com.garralin.atlas.data.vector.shapefile.common.shp.{ShpReader, ShxReader}
import org.geotools.data.{DataStoreFinder, DataUtilities}
import org.geotools.data.collection.ListFeatureCollection
import org.geotools.data.shapefile.{ShapefileDataStore, ShapefileDataStoreFactory}
import org.geotools.data.simple.{SimpleFeatureCollection, SimpleFeatureSource, SimpleFeatureStore}
import org.geotools.feature.simple.{SimpleFeatureBuilder, SimpleFeatureTypeBuilder}
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.feature.simple.SimpleFeature
import org.opengis.filter.Filter
import org.opengis.referencing.crs.CoordinateReferenceSystem

import java.io.{File, FileWriter}
import java.nio.charset.{Charset, StandardCharsets}
import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * ShapeFile工具类
 */
object ShapeFileHandler {

  //====shapefile文件读取====
  def getShxFileReader(path:String): ShxReader ={
    // The fs.local key is the one FsInputFactory.canProcess accepts; each reader getter below
    // repeats this same pattern.
    val params = Map("fs.local"->path)
    val inputFactory = StandardInputFactory(params)
    val standardInput = inputFactory.getStandardInput(params)
    ShxReader(standardInput)
  }

  def getShpFileReader(path: String): ShpReader = {
    val params = Map("fs.local"->path)
    val inputFactory = StandardInputFactory(params)
    val standardInput = inputFactory.getStandardInput(params)
    ShpReader(standardInput)
  }

  def getDbaseFileReader(path: String): DbaseFileReader = {
    val params = Map("fs.local"->path)
    val inputFactory = StandardInputFactory(params)
    val standardInput = inputFactory.getStandardInput(params)
    DbaseFileReader(standardInput)
  }

  def getIndexedDbaseFileReader(path: String): IndexDbaseFileReader = {
    val params = Map("fs.local"->path)
    val inputFactory = StandardInputFactory(params)
    val standardInput = inputFactory.getStandardInput(params)
    IndexDbaseFileReader(standardInput)
  }

  def getSbnReader(path: String): SbnReader = {
    val params = Map("fs.local"->path)
    val inputFactory = StandardInputFactory(params)
    val standardInput = inputFactory.getStandardInput(params)
    SbnReader(standardInput)
  }

  /**
   * Passes the envelope's bounds to the sbn disk-tree search in min x, min y, max x, max y order.
   */
  def readSpatialIndex(sbnReader: SbnReader, envelope: Envelope): SearchResult ={
    sbnReader.sbnSearchDiskTree(envelope.getMinX, envelope.getMinY, envelope.getMaxX, envelope.getMaxY)
  }

  /**
   * 获取shapefile的featureSource
   * @param filePath shapefile的文件路径
   * @return
   */
  def getFeatureSource(filePath: String): SimpleFeatureSource = {
    val file1 = new File(filePath)

    //2 设置Shapefile参数
    val map = mutable.HashMap[String, Any]()
    map.put("url", file1.toURI.toURL)
    map.put("charset",StandardCharsets.UTF_8)

    //3 创建ShapefileDataStore
    val shapefileDataStore = DataStoreFinder.getDataStore(map.asJava).asInstanceOf[ShapefileDataStore]

    //4 获取要素SimpleFeatureSource
    val typeName = shapefileDataStore.getTypeNames()(0)
    // Only the first type name is used. DataUtilities.collection holds every feature in memory,
    // which lets the store be disposed on the next line while the returned source stays readable.
    val sfs = DataUtilities.source(DataUtilities.collection(shapefileDataStore.getFeatureSource(typeName).getFeatures()))
    shapefileDataStore.dispose()
    sfs
  }

  /**
   * 读取shapefile文件中的数据
   *
   * @param filePath shapefile的文件路径
   * @param filter 过滤器
   */
  def readShapefile(filePath: String, filter: Filter): SimpleFeatureCollection = {

    // The filter runs against the in-memory source from getFeatureSource, so the whole file is
    // loaded even when few features match.
    var featureCollection:SimpleFeatureCollection  = null

    //3 获取要素SimpleFeatureSource
    val featureSource = getFeatureSource(filePath)

    //4 获取要素SimpleFeatureCollection
    featureCollection = featureSource.getFeatures(filter)
    featureCollection
  }

  /**
   * 读取shapefile文件中的数据
   *
   * @param filePath shapefile的文件路径
   */
  def readShapefile(filePath: String): SimpleFeatureCollection = {
    // Does the same load as getFeatureSource but returns the copied collection directly, with
    // Filter.INCLUDE keeping every feature; the store is disposed only after the copy exists.
    val file = new File(filePath)

    //2 设置Shapefile参数
    val map = mutable.HashMap[String, Any]()
    map.put("url", file.toURI.toURL)
    map.put("charset",StandardCharsets.UTF_8)

    var featureCollection:SimpleFeatureCollection  = null

    //3 创建ShapefileDataStore
    val shapefileDataStore = DataStoreFinder.getDataStore(map.asJava)

    //4 获取要素SimpleFeatureSource
    val typeName = shapefileDataStore.getTypeNames()(0)
    val featureSource = shapefileDataStore.getFeatureSource(typeName)

    //5 获取要素SimpleFeatureCollection
    featureCollection = DataUtilities.collection(featureSource.getFeatures(Filter.INCLUDE))
    shapefileDataStore.dispose()
    featureCollection
  }

  /**
   * 解析SimpleFeatureCollection，获取SimpleFeature
   * @param sfc SimpleFeatureCollection
   * @return
   */
  def readSimpleFeature(sfc: SimpleFeatureCollection): Array[SimpleFeature] = {
    val sfi = sfc.features()
    // The array is sized from sfc.size(), so the iterator must not yield more features than that
    // count; an empty collection gives an empty array.
    val sfs = new Array[SimpleFeature](sfc.size())

    var i = 0
    while(sfi.hasNext) {
      val sf = sfi.next()
      sfs(i) = sf
      i += 1
    }
    sfi.close()
    sfs
  }

  /**
   * geometry转feature
   * @param geometries jts的geometry数组
   * @param geomClass geometry的子类型
   * @return
   */
  def geometryToFeature(geometries:Seq[Geometry],geomClass:Class[_]): SimpleFeatureCollection ={
    var features = mutable.Buffer[SimpleFeature]()

    // Builds a schema named Type whose only attribute, the_geom, has type geomClass and is the
    // default geometry.
    val typeBuilder = new SimpleFeatureTypeBuilder()
    typeBuilder.setName("Type")
    typeBuilder.add("the_geom", geomClass)
    typeBuilder.setDefaultGeometry("the_geom")
    val featureType = typeBuilder.buildFeatureType()

    val featureBuilder = new SimpleFeatureBuilder(featureType)

    for(geometry <- geometries){
      // Null geometries are skipped, so the output can be shorter than the input. buildFeature
      // resets the builder, so each feature holds only its own geometry.
      if(geometry != null) {
        featureBuilder.add(geometry)
        val feature = featureBuilder.buildFeature("null")
        features.append(feature)
      }
    }
    new ListFeatureCollection(featureType,features.asJava)
  }


  /**
   * 写单一类型shapeFile
   * @param filePath 输出文件路径带".shp"
   * @param sfc 输入的FeatureCollection
   * @param coding 编码格式
   * @param crs 坐标参考系
   */
  def writeShapeFile(filePath: String, sfc: SimpleFeatureCollection, coding: String, crs: CoordinateReferenceSystem): Unit = {
    val file: File = new File(filePath)

    //参数创建shapefile文件
    val dataStoreFactory = new ShapefileDataStoreFactory
    val param: mutable.HashMap[String, java.io.Serializable] = new mutable.HashMap[String, java.io.Serializable]()
    param.put("url", file.toURI.toURL)
    param.put("create spatial index", java.lang.Boolean.valueOf(true))
    val ds = dataStoreFactory.createNewDataStore(param.asJava).asInstanceOf[ShapefileDataStore]
    // The coding name must be a charset Java recognises, or Charset.forName throws before the
    // schema is created.
    ds.setCharset(Charset.forName(coding))

    //写shapefile的要素
    val featureType = sfc.getSchema()
    ds.createSchema(featureType)
    // The schema is taken from the input collection, and crs is then forced onto the stored
    // schema.
    ds.forceSchemaCRS(crs)

    val typename = ds.getTypeNames.head

    val featureSource: SimpleFeatureSource = ds.getFeatureSource(typename)

    // Only a SimpleFeatureStore is handled; any other source type raises a MatchError and nothing
    // is written.
    featureSource match {
      case featureStore: SimpleFeatureStore =>
        featureStore.setTransaction(null)
        // A failure in addFeatures is printed and rethrown. The finally block still writes the
        // .cpg file and disposes the store, and the success message prints only when addFeatures
        // returns normally.
        try {
          featureStore.addFeatures(sfc)
        } catch {
          case ex: Throwable => {
            ex.printStackTrace()
            throw ex
          }
        } finally {
          //存储编码格式文件
          cpgwriter(filePath,coding)
          ds.dispose()
        }
        println("Write Shapefile successfully")
    }
  }

  /**
   *  输出编码格式文件
   * @param filePath shp文件路径
   * @param coding 编码格式
   */
  def cpgwriter(filePath:String,coding: String) = {
    // Replaces everything after the last dot with .cpg, so out/roads.shp becomes out/roads.cpg. A
    // path with no dot makes substring throw StringIndexOutOfBoundsException.
    val cfgPath = filePath.substring(0,filePath.lastIndexOf(".")) +".cpg"
    // The upper-cased encoding name is the file's only content, so utf-8 is written as UTF-8.
    val code = coding.toUpperCase
    var file = new File(cfgPath)
    val out = new FileWriter(file)
    out.write(code);
    out.flush()
    out.close()
  }

}
