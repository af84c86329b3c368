/*
 * Groups simple features by the JSON-serialized values of chosen attribute indexes and merges each
 * group into one feature. splitByFields lazily tags each feature with its key, and groupByFields
 * gathers features into a HashMap of lists under the same key. unionGroupedSf walks that map and
 * hands every group of two or more to unionSimpleFeature. unionSimpleFeature unions the
 * geometries, folds the chosen fields with functions from NumberUtils.getPlus, and copies the
 * remaining attributes from the first feature.
 */
package com.garralin.atlas.data.vector.common.feature.sf

import java.util

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.common.utils.{NumberUtils, UUIDUtils}
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization
import org.locationtech.jts.geom.{Geometry, PrecisionModel}
import org.opengis.feature.`type`.AttributeDescriptor
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer

object SimpleFeatureUtils {

  def splitByFields(sfIterator:Iterator[SimpleFeature],
                    groupIndexes:Seq[Int]):Iterator[(String, SimpleFeature)]={
    // Lazy: each next() pulls exactly one feature from sfIterator, and no grouping happens here.
    new Iterator[(String, SimpleFeature)] {
      implicit val formats = DefaultFormats
      override def hasNext: Boolean = sfIterator.hasNext

      override def next(): (String, SimpleFeature) = {
        val simpleFeature = sfIterator.next()
        // The key is a JSON array of the attribute values in groupIndexes order, so indexes Seq(1,
        // 3) with values "a" and 5 give ["a",5], and equal values always give equal keys.
        val key = Serialization.write(groupIndexes.map(simpleFeature.getAttribute))
        (key, simpleFeature)
      }
    }
  }

  def groupByFields(sfIterator:Iterator[SimpleFeature],
                    groupIndexes:Seq[Int]):util.Map[String, util.List[SimpleFeature]]={
    implicit val formats = DefaultFormats
    val groupedMap = new util.HashMap[String, util.List[SimpleFeature]]

    // Drains the whole iterator and builds keys the same way as splitByFields, so the two methods
    // agree on group identity.
    while(sfIterator.hasNext){
      val simpleFeature = sfIterator.next()
      val key = Serialization.write(groupIndexes.map(simpleFeature.getAttribute))
      if(!groupedMap.containsKey(key)){
        groupedMap.put(key, new util.ArrayList[SimpleFeature]())
      }
      groupedMap.get(key).add(simpleFeature)
    }

    groupedMap
  }

  def unionGroupedSf(map:util.Map[String, util.List[SimpleFeature]],
                     pm:PrecisionModel,
                     unionFieldIndexOpt:Option[Seq[Int]],
                     geomIndex:Int):Seq[(String, SimpleFeature)]={
    val resultArray = new ArrayBuffer[(String, SimpleFeature)]

    val mapKeys = map.keySet().asScala.toArray

    for(i <- mapKeys.indices){
      val key = mapKeys(i)
      val sfList = map.get(key)
      // Null or empty lists are skipped and produce no output entry.
      if(sfList != null && sfList.size() > 0){
        // A single-member group is returned unchanged and keeps its own ID instead of being
        // rebuilt with a new UUID.
        if(sfList.size() == 1){
          resultArray.append((key, sfList.get(0)))
        }else{
          resultArray.append(
            (key, unionSimpleFeature(sfList.asScala.toArray, pm, unionFieldIndexOpt, geomIndex)))
        }
      }
    }

    resultArray
  }

  //按第一个要素进行融合  其他没啥处理
  def unionSimpleFeature(sfSeq:Array[SimpleFeature],
                         pm:PrecisionModel,
                         unionFieldIndexOpt:Option[Seq[Int]],
                         geomIndex:Int):SimpleFeature={
    // head fails on an empty array; unionGroupedSf only calls this with two or more features.
    val firstSf = sfSeq.head

    //获取builder
    val sfBuilder = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(firstSf.getFeatureType)

    val geometries = sfSeq.map(sf => {
      sf.getDefaultGeometry.asInstanceOf[Geometry]
    })

    //几何求并
    val resultGeometry = AtlasOverlayOp.union(geometries, pm)

    //其余字段按第一个处理 如果有需要求并的字段 在此进行处理
    val values = firstSf.getAttributes
    val unionIsEmpty = unionFieldIndexOpt.isEmpty
    if(!unionIsEmpty){
      val unionFieldIndex = unionFieldIndexOpt.get
      val funcs = unionFieldIndex.map(firstSf.getFeatureType.getDescriptor)
                                  .map((d:AttributeDescriptor) => {
                                    val clz = d.getType.getBinding
                                    NumberUtils.getPlus(clz)
                                  })
      val unionResult = new Array[Any](unionFieldIndex.size)
      for(i <- unionFieldIndex.indices){
        val func =  funcs(i)
        var result:Any = null
        for(j <- sfSeq.indices){
          // A null result means no value has been taken yet, so leading null attributes are
          // skipped: values null, 2, 3 start at 2, then give func(2, 3).
          if(result == null) {
            //初始值
            result = sfSeq(j).getAttribute(unionFieldIndex(i))
          }else{
            result = func(result, sfSeq(j).getAttribute(unionFieldIndex(i)))
          }
        }

        unionResult(i) = result
      }

      unionFieldIndex.indices.foreach(k => values.set(unionFieldIndex(k), unionResult(k).asInstanceOf[AnyRef]))
    }

    // Set after the union fields, so if geomIndex also appears in unionFieldIndex, the unioned
    // geometry replaces the folded value.
    values.set(geomIndex, resultGeometry)

    //生成要素
    SimpleFeatureBuilderUtils.createSimpleFeature(sfBuilder, values, UUIDUtils.getUUID)
  }

}
