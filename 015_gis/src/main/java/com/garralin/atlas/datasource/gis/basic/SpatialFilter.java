/*
 * Adds a geometry, the name of its geometry field and a spatial relation (Intersects by default)
 * to the plain query filter.
 */
package com.garralin.atlas.datasource.gis.basic;

import lombok.Data;

/**
 * 空间查询过滤器类
 *
 */
@Data
public class SpatialFilter extends QueryFilter implements ISpatialFilter {
    private SpatialRelationType spatialRel = SpatialRelationType.Intersects;
    private IGeometry geometry;
    private String geometryField;

    /**
     * 构造函数
     */
    public SpatialFilter() {

    }
}
