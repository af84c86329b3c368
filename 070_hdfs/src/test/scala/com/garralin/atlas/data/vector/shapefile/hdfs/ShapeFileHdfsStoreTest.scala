/*
 * Runs the shared shapefile store round trip against an in-process HDFS cluster with one datanode,
 * stored under a new temp directory. The round trip gets an hdfs URL on the name node's port and a
 * function that lists the file names under /data/<sub>. The cluster is shut down even when the
 * round trip fails.
 */
package com.garralin.atlas.data.vector.shapefile.hdfs

import java.nio.file.Files

import com.garralin.atlas.data.vector.shapefile.ShapeFileStoreRoundTrip
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.Path
import org.apache.hadoop.hdfs.MiniDFSCluster
import org.junit.jupiter.api.Test

class ShapeFileHdfsStoreTest {

  @Test
  def writeAndReadShapefilesOnHdfs(): Unit = {
    val conf = new Configuration()
    conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, Files.createTempDirectory("dfs").toString)
    val cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1).build()
    try {
      cluster.waitActive()
      val dfs = cluster.getFileSystem
      dfs.mkdirs(new Path("/data"))
      val url = s"hdfs://127.0.0.1:${cluster.getNameNodePort}/data"
      ShapeFileStoreRoundTrip.writeAndRead(url,
        sub => dfs.listStatus(new Path("/data/" + sub)).map(_.getPath.getName).toSeq)
    } finally {
      cluster.shutdown()
    }
  }
}
