/*
 * Wraps a java.io.File as an IFileset entry for the local or shared-directory storage. Name,
 * absolute path, directory flag and extension are fixed once in the constructor. Modification
 * time, size, disk space, permissions, existence and deletion read the live file on each call, so
 * they show the disk as it is at that moment. The caller supplies the relative path, working it
 * out against its own base directory.
 */
package com.garralin.adf.gis.fs.directory;

import com.garralin.adf.gis.fs.IFileset;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.UserPrincipal;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// <summary>
/// 文件集合
/// </summary>
public class DirectoryFile implements IFileset {
    private static final Logger log = LoggerFactory.getLogger(DirectoryFile.class);
    private String name;
    private String fullPath;
    private String relativePath;
    private Boolean isDirectory;
    private String ext;

    private java.io.File file;

    public DirectoryFile(java.io.File oiFile, String relativePath){
        file = oiFile;
        this.relativePath = relativePath;
        name = oiFile.getName();
        fullPath = oiFile.getAbsolutePath();
        isDirectory = oiFile.isDirectory();

        ext = "";
        // The extension keeps the dot and starts at the last dot. "map.tif" gives ".tif",
        // "a.b.shp" gives ".shp", "README" gives "" and ".env" gives the whole name. Directories
        // always get "".
        if (!isDirectory) {
            int extLen = name.lastIndexOf(".");
            if (extLen >= 0) {
                ext = name.substring(extLen);
            }
        }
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
        return new Date(file.lastModified());
    }

    //文件大小
    public long getSize() {
        return file.length();
    }

    //磁盘空间
    public long getTotalSpace(){
        return file.getTotalSpace();
    }

    //文件所有者
    public String getOwnerName() {
        // Reads the owner through NIO. Any failure, such as a missing file or a file system
        // without owner support, is logged and returns null instead of an exception.
        try{
            UserPrincipal owner = Files.getOwner(file.toPath());
            return owner.getName();
        }catch (Exception oe){
            log.error(oe.getMessage(), oe);
            return null;
        }
    }

    //是否可读
    public boolean canRead() {
        return file.canRead();
    }

    //是否可写
    public boolean canWrite() {
        return file.canWrite();
    }

    //是否可执行
    public boolean canExecute() {
        return file.canExecute();
    }

    //文件（目录）是否存在
    public boolean exists(){
        return file.exists();
    }

    //删除文件（目录）
    public boolean delete(){
        return file.delete();
    }
}
