/*
 * Exercises two file storage back ends through their common IFileset results: a local directory
 * storage on a JUnit temp folder, and an HDFS storage on an in-process one-node MiniDFSCluster.
 * Each test connects, creates or uploads, lists, reads and deletes, checking names, sizes and
 * relative paths.
 */
package com.garralin.adf.gis.fs;

import com.garralin.adf.gis.fs.directory.DirectoryFileStorage;
import com.garralin.adf.gis.fs.hdfs.HDFSFileStorage;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class FileStorageTest {

    @TempDir
    File tempDir;

    @Test
    void directoryStorageListsReadsWritesAndDeletes() throws Exception {
        Files.write(new File(tempDir, "a.txt").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        DirectoryFileStorage storage = new DirectoryFileStorage(tempDir.getAbsolutePath(), null, null);
        // connect returns true for an existing root, while a missing root makes it throw rather
        // than return false.
        assertTrue(storage.connect());

        IFileset folder = storage.createDirectory(tempDir.getAbsolutePath(), "sub");
        assertTrue(folder.getIsDirectory());
        assertEquals("sub", folder.getRelativePath());
        Files.write(new File(tempDir, "sub/b.shp").toPath(), new byte[5]);

        List<IFileset> files = storage.listFile(tempDir.getAbsolutePath(), true);
        // directories first, then files by path
        assertEquals("sub", files.get(0).getName());
        // The recursive listing holds sub, a.txt and sub/b.shp.
        assertEquals(3, files.size());
        IFileset shp = storage.getFile(new File(tempDir, "sub/b.shp").getAbsolutePath());
        assertEquals(5, shp.getSize());
        // Relative paths use the platform separator, for example sub\b.shp on Windows.
        assertEquals("sub" + File.separator + "b.shp", shp.getRelativePath());

        assertTrue(storage.deleteFile(shp.getFullPath()));
        // After deletion getFile still returns an object, which reports exists as false instead of
        // being null.
        assertFalse(storage.getFile(shp.getFullPath()).exists());
        assertThrows(RuntimeException.class, () -> new DirectoryFileStorage(new File(tempDir, "none").getPath(), null, null).connect());
    }

    @Test
    void hdfsStorageUploadsListsReadsAndDeletes() throws Exception {
        Configuration conf = new Configuration();
        conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, new File(tempDir, "dfs").getAbsolutePath());
        MiniDFSCluster cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1).build();
        try {
            cluster.waitActive();
            FileSystem dfs = cluster.getFileSystem();
            dfs.mkdirs(new Path("/data"));
            // The storage connects as atlas, so that user must own /data to write beneath it.
            dfs.setOwner(new Path("/data"), "atlas", "supergroup");
            File local = new File(tempDir, "tile.png");
            Files.write(local.toPath(), "png-bytes".getBytes(StandardCharsets.UTF_8));

            String url = "localhost:" + cluster.getNameNodePort();
            HDFSFileStorage storage = new HDFSFileStorage(url + "/data", "atlas", null, new HashMap<>());
            assertTrue(storage.connect());

            // /data/tiles does not exist yet, so the upload creates the parent directory.
            IFileset uploaded = storage.upload(local.getAbsolutePath(), "/data/tiles/tile.png", false);
            assertEquals("tile.png", uploaded.getName());
            // 9 is the byte length of png-bytes.
            assertEquals(9, uploaded.getSize());
            // With the last argument false, a second upload to the same path throws.
            assertThrows(Exception.class, () -> storage.upload(local.getAbsolutePath(), "/data/tiles/tile.png", false));

            List<String> names = storage.listFile("/data", true).stream().map(IFileset::getName).collect(Collectors.toList());
            assertEquals(java.util.Arrays.asList("tiles", "tile.png"), names);
            try (FSDataInputStream in = dfs.open(new Path("/data/tiles/tile.png"))) {
                byte[] read = new byte[9];
                in.readFully(read);
                assertEquals("png-bytes", new String(read, StandardCharsets.UTF_8));
            }
            // getFile also accepts a path prefixed with the host:port URL.
            assertTrue(storage.getFile(url + "/data/tiles").getIsDirectory());
            // an existing directory as destination takes the file under its own name
            storage.upload(local.getAbsolutePath(), "/data", false);
            assertEquals(9, dfs.getFileStatus(new Path("/data/tile.png")).getLen());
            HashMap<String, Object> options = new HashMap<>();
            // Neither a null option value nor a null user may stop connect from succeeding.
            options.put("dfs.client.socket-timeout", null);
            HDFSFileStorage noUser = new HDFSFileStorage(url + "/data", null, null, options);
            assertTrue(noUser.connect());
            noUser.close();

            // The directory still holds tile.png, so deleteFile removes non-empty directories.
            assertTrue(storage.deleteFile("/data/tiles"));
            assertFalse(dfs.exists(new Path("/data/tiles")));
            storage.close();
        } finally {
            // The cluster is shut down in finally so that a failing assertion does not leave it
            // running.
            cluster.shutdown();
        }
    }
}
