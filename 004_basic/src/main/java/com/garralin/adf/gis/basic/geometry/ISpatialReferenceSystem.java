package com.garralin.adf.gis.basic.geometry;

/**
 * 空间参考接口
 *  
 */
public interface ISpatialReferenceSystem {
    /**
     * 空间参考ID srid.
     * @return 空间参考ID，获取失败时为0，
     */
     int getSrid();

    /**
     * 空间参考名称
     * @return 空间参考名称
     */
    String getName();

    /**
     * 空间参考类型
     * @return SpatialReferenceSystemType
     */
    SpatialReferenceSystemType getType();

    /**
     * 空间参考WKT
     * @return 空间参考WKT
     */
     String getWkt();

    /**
     * 比较两个空间参考是否相同
     *
     * @param spatialReferenceSystem 空间参考
     * @return bool
     */
    boolean equalsSpatialReferenceSystem(ISpatialReferenceSystem spatialReferenceSystem);
}
