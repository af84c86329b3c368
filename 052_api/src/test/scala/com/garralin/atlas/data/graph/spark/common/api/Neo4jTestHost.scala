/*
 * Runs a Neo4j host main class in a child JVM for tests, on a port found free at construction, and
 * start blocks until the child prints a readiness line. The child's classpath is its classes
 * directory plus the contents of a classpath file beside it. The child's stderr goes to a file in
 * a fresh temporary home directory.
 */
package com.garralin.atlas.data.graph.spark.common.api

import java.io.{BufferedReader, File, InputStreamReader}
import java.net.ServerSocket
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}
import java.util.concurrent.TimeUnit

/**
 * Starts 057_neo4j-host's Neo4jHost (a Neo4j 5 server, built on Scala 2.13) in a JVM of its own, on a free
 * Bolt port of 127.0.0.1, with the classpath that module wrote to target/neo4j-host.classpath.
 */
class Neo4jTestHost(val password: String) {
  /**
   * Binding port 0 lets the OS pick a free port; the socket is closed at once so the child can
   * bind it.
   */
  val port: Int = {
    val socket = new ServerSocket(0)
    try socket.getLocalPort finally socket.close()
  }
  private var process: Process = _

  def start(): Unit = {
    val hostDir = new File(System.getProperty("neo4j.host.dir", "../057_neo4j/neo4j-host/target")).getAbsoluteFile
    val classpath = new File(hostDir, "classes").getPath + File.pathSeparator +
      new String(Files.readAllBytes(new File(hostDir, "neo4j-host.classpath").toPath), StandardCharsets.UTF_8).trim
    // Files.createTempDirectory requires target to exist under the working directory.
    val home = Files.createTempDirectory(Paths.get("target"), "neo4j-home")
    val java = Paths.get(System.getProperty("java.home"), "bin", "java").toString
    val builder = new ProcessBuilder(java, "-Xmx1g", "-cp", classpath,
      "com.garralin.atlas.data.storage.graph.neo4j.host.Neo4jHost", home.toString, port.toString, password)
    builder.redirectError(home.resolve("neo4j-host.err").toFile)
    process = builder.start()
    val out = new BufferedReader(new InputStreamReader(process.getInputStream, StandardCharsets.UTF_8))
    var line = out.readLine()
    // readLine blocks; null means the child's stdout ended before the ready line appeared.
    while (line != null && !line.startsWith("NEO4J READY")) line = out.readLine()
    if (line == null) throw new IllegalStateException(s"Neo4j did not start, see ${home.resolve("neo4j-host.err")}")
  }

  def stop(): Unit = if (process != null) {
    process.getOutputStream.close()
    // Closes the child's stdin, waits up to 60 seconds, then kills it forcibly.
    if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly()
  }
}
