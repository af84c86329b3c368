/*
 * Implements the storage interface on HDFS, using FileSystem instances borrowed from a pool shared
 * per user and address. The constructor splits the given location into a cluster address and a
 * data folder. connect borrows a FileSystem and must come before listFile, getFile, deleteFile and
 * upload, which use it directly; close gives it back to the pool. Incoming paths may carry the
 * address prefix, which toPath strips, and results come back as HDFSFile snapshots whose paths
 * carry the prefix again.
 */
package com.garralin.adf.gis.fs.hdfs;

import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathExistsException;
import org.apache.hadoop.fs.PathIsDirectoryException;
import org.apache.hadoop.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// <summary>
/// HDFS文件存储
/// </summary>
public class HDFSFileStorage implements IFileStorage {
    private final Logger log = LoggerFactory.getLogger(HDFSFileStorage.class);
    /**
     * A 10 MiB buffer, used by copyBytes for each uploaded file.
     */
    private static final int BUFFER_SIZE = 1024*1024*10;
    private GenericObjectPool<FileSystem> pool;

    /**
     * url and dataFolder are protected so that HDFSFile, in the same package, can read them to
     * build full and relative paths.
     */
    protected String url;
    private String userName;
    private String password;
    protected String dataFolder;
    private Map options;
    //连接对象
    protected FileSystem fileSystem = null;

    /**
     * Splits at the first slash. "namenode:9000/gis/data" gives url "namenode:9000" and dataFolder
     * "/gis/data", while "namenode:9000" alone gives dataFolder "/". An empty user name becomes
     * null, so it is treated the same as a missing one.
     */
    public HDFSFileStorage(String fullPath, String userName, String password, Map options){
        this.userName = userName;
        this.password = password;
        this.options = options;
        if(userName != null && userName.length() == 0)
            this.userName = null;
        int split_pos = fullPath.indexOf("/");
        if(split_pos < 0){
            url = fullPath;
            dataFolder = "/";
        } else{
            url = fullPath.substring(0, split_pos);
            dataFolder = fullPath.substring(split_pos);
        }
    }

    @SneakyThrows
    @Override
    public boolean connect() {
        //连接
        try {
            // Borrows only when no instance is held, so repeated connect calls keep the same
            // FileSystem. HDFSPoolFactory.getPool finds or creates the pool for this user and
            // address.
            if(fileSystem == null){
                pool = HDFSPoolFactory.getPool(url, dataFolder, userName, password, options);
                fileSystem = pool.borrowObject();
            }
        } catch (Exception ex){
            throw ex;
        }
        return true;
    }

    @Override
    public void close() {
        //关闭
        try {
            // The instance goes back to the pool instead of being closed. The field is cleared so
            // that a later connect borrows again. Errors while returning it are only logged.
            if(pool != null)
                pool.returnObject(fileSystem);
            fileSystem = null;
        } catch (Exception oe){
            log.error(url + "关闭异常", oe);
        }
    }

    @SneakyThrows
    @Override
    public List<IFileset> listFile(String fullPath, boolean recursion) {
        try {
            Path path = toPath(fullPath);
            boolean exist = fileSystem.exists(path);
            if (!exist) {
                throw new RuntimeException("路径不存在："+fullPath);
            }
            List<IFileset> list = new ArrayList<>();
            // Entries come back in listStatus order, unsorted, and with recursion each
            // subdirectory's contents follow it. The nested call receives the child's full path
            // string as Hadoop gives it; toPath turns this into a Path unchanged unless it starts
            // with url.
            FileStatus[] fileStatuses = fileSystem.listStatus(path);
            for(FileStatus fileStatus : fileStatuses){
                list.add(new HDFSFile(this, fileStatus));
                if(recursion && fileStatus.isDirectory()){
                    list.addAll(listFile(fileStatus.getPath().toString(), recursion));
                }
            }
            return list;
        } catch (IOException e) {
            throw e;
        }
    }

    @SneakyThrows
    @Override
    public IFileset getFile(String fullPath) {
        try {
            Path path = toPath(fullPath);
            // getFileStatus throws FileNotFoundException for a missing path. Through SneakyThrows,
            // this reaches the caller as an undeclared exception.
            FileStatus fileStatus = fileSystem.getFileStatus(path);
            return new HDFSFile(this, fileStatus);
        } catch (IOException e) {
            throw e;
        }
    }

