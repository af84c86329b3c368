/*
 * Extends the query settings with a spatial relation, a geometry to compare against, and the name
 * of the geometry field.
 */
package com.garralin.adf.gis.geodb.filter;

import com.garralin.adf.gis.basic.geometry.IGeometry;

public interface ISpatialFilter extends IQueryFilter{
    SpatialRelationType getSpatialRel();

    void setSpatialRel(SpatialRelationType spatialRel);

    IGeometry getGeometry();

    void setGeometry(IGeometry geometry);

    String getGeometryField();

    void setGeometryField(String geometryField);

}
