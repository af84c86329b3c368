package com.garralin.adf.gis.fs;

import java.util.List;

/// <summary>
/// 文件存储接口
/// </summary>
public interface IFileStorage {
    //连接
    boolean connect();

    //关闭
    void close();

    //获取文件夹下的文件
    List<IFileset> listFile(String  fullPath, boolean recursion);

    //获取文件
    IFileset getFile(String  fullPath);

    //删除文件（文件夹）
    boolean deleteFile(String  fullPath);

    //创建文件夹
    IFileset createDirectory(String path,String name);

    //文件上传
    IFileset upload(String  srcFile,String  destFile,boolean overwrite);
}
