/*
 * A dataset exposing a spatial reference. It creates feature classes from fields, a feature type
 * given as a string and a shape field name.
 */
package com.garralin.atlas.datasource.gis.vector;

import com.garralin.atlas.datasource.gis.IDataset;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;

public interface IFeatureDataset extends IDataset{

    ISpatialReferenceSystem getSpatialReference();

    IFeatureClass createFeatureClass(String className, IFields fields, String featureType, String shapeFieldName);

}
