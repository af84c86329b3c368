/*
 * A workspace contract covering transactions and raw SQL execution. It also opens or creates
 * feature datasets, feature classes, tables and mosaic datasets.
 */
package com.garralin.atlas.datasource.gis.vector;

import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;
import com.garralin.atlas.datasource.gis.raster.PixelDataType;

public interface IFeatureWorkspace extends IWorkspace{

    boolean getInTransaction();

    void beginTransaction();

    void commitTransaction();

    void rollbackTransaction();

    /**
     * Takes SQL text and returns an int. excuteQuerySql instead returns an ICursor over the
     * query's rows.
     */
    int excuteSql(String sql);

    ICursor excuteQuerySql(String sql);

    void synchronize();

    IFeatureDataset openFeatureDataset(String dsName);

    IFeatureDataset creatFeatureDataset(String name, ISpatialReferenceSystem ref);

    IFeatureClass openFeatureClass(String name);

    /**
     * Here featureType is a String, while IFeatureClass reports the kind as the FeatureType enum.
     */
    IFeatureClass createFeatureClass(String class_name, IFields fields, String featureType, String shapeFieldName);

    ITable openTable(String name);

    ITable creatTable(String name, IFields fields, String config_keyword);

    IMosaicDataset openMosaicDataset(String name);

    IMosaicDataset createMosaicDataset(String name, ISpatialReferenceSystem ref, int bandCount, PixelDataType pixelDataType);

}
