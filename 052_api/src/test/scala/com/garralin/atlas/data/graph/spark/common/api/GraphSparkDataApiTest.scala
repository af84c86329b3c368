/*
 * Tests the Spark graph data API end to end against a Neo4j server running in a separate JVM. It
 * seeds three City nodes and two ROAD edges, loads them into the catalogue as a GraphFrame and
 * checks the vertex and edge columns. It then caches the frames, empties the database and saves
 * the graph back, checking the stored props. The Neo4j host starts before the Spark runtime and is
 * stopped after all tests.
 */
package com.garralin.atlas.data.graph.spark.common.api

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.framework.spark.common.SparkRuntime
import org.graphframes.GraphFrame
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{AfterAll, BeforeAll, Test, TestInstance}
import org.neo4j.driver.{AuthTokens, GraphDatabase}

import scala.collection.JavaConverters._

@TestInstance(Lifecycle.PER_CLASS)
class GraphSparkDataApiTest {

  /**
   * Built with the test instance, so its free port is chosen before start runs.
   */
  private val neo4j = new Neo4jTestHost("atlas-graph-test")

  @BeforeAll
  def start(): Unit = {
    neo4j.start()
    System.setProperty("spark.master", "local[2]")
    SparkRuntime.start(SparkRuntime.StartMode.CLUSTER, "atlas-graph-test", -1, 1, 2)
  }

  @AfterAll
  def stop(): Unit = neo4j.stop()

  /**
   * Opens a fresh driver and session for each statement and closes both, session first, even when
   * read throws.
   */
  private def cypher[T](query: String)(read: org.neo4j.driver.Result => T): T = {
    val driver = GraphDatabase.driver(s"bolt://127.0.0.1:${neo4j.port}", AuthTokens.basic("neo4j", neo4j.password))
    try {
      val session = driver.session()
      try read(session.run(query)) finally session.close()
    } finally driver.close()
  }

  // Neo4j -> GraphFrame in the catalogue -> Neo4j, through the data API that the RPC server calls
  @Test
  def loadsGraphFromNeo4jAndSavesItBack(): Unit = {
    // consume drains the result so the CREATE has finished before the session closes.
    cypher(
      """CREATE (a:City {node_id:'a', node_name:'Alpha', node_class:'City', node_props:'{"pop":1}'}),
        |       (b:City {node_id:'b', node_name:'Beta', node_class:'City', node_props:'{"pop":2}'}),
        |       (c:City {node_id:'c', node_name:'Gamma', node_class:'City', node_props:'{"pop":3}'}),
        |       (a)-[:ROAD {edge_id:'ab', edge_name:'a-b', edge_class:'ROAD', edge_props:'{"km":5}'}]->(b),
        |       (b)-[:ROAD {edge_id:'bc', edge_name:'b-c', edge_class:'ROAD', edge_props:'{"km":7}'}]->(c)""".stripMargin)(_.consume())
    val url = Map(AtlasDataParams.ATLAS_DATA_URL -> s"neo4j://neo4j/${neo4j.password}@127.0.0.1:${neo4j.port}/neo4j")
    val name = AtlasDataName("graph", "cities")

    GraphSparkDataApi.loadGraphData(name, None, "graph", url)

    val (dataSet, labels) = DataManager.get[Any, Any, Any](name, None)
    assertEquals(DataManager.DataType.GRAPH, labels.get(DataManager.DATA_TYPE))
    val graph = dataSet.getAtlasData.asInstanceOf[GraphFrame]
    val nodes = graph.vertices.collect().map(r => r.getAs[String](AtlasGraphSchema.NODE.ID) -> r).toMap
    assertEquals(Set("a", "b", "c"), nodes.keySet)
    assertEquals("Beta", nodes("b").getAs[String](AtlasGraphSchema.NODE.NAME))
    assertEquals("""{"pop":2}""", nodes("b").getAs[String](AtlasGraphSchema.NODE.PROPS))
    val edges = graph.edges.collect()
    assertEquals(Set("ab", "bc"), edges.map(_.getAs[String](AtlasGraphSchema.EDGE.ID)).toSet)
    val ab = edges.find(_.getAs[String](AtlasGraphSchema.EDGE.ID) == "ab").get
    // GraphFrames ties an edge's src to its source vertex's id column, so edge ab must point at
    // vertex a's id.
    assertEquals(nodes("a").getAs[Long]("id"), ab.getAs[Long]("src"))
    assertEquals("City", ab.getAs[String](AtlasGraphSchema.EDGE.NODE_ST_CLASS))
    // The motif matches each directed edge once: a to b and b to c.
    assertEquals(2L, graph.find("(x)-[e]->(y)").count())

    // cache the catalogued graph (the frames read Neo4j lazily), wipe the store, then write the graph back with its props
    DataManager.persistData(name, None)
    // A valid storage level shows the vertices are cached, so wiping Neo4j next does not empty the
    // catalogued graph.
    assertTrue(graph.vertices.storageLevel.isValid)
    cypher("MATCH (n) DETACH DELETE n")(_.consume())
    // WRITE_JSON_FIELDS names the node and edge props columns for this save.
    GraphSparkDataApi.saveGraphData(name, None, "graph",
      url + (AtlasGraphDataSet.WRITE_JSON_FIELDS -> s"${AtlasGraphSchema.NODE.PROPS},${AtlasGraphSchema.EDGE.PROPS}"))

    val saved = cypher("MATCH (s:City)-[e:ROAD]->(d:City) RETURN s.node_id + '>' + d.node_id AS pair, s.node_props AS props, e.edge_props AS edgeProps ORDER BY pair")(
      _.list().asScala.map(r => (r.get("pair").asString(), r.get("props").asString(), r.get("edgeProps").asString())).toList)
    assertEquals(List(("a>b", """{"pop":1}""", """{"km":5}"""), ("b>c", """{"pop":2}""", """{"km":7}""")), saved)
    // Exactly three nodes: each vertex was written once, even though b ends one edge and starts
    // the other.
    assertEquals(3L, cypher("MATCH (n:City) RETURN count(n) AS c")(_.single().get("c").asLong()))
  }
}
