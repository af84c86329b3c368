/*
 * Starts a local Spark runtime once and registers a five-node graph in DataManager under
 * graph/towns. Each graph process is then run against it through SparkProcessApi, which registers
 * the result under a name taken from the process name, and the test reads it back. Node and edge
 * props are JSON strings, parsed with json4s, so each test can check the field its process wrote
 * and confirm that the original fields stay.
 */
package com.garralin.atlas.process.graph.spark

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.AtlasGraphSchema
import com.garralin.atlas.dataset.graph.spark.GraphSparkDataSet
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.process.graph.common.bfs.AtlasProcessBfsParams
import com.garralin.atlas.process.graph.common.components.AtlasProcessConnectedGraphParams
import com.garralin.atlas.process.graph.common.lpa.AtlasProcessLabelPropagationParams
import com.garralin.atlas.process.graph.common.pageRank.AtlasProcessPageRankParams
import com.garralin.atlas.process.graph.common.triangleCount.AtlasProcessTriangleCountParams
import com.garralin.atlas.process.spark.common.api.SparkProcessApi
import org.graphframes.GraphFrame
import org.json4s.JsonAST.JValue
import org.json4s.jackson.JsonMethods.parse
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{BeforeAll, Test, TestInstance}

/**
 * The five graph processes, run the way the RPC server runs them: SparkProcessApi picks the factory by
 * process name (ServiceLoader), takes the graph from the catalogue and registers the result there.
 * Graph: a triangle a->b->c->a, a tail c->d and a lone node e, in the columns the Neo4j loader gives.
 */
@TestInstance(Lifecycle.PER_CLASS)
class GraphSparkProcessJobsTest {

