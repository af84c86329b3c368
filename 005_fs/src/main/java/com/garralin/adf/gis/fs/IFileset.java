package com.garralin.adf.gis.fs;

import java.util.Date;

/// <summary>
/// 文件集合
/// </summary>
public interface IFileset {
    //名称
    String getName();

    //文件（目录）全路径
    String getFullPath();

    //文件（目录）相对路径
    String getRelativePath();

    //是否文件夹
    boolean getIsDirectory();

    //文件后缀
    String getExt();

    //修改时间
    Date getModifyTime();

    //文件大小
    long getSize();

    //文件夹磁盘空间
    long getTotalSpace();

    //文件所有者
    String getOwnerName();

    //是否可读
    boolean canRead();

    //是否可写
    boolean canWrite();

    //是否可执行
    boolean canExecute();

    //文件（目录）是否存在
    boolean exists();

    //删除文件（目录）
    boolean delete();
}