    @SneakyThrows
    @Override
    public boolean deleteFile(String fullPath) {
        try {
            Path path = toPath(fullPath);
            boolean exist = fileSystem.exists(path);
            // A missing path counts as already deleted, so the method returns true.
            if (!exist)
                return true;
            //文件夹需要递归删除
            FileStatus fileStatus = fileSystem.getFileStatus(path);
            boolean isDirectory = fileStatus.isDirectory();
            // The recursive flag equals the directory flag, so a directory is removed with its
            // contents and a file is removed on its own.
            return fileSystem.delete(path, isDirectory);
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public IFileset createDirectory(String path, String name) {
        throw new UnsupportedOperationException("暂不支持创建");
    }

    @SneakyThrows
    @Override
    public IFileset upload(String srcFile, String destFile, boolean overwrite) {
        try {
            Path path = toPath(destFile);
            try {
                // Errors from the copy or the status lookup are logged with the source path and
                // rethrown. The returned entry describes the path given as destFile.
                copy(new File(srcFile), fileSystem, path, overwrite);
                FileStatus fileStatus = fileSystem.getFileStatus(path);
                return new HDFSFile(this, fileStatus);
            } catch (IOException ie) {
                log.error(srcFile + " 文件上传失败，" + ie.getMessage(), ie);
                throw ie;
            }
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Copies a local file or folder tree to HDFS. It returns false only when a target directory
     * cannot be created. For a folder, each child goes to dst/childName through a recursive call,
     * which resolves its own destination again. A plain file is streamed in with create, which
     * replaces an existing file at dst.
     */
    private static boolean copy(File src, FileSystem dstFS, Path dst, boolean overwrite) throws IOException {
        dst = resolveDestination(src.getName(),dstFS, dst, overwrite);
        if (src.isDirectory()) {
            if (!dstFS.exists(dst)) {
                if(!dstFS.mkdirs(dst)) {
                    return false;
                }
            }
            for(File f : FileUtil.listFiles(src)) {
                    copy(f, dstFS, new Path(dst, f.getName()), overwrite);
                }
            return true;
        } else if (src.isFile()) {
            InputStream in = null;
            FSDataOutputStream out = null;
            try {
                in = Files.newInputStream(src.toPath());
                out = dstFS.create(dst);
                // The true flag makes copyBytes close both streams when it finishes. On failure
                // the catch closes both streams before rethrowing.
                IOUtils.copyBytes(in, out, BUFFER_SIZE, true);
            } catch(IOException ioe) {
                IOUtils.closeStream(out);
                IOUtils.closeStream(in);
                throw ioe;
            }
            return true;
        } else {
            // The source is neither a file nor a directory. An unreadable source reports
            // permission denied; anything else reports that it does not exist.
            if(!src.canRead()) {
                throw new IOException(src.toString() + ": Permission denied");
            } else {
                throw new IOException(src.toString() + ": No such file or directory");
            }
        }
    }

    /**
     * Picks the real target. A missing dst is used as is, and an existing file is used only with
     * overwrite, otherwise PathExistsException. For an existing directory with a source name, the
     * method descends once (a.tif onto the folder /data becomes /data/a.tif) and checks again with
     * srcName null. There, a directory is returned only with overwrite and otherwise raises
     * PathIsDirectoryException.
     */
    private static Path resolveDestination(String srcName,  FileSystem destFS, Path dst, boolean overwrite) throws IOException {

        FileStatus dstStatus = null;
        try {
            dstStatus = destFS.getFileStatus(dst);
        } catch (FileNotFoundException fnfe) {
            // dst may not exist
        }

        if (null == dstStatus) {
            // dst doesn't exist
            return dst;
        }

        if (dstStatus.isDirectory()) {
            // If dst is a directory
            if (null == srcName) {
                if (overwrite) {
                    return dst;
                }
                throw new PathIsDirectoryException(dst.toString());
            } else {
                return resolveDestination(null, destFS, new Path(dst, srcName), overwrite);
            }
        } else {
            // If dst is a file, error out unless overwriting
            if (!overwrite) {
                throw new PathExistsException(dst.toString(),
                        "Target " + dst + " already exists");
            }
        }
        return dst;
    }

    /**
     * Turns a caller path into an HDFS Path. Null or empty means dataFolder, a leading url is
     * removed, and an empty remainder becomes the root. So "namenode:9000/gis/data/a.tif" gives
     * "/gis/data/a.tif", and "namenode:9000" gives "/".
     */
    private Path toPath(String fullPath){
        if(fullPath == null || fullPath.length() == 0)
            fullPath = this.dataFolder;

        String realPath = fullPath;
        if(fullPath.startsWith(url)){
            realPath = fullPath.substring(url.length());
        }
        if(realPath.length() == 0)
            realPath = "/";
        return new Path(realPath);
    }
}
