/*
 * Tags each vertex with its propagated community label and returns a graph of those vertices
 * paired with an empty edge frame.
 */
package com.garralin.atlas.process.graph.spark.lpa

import com.garralin.atlas.dataset.graph.common.AtlasGraphSchema
import com.garralin.atlas.framework.spark.common.utils.DataFrameUtils
import org.apache.spark.sql.Row
import org.graphframes.GraphFrame

object LabelPropagationUtils {
  val LABEL = "label"

  def process(gf: GraphFrame, labelField: String, maxIter: Int): GraphFrame = {
    // GraphFrames adds a label column to the vertices, which is then moved into the property JSON
    // under labelField.
    val df = gf.labelPropagation.maxIter(maxIter).run()

    // 转换节点属性--标注标签值
    val vertices = DataFrameUtils.jsonUpdate(df, AtlasGraphSchema.NODE.PROPS, (LABEL, labelField))

    // 构建空的边
    val edgeDF = gf.edges.sparkSession.createDataFrame(
      gf.edges.sparkSession.sparkContext.parallelize(Seq.empty[Row]),
      gf.edges.schema
    )

    //构建生成图
    GraphFrame(vertices, edgeDF)
  }
}
