/*
 * The contract for a feature class. It covers schema information (OID and shape field names,
 * fields, feature and geometry type, Z/M flags, tolerance and spatial reference), field edits,
 * extent upkeep and spatial index management. It also covers reading and editing features through
 * cursors, by filter or by object id.
 */
package com.garralin.atlas.datasource.gis.vector;

import com.garralin.atlas.datasource.gis.IDataset;
import com.garralin.atlas.datasource.gis.basic.GeometryType;
import com.garralin.atlas.datasource.gis.basic.IEnvelope;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;

public interface IFeatureClass extends IDataset{

    String getOidFieldName();

    IFields getFields();

    FeatureType getFeatureType();

    GeometryType getGeometryType();

    String getFeatureDatasetName();

    Double getTolerance();

    boolean isHasM();

    boolean isHasZ();

    /**
     * 获取要素的范围值（矩形范围内）
     *
     * @return
     */
    IEnvelope getExtent();

    ISpatialReferenceSystem getSpatialReference();

    String getShapeFieldName();

    /**
     * addField takes a full definition. alterField and deleteField find the target field by its
     * name.
     */
    boolean addField(IField field);

    boolean alterField(String fieldName, IField field);

    boolean deleteField(String fieldName);

    /**
     * 更新范围
     *
     * @return
     */
    IEnvelope updateExtent();

    /**
     * 修改输入范围
     * @param env
     * @return
     */
    boolean changeExtent(IEnvelope env);

    boolean createSpatialIndex();

    boolean deleteSpatialIndex();

    /**
     * searchFeature and updateFeature take a filter. insertFeature takes none and returns a cursor
     * for inserting features.
     */
    IFeatureCursor searchFeature(IQueryFilter filter);

    IFeatureCursor insertFeature();

    IFeatureCursor updateFeature(IQueryFilter filter);

    /**
     * Deletes either one feature by object id or every feature that the filter matches.
     */
    boolean deleteFeature(int oid);

    boolean deleteFeature(IQueryFilter queryFilter);

    long featureCount(IQueryFilter queryFilter);

    IFeature getFeature(int oid);

    IFeature createFeature();

}
