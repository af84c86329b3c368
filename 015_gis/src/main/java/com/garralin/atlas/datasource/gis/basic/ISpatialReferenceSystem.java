package com.garralin.atlas.datasource.gis.basic;

/**
 * 空间参考坐标系
 *
 */
public interface ISpatialReferenceSystem
{

    /// <summary>
    /// 坐标系Srid
    /// </summary>
    int getSrid();

    /// <summary>
    /// 坐标系名称
    /// </summary>
    String getName();

    /// <summary>
    /// 坐标系类型
    /// </summary>
    SpatialReferenceSystemType getType();

    /// <summary>
    /// 获取wkt
    /// </summary>
    String getWkt();

}
