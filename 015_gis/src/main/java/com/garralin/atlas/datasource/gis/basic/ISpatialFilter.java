package com.garralin.atlas.datasource.gis.basic;

/**
 * 空间查询条件接口
 */
public interface ISpatialFilter extends IQueryFilter
{
    /**
     * 获取空间关系
     */
    SpatialRelationType getSpatialRel();

    /**
     * 设置空间关系
     */
    void setSpatialRel(SpatialRelationType spatialRel);

    /**
     * 获取查询几何
     */
    IGeometry getGeometry();

    /**
     * 设置查询几何
     */
    void setGeometry(IGeometry geometry);

    /**
     * 获取空间字段名称
     */
    String getGeometryField();

    /**
     * 设置空间字段名称
     */
    void setGeometryField(String geometryField);

}
