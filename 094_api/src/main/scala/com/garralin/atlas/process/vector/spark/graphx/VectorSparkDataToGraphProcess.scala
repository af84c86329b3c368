/*
 * Builds a GraphFrame from a table in which each row describes one edge. toGraph reads the table
 * as a DataFrame and builds one source-node row and one destination-node row per table row, using
 * the column names given in the parameters. The two node sets are merged and deduplicated on their
 * class:id key, and the edges are selected with src and dst built from the same keys. Vertices and
 * edges are then wrapped in a graph dataset.
 */
package com.garralin.atlas.process.vector.spark.graphx

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.graph.common.AtlasGraphSchema
import com.garralin.atlas.dataset.graph.spark.GraphSparkDataSet
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.process.vector.common.graphx.AtlasProcessToGraphParams.RichToGraphParams
import com.garralin.atlas.process.vector.common.graphx.VectorDataToGraphProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.spark.sql.functions.{col, concat_ws, lit, struct, to_json}
import org.apache.spark.sql.{Column, DataFrame}
import org.graphframes.GraphFrame

import scala.reflect.ClassTag

/**
 * Spark 数据转图: 表格每行是一条边, 源节点和目标节点由各自的 id、名称、类别字段给出
 * (类别不是字段名时作为类别值), 属性字段写成 JSON 文本; 节点按 类别:id 去重, 作为图的节点 id
 */
class VectorSparkDataToGraphProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                       dataLabel: Option[Map[String, String]])
  extends VectorDataToGraphProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override protected def toGraph[RQ, RR, RT: ClassTag](schema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    val df = VectorSparkProcessUtils.getDataFrame(atlasVectorDataSet)
    // Column names are lower-cased here and in the lookup inside valueOf, so a parameter matches a
    // column whatever its case.
    val fieldNames = df.columns.map(_.toLowerCase).toSet
    // A parameter that names a column reads that column as a string. Any other parameter becomes a
    // constant: for example, a class parameter "person" with no such column gives every node the
    // class person.
    val valueOf = (field: String) => if (fieldNames.contains(field.toLowerCase)) col(field).cast("string") else lit(field)
    val propsOf = (fields: Array[String]) =>
      // An empty property list gives the literal {} on every row. Otherwise the named columns are
      // packed into one struct and written as a JSON string. Unlike valueOf, these names are used
      // as real columns, so an unknown name fails when Spark resolves the query.
      if (fields.isEmpty) lit("{}") else to_json(struct(fields.map(col): _*))
    // The key joins class and id with a colon, e.g. class person and id 42 give person:42.
    // concat_ws skips null inputs, so a null class leaves just the id.
    val nodeKey = (classColumn: Column, idColumn: Column) => concat_ws(":", classColumn, idColumn)

    // Produces one node row per table row for one end of the edge. The id column is the vertex key
    // GraphFrame needs, while the other columns keep the raw id, name, class, properties and the
    // end the node came from.
    def nodes(id: String, name: String, cls: String, props: Array[String], from: String): DataFrame =
      df.select(nodeKey(valueOf(cls), valueOf(id)).as("id"),
        valueOf(id).as(AtlasGraphSchema.NODE.ID),
        valueOf(name).as(AtlasGraphSchema.NODE.NAME),
        valueOf(cls).as(AtlasGraphSchema.NODE.CLASS),
        propsOf(props).as(AtlasGraphSchema.NODE.PROPS),
        lit(from).as(AtlasGraphSchema.NODE.FROM))

    // dropDuplicates keeps one row per key, so a node seen on many rows, or as both source and
    // destination, appears once. Which copy's name, properties and from value survive is not
    // specified by Spark.
    val vertices = nodes(params.getSrcId, params.getSrcName, params.getSrcClass, params.getSrcProps, AtlasGraphSchema.NODE_FROM_SRC)
      .union(nodes(params.getDstId, params.getDstName, params.getDstClass, params.getDstProps, AtlasGraphSchema.NODE_FROM_DST))
      .dropDuplicates("id")
    // src and dst use the same nodeKey expression as the vertex ids, so each edge end refers to a
    // vertex key. GraphFrame requires these two columns to be named src and dst.
    val edges = df.select(
      nodeKey(valueOf(params.getSrcClass), valueOf(params.getSrcId)).as("src"),
      valueOf(params.getSrcId).as(AtlasGraphSchema.EDGE.NODE_ST),
      valueOf(params.getSrcClass).as(AtlasGraphSchema.EDGE.NODE_ST_CLASS),
      nodeKey(valueOf(params.getDstClass), valueOf(params.getDstId)).as("dst"),
      valueOf(params.getDstId).as(AtlasGraphSchema.EDGE.NODE_END),
      valueOf(params.getDstClass).as(AtlasGraphSchema.EDGE.NODE_END_CLASS),
      valueOf(params.getEdgeId).as(AtlasGraphSchema.EDGE.ID),
      valueOf(params.getEdgeName).as(AtlasGraphSchema.EDGE.NAME),
      valueOf(params.getEdgeClass).as(AtlasGraphSchema.EDGE.CLASS),
      propsOf(params.getEdgeProps).as(AtlasGraphSchema.EDGE.PROPS))
    // Both the schema and the GraphFrame are cast without checks, so the supplied schema must be a
    // graph schema and RT must be GraphFrame.
    new GraphSparkDataSet[RQ, RR, RT](null, schema.asInstanceOf[AtlasGraphSchema], GraphFrame(vertices, edges).asInstanceOf[RT])
  }
}
