/*
 * A mosaic dataset exposing catalog and boundary feature classes and a spatial reference. It can
 * refresh its extent and add a raster by path with a flag.
 */
package com.garralin.atlas.datasource.gis.vector;

import com.garralin.atlas.datasource.gis.IDataset;
import com.garralin.atlas.datasource.gis.basic.IEnvelope;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;

public interface IMosaicDataset extends IDataset {

    IFeatureClass getCatalog();

    IFeatureClass getBoundary();

    ISpatialReferenceSystem getSpatialReference();

    IEnvelope updateExtent();

    boolean addRaster(String rasterPath, boolean flag);

}
