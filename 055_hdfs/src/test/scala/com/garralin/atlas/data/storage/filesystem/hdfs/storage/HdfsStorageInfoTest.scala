/*
 * Runs HdfsStorageInfo file operations against a one-DataNode MiniDFSCluster through a FileSystem
 * the test owns. It checks that closing streams leaves that FileSystem usable, that a move renames
 * the file, and that a refused rename throws and leaves the source in place.
 */
package com.garralin.atlas.data.storage.filesystem.hdfs.storage

import java.io.IOException
import java.nio.file.Files

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.hadoop.hdfs.MiniDFSCluster
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class HdfsStorageInfoTest {

  @Test
  def closingAnExistStreamKeepsTheSharedFileSystemOpen(): Unit = {
    val conf = new Configuration()
    conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, Files.createTempDirectory("dfs").toString)
    val cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1).build()
    try {
      cluster.waitActive()
      // newInstance bypasses Hadoop's FileSystem cache, so only the test's own close at the end
      // closes this instance.
      val shared = FileSystem.newInstance(cluster.getURI, conf)
      val storage = new HdfsStorageInfo {
        override def _getFileSystem: FileSystem = shared
      }
      val output = storage._getExistStandardOutput("/a/one.txt", Map())
      output.write("abc".getBytes("UTF-8"))
      output.close()
      val input = storage._getExistStandardInput("/a/one.txt", Map())
      // Reading after the output stream closed shows the shared FileSystem is still open.
      assertEquals(3L, input.getLength)
      input.close()

      storage._move("/a/one.txt", "/a/two.txt")
      assertFalse(storage._isExist("/a/one.txt"))
      assertTrue(storage._isExist(new Path("/a/two.txt")))
      // a rename that HDFS refuses (the target's parent is missing) is reported, not taken as done
      assertThrows(classOf[IOException], () => storage._move("/a/two.txt", "/b/c/two.txt"))
      assertTrue(storage._isExist("/a/two.txt"))
      shared.close()
    } finally {
      cluster.shutdown()
    }
  }
}