  private val input = AtlasDataName("graph", "towns")
  private val graphLabels = Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.GRAPH))

  /**
   * PER_CLASS lets this BeforeAll method be an instance method. It runs once, so every test shares
   * the session and the registered graph.
   */
  @BeforeAll
  def start(): Unit = {
    // Spark reads spark.* system properties into its config, so this is set before
    // SparkRuntime.start.
    System.setProperty("spark.master", "local[2]")
    SparkRuntime.start(SparkRuntime.StartMode.CLUSTER, "atlas-graph-process-test", -1, 1, 2)
    val spark = SparkRuntime.getSparkSession
    import spark.implicits._
    // zipWithIndex gives the long vertex ids a=0 to e=4. NAME is the upper-case letter, and PROPS
    // holds only the name.
    val nodes = Seq("a", "b", "c", "d", "e").zipWithIndex.map { case (n, i) => (i.toLong, n, n.toUpperCase, "Town", s"""{"name":"$n"}""") }
      .toDF("id", AtlasGraphSchema.NODE.ID, AtlasGraphSchema.NODE.NAME, AtlasGraphSchema.NODE.CLASS, AtlasGraphSchema.NODE.PROPS)
    // Edges refer to nodes both by long id and by name. The edge id joins the two names, e.g.
    // "ab", and NAME is "a-b".
    val edges = Seq((0L, 1L, "a", "b"), (1L, 2L, "b", "c"), (2L, 0L, "c", "a"), (2L, 3L, "c", "d"))
      .map { case (s, d, sn, dn) => (s, sn, "Town", d, dn, "Town", sn + dn, s"$sn-$dn", "ROAD", """{"km":1}""") }
      .toDF("src", AtlasGraphSchema.EDGE.NODE_ST, AtlasGraphSchema.EDGE.NODE_ST_CLASS, "dst", AtlasGraphSchema.EDGE.NODE_END,
        AtlasGraphSchema.EDGE.NODE_END_CLASS, AtlasGraphSchema.EDGE.ID, AtlasGraphSchema.EDGE.NAME, AtlasGraphSchema.EDGE.CLASS,
        AtlasGraphSchema.EDGE.PROPS)
    DataManager.register(new GraphSparkDataSet[Any, Any, GraphFrame](null, AtlasGraphSchema(input), GraphFrame(nodes, edges)), graphLabels)
  }

  private def run(processName: String, params: Map[String, String]): GraphFrame = {
    // Each process writes under its own name, so the tests do not overwrite each other's results.
    val result = AtlasDataName("graph", processName)
    SparkProcessApi.unitaryProcess(input, graphLabels, processName, params, result, None)
    val (dataSet, labels) = DataManager.get[Any, Any, Any](result, None)
    assertEquals(DataManager.DataType.GRAPH, labels.get(DataManager.DATA_TYPE))
    dataSet.getAtlasData.asInstanceOf[GraphFrame]
  }

  /** node_id -> parsed node_props */
  private def nodeProps(graph: GraphFrame): Map[String, JValue] =
    graph.vertices.collect().map(r => r.getAs[String](AtlasGraphSchema.NODE.ID) -> parse(r.getAs[String](AtlasGraphSchema.NODE.PROPS))).toMap

  /**
   * A missing key yields JNothing, whose values is None. json4s gives integers as BigInt and
   * decimals as Double.
   */
  private def prop(props: Map[String, JValue], node: String, key: String): Any = (props(node) \ key).values

  @Test
  def triangleCountWritesCountIntoNodeProps(): Unit = {
    // a, b and c each sit in the one triangle, while d and e sit in none. toString.toInt turns the
    // BigInt value into an Int.
    val props = nodeProps(run("triangle-count", Map(AtlasProcessTriangleCountParams.COUNT_FIELD -> "Triangles")))
    // the field name is lower-cased by the params; the props the node had stay
    assertEquals(Map("a" -> 1, "b" -> 1, "c" -> 1, "d" -> 0, "e" -> 0), props.map { case (n, _) => n -> prop(props, n, "triangles").toString.toInt })
    assertEquals("a", prop(props, "a", "name"))
  }

  @Test
  def connectedGraphWritesComponentIntoNodeProps(): Unit = {
    val props = nodeProps(run("connected-graph", Map(AtlasProcessConnectedGraphParams.CONNECTED_FIELD -> "group")))
    val group = props.keys.map(n => n -> prop(props, n, "group")).toMap
    // a to d are linked through c whatever the edge direction, while e has no edges.
    assertEquals(1, Set("a", "b", "c", "d").map(group).size)
    assertNotEquals(group("a"), group("e"))
  }

  @Test
  def labelPropagationWritesLabelIntoNodeProps(): Unit = {
    val props = nodeProps(run("label-propagation", Map(AtlasProcessLabelPropagationParams.LABEL_FIELD -> "community",
      AtlasProcessLabelPropagationParams.MAX_ITER -> "5")))
    assertEquals(5, props.size)
    // values is None only when the field is missing, so every node must have received a label. e's
    // expected label, 4, is its index from zipWithIndex.
    assertTrue(props.values.forall(p => (p \ "community").values != None))
    // the lone node keeps its own label (its vertex id)
    assertEquals(BigInt(4), prop(props, "e", "community"))
  }

  @Test
  def pageRankWritesRankIntoNodePropsAndWeightIntoEdgeProps(): Unit = {
    val graph = run("page-rank", Map(AtlasProcessPageRankParams.RANK_FIELD -> "rank", AtlasProcessPageRankParams.WEIGHT_FIELD -> "weight",
      AtlasProcessPageRankParams.MAX_ITER -> "10"))
    val rank = nodeProps(graph).map { case (n, p) => n -> (p \ "rank").values.asInstanceOf[Double] }
    // e has no incoming edge and keeps only the reset share. d gets half of c's rank, since c has
    // two out-edges, so both orders hold.
    assertTrue(rank("d") > rank("e"))
    assertTrue(rank("c") > rank("d"))
    val edgeProps = graph.edges.collect().map(r => parse(r.getAs[String](AtlasGraphSchema.EDGE.PROPS)))
    assertEquals(4, edgeProps.length)
    // Every edge gains a weight and keeps its km of 1.
    assertTrue(edgeProps.forall(p => (p \ "weight").values != None && (p \ "km").values == BigInt(1)))
  }

  @Test
  def bfsKeepsTheShortestPathAndRenamesItsEdges(): Unit = {
    val graph = run("bfs", Map(AtlasProcessBfsParams.SOURCE_FILTER -> "node_id = 'a'", AtlasProcessBfsParams.TARGET_FILTER -> "node_id = 'd'",
      AtlasProcessBfsParams.EDGE_NEW_CLASS -> "PATH"))
    // a->b->c->d is the only path from a to d, so e and the edge ca drop out.
    assertEquals(Set("a", "b", "c", "d"), graph.vertices.collect().map(_.getAs[String](AtlasGraphSchema.NODE.ID)).toSet)
    val edges = graph.edges.collect()
    assertEquals(Set("ab", "bc", "cd"), edges.map(_.getAs[String](AtlasGraphSchema.EDGE.ID)).toSet)
    // Every kept edge takes EDGE_NEW_CLASS as its class.
    assertTrue(edges.forall(_.getAs[String](AtlasGraphSchema.EDGE.CLASS) == "PATH"))
  }
}
