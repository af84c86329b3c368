/*
 * Walks the entries of one layer's index and runs each entry against another layer's index. Each
 * value is first turned into a SimpleFeature, either directly or through the optional converter.
 * It is then set as the current feature on the shared IntersectionVisitor, and inputIndex is
 * queried with that feature's envelope so the visitor sees every candidate. setSimpleFeature has
 * to run before the query, because the IntersectionVisitor reads its current feature for each
 * candidate.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.intersection.visitor
import com.garralin.atlas.algorithm.vector.overlay.layer.index.TransToSimpleFeature
import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.index.common.IndexKeyValueVisitor
import com.garralin.atlas.index.common.partitionIndex.AtlasPartitionIndex
import org.locationtech.jts.geom.Envelope
import org.opengis.feature.simple.SimpleFeature

/**
 * 遍历索引,并基于索引查询结果进行分析
 */
class IndexIteratorVisitor[T,U](
                                 //相交分析访问器
                                 intersectionVisitor: IntersectionVisitor[T],
                                 //输入的索引
                                 inputIndex: AtlasPartitionIndex[Envelope,T],
                                 //类型转换器
                                 transToSimpleFeature: TransToSimpleFeature[U] = null

                               ) extends IndexKeyValueVisitor[Envelope,U] {

  /**
   * The key envelope is not used; the query envelope is always recomputed from the feature
   * geometry.
   */
  override def visitor(key: Envelope, obj: U): Unit = {
    obj match {
      case simpleFeature: SimpleFeature =>
        visitorFeature(simpleFeature)
      // Because U is erased at runtime, this case matches every value that is not a SimpleFeature.
      case other: U =>
        // The converter defaults to null, so a non-SimpleFeature value without one fails here
        // rather than at the conversion call.
        if(transToSimpleFeature == null){
          throw NotImplementedException("未设置转化为simpleFeature类型的方法!")
        }
        visitorFeature(transToSimpleFeature.transFrom(other))
    }
  }

  private def visitorFeature(sf:SimpleFeature): Unit = {
    //设置图层feature
    intersectionVisitor.setSimpleFeature(sf)
    //执行查询
    inputIndex.query(sf.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry].getEnvelopeInternal,intersectionVisitor)
  }
}

object IndexIteratorVisitor extends Serializable {
  /**
   * Unlike the constructor, the factory has no default for the converter, so callers must pass
   * one, even if it is null.
   */
  def apply[T,U](
                  //相交分析访问器
                  intersectionVisitor: IntersectionVisitor[T],
                  //输入的索引
                  inputIndex: AtlasPartitionIndex[Envelope,T],
                  //类型转换器
                  transToSimpleFeature: TransToSimpleFeature[U]
                ): IndexIteratorVisitor[T,U] =
    new IndexIteratorVisitor[T,U](intersectionVisitor, inputIndex, transToSimpleFeature)
}
