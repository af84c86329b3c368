/*
 * Holds a snapshot of one HDFS FileStatus as an IFileset entry. Every value is fixed in the
 * constructor from the status and from the url and dataFolder fields of the owning
 * HDFSFileStorage, so later changes on the cluster are not seen. The permission, existence and
 * delete methods return constants instead of asking HDFS; deletion goes through
 * HDFSFileStorage.deleteFile.
 */
package com.garralin.adf.gis.fs.hdfs;

import com.garralin.adf.gis.fs.IFileset;

import java.util.Date;

import org.apache.hadoop.fs.FileStatus;

/// <summary>
/// HDFS文件集合
/// </summary>
public class HDFSFile implements IFileset {
    private String name;
    private String fullPath;
    private String relativePath;
    private Boolean isDirectory;
    private String ext;
    private long size;
    private Date modifyTime;

    private HDFSFileStorage storage;
    private FileStatus status;

    public HDFSFile(HDFSFileStorage storage, FileStatus fileStatus){
        this.storage = storage;
        status = fileStatus;
        // The full path is the storage url followed by the path part of the status URI. For
        // example, "namenode:9000" plus "/gis/data/a.tif" gives "namenode:9000/gis/data/a.tif",
        // the form that HDFSFileStorage.toPath strips back.
        fullPath = storage.url +  fileStatus.getPath().toUri().getPath();
        relativePath = toRelativePath(fullPath);
        name = fileStatus.getPath().getName();
        isDirectory = fileStatus.isDirectory();

        ext = "";
        // Uses the same rule as for local files: the suffix from the last dot, dot included.
        // Directories and names without a dot get "".
        if (!isDirectory) {
            int extLen = name.lastIndexOf(".");
            if (extLen >= 0) {
                ext = name.substring(extLen);
            }
        }

        size = fileStatus.getLen();
        Long time = fileStatus.getModificationTime();
        modifyTime =  new Date(time);
    }

    //名称
    public String getName() {
        return name;
    }

    //全路径
    @Override
    public String getFullPath() {
        return fullPath;
    }

    @Override
    public String getRelativePath() {
        return relativePath;
    }

    //是否文件夹
    public boolean getIsDirectory() {
        return isDirectory;
    }

    //文件后缀
    public String getExt() {
        return ext;
    }

    //修改时间
    public Date getModifyTime() {
        return modifyTime;
    }

    //文件大小
    public long getSize() {
        return size;
    }

    //磁盘空间
    public long getTotalSpace(){
        // Returns the file length, the same value as getSize.
        return size;
    }

    //文件所有者
    public String getOwnerName() {
        return status.getOwner();
    }

    //是否可读
    public boolean canRead() {
        return true;
    }

    //是否可写
    public boolean canWrite() {
        return false;
    }

    //是否可执行
    public boolean canExecute() {
        return false;
    }

    //文件（目录）是否存在
    public boolean exists(){
        return true;
    }

    //删除文件（目录）
    public boolean delete(){
        return false;
    }

    /**
     * Trailing slashes are removed from both paths before they are compared. Take url
     * "namenode:9000" and dataFolder "/gis/data". Then "namenode:9000/gis/data/maps/a.tif" gives
     * "maps/a.tif". The data folder itself returns "" early, and a path outside it ends up as "/".
     */
    private String toRelativePath(String fileFullPath) {
        String relativePath = "";
        String basicPath = storage.url + storage.dataFolder;
        if(basicPath.endsWith("/"))
            basicPath = basicPath.substring(0, basicPath.length() - 1);
        if(fileFullPath.endsWith("/"))
            fileFullPath = fileFullPath.substring(0, fileFullPath.length() - 1);
        if (fileFullPath.startsWith(basicPath)) {
            if (fileFullPath.length() == basicPath.length()) {
                return "";
            }
            relativePath = fileFullPath.substring(basicPath.length() + 1);
        }
        if(relativePath.length() == 0)
            relativePath = "/";
        return relativePath;
    }
}
