/*
 * Row that also carries a geometry and the feature class it belongs to.
 */
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.IFeatureClass;

public interface IFeature extends IRow {
    IFeatureClass getFeatureClass();

    IGeometry getGeometry();

    void setGeometry(IGeometry geometry);
}
