/*
 * Adds the spatial settings to the inherited query fields; Lombok's equality and hashing include
 * the parent's fields because callSuper is true.
 */
package com.garralin.adf.gis.geodb.filter;

import com.garralin.adf.gis.basic.geometry.IGeometry;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SpatialQueryFilter extends QueryFilter implements ISpatialFilter {
    /**
     * Starts as Intersects, so a filter given only a geometry still has a relation; geometry and
     * geometryField stay null until set.
     */
    private SpatialRelationType spatialRel = SpatialRelationType.Intersects;
    private IGeometry geometry;
    private String geometryField;

    @Override
    public SpatialRelationType getSpatialRel() {
        return spatialRel;
    }

    public IGeometry getGeometry() {
        return geometry;
    }

    public String getGeometryField() {
        return geometryField;
    }

    public void setSpatialRel(SpatialRelationType spatialRel) {
        this.spatialRel = spatialRel;
    }

    public void setGeometry(IGeometry geometry) {
        this.geometry = geometry;
    }

    public void setGeometryField(String geometryField) {
        this.geometryField = geometryField;
    }
}
