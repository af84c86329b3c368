/*
 * Holds feature-class metadata over a JDBC table and supports reads only. searchFeature returns a
 * JdbcCursor, and getFeature runs a single select by oid, so getRow also returns a feature with
 * its geometry. Insert, update, extent and spatial-index requests throw
 * UnsupportedOperationException, while deletes and counts go to the inherited JdbcTable methods.
 * The shape field name set here decides which column getFeature turns into a geometry.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.Feature;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.util.Map;

class SdeOracleFeatureClass extends JdbcTable implements IFeatureClass {
    protected FeatureType featureType = FeatureType.Unknown;
    protected GeometryType geometryType = GeometryType.Unknown;
    protected IEnvelope extent = null;

    protected ISpatialReferenceSystem spatialReferenceSystem = null;
    protected String shapeFieldName = null;
    /**
     * Unlike the OGR class, this class can have a subtype field set, and getSubTypeFieldName
     * returns it.
     */
    protected String subTypeFieldName = null;

    protected CoordinateType coordinateType = CoordinateType.XY;

    protected Double tolerance;

    protected SdeOracleFeatureClass(IFeatureWorkspace workspace, String tableName, String aliasName, FeatureType featureType) {
        super(workspace, tableName, aliasName);
        this.type = GeoDatasetType.FeatureClass;
        this.featureType = featureType;
    }

    @Override
    public FeatureType getFeatureType() {
        return featureType;
    }

    protected void setFeatureType(FeatureType featureType) {
        this.featureType = featureType;
    }

    @Override
    public GeometryType getGeometryType() {
        return geometryType;
    }

    protected void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    protected void setFeatureDatasetName(String featureDatasetName) {
        // The feature dataset name is stored in the inherited parent dataset name.
        this.parentDatasetName = featureDatasetName;
    }

    @Override
    public Double getTolerance() {
        return tolerance;
    }

    protected void setTolerance(Double tolerance) {
        this.tolerance = tolerance;
    }

    @Override
    public CoordinateType getCoordinateType() {
        return coordinateType;
    }

    protected void setCoordinateType(CoordinateType coordinateType) {
        this.coordinateType = coordinateType;
    }

    @Override
    public ISpatialReferenceSystem getSpatialReferenceSystem() {
        return spatialReferenceSystem;
    }

    protected void setSpatialReferenceSystem(ISpatialReferenceSystem spatialReferenceSys) {
        this.spatialReferenceSystem = spatialReferenceSys;
    }

    @Override
    public String getShapeFieldName() {
        return shapeFieldName;
    }

    @Override
    public String getSubTypeFieldName() {
        return subTypeFieldName;
    }

    protected void setSubTypeFieldName(String subtypeFieldName) {
        this.subTypeFieldName = subtypeFieldName;
    }

    protected void setShapeFieldName(String shapeFieldName) {
        this.shapeFieldName = shapeFieldName;
    }

    @Override
    public IEnvelope getExtent() {
        return extent;
    }

    protected void setExtent(IEnvelope iExtent) {
        extent = iExtent;
    }

    @Override
    public IEnvelope updateExtent() {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean changeExtent(IEnvelope iExtent) {
        // The new extent is stored before the exception is thrown, so a caller that catches it
        // still sees the new value from getExtent.
        this.extent = iExtent;
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean createSpatialIndex() {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean deleteSpatialIndex() {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IFeatureCursor searchFeature(IQueryFilter queryFilter) {
        // The JdbcCursor is built from the workspace and this class; the other cursor requests
        // throw.
        return new JdbcCursor(workspace, this, queryFilter);
    }

    @Override
    public IFeatureCursor insertFeature() {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IFeatureCursor batchInsertFeature() {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IFeatureCursor updateFeature(IQueryFilter queryFilter) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean deleteFeature(Object oid) {
        return deleteRow(oid);
    }

    @Override
    public boolean deleteFeature(IQueryFilter queryFilter) {
        return deleteRow(queryFilter);
    }

    @Override
    public long featureCount(IQueryFilter queryFilter) {
        return count(queryFilter);
    }

    @Override
    public IFeature getFeature(Object oid) {
        // Only the oid value goes in as a bind parameter; the field list, full table name and oid
        // column come from metadata and are formatted into the SQL text.
        String sql = String.format("select %s from %s where %s=?", workspace.selectFieldList(this, null), this.getFullName(), this.getOidFieldName());

        Map<String, Object> map = workspace.queryOne(sql, oid);
        // queryOne returning null is taken to mean that no row matched.
        if (map == null) {
            return null;
        }

        String fidName = this.getOidFieldName();
        IFeature feature = new Feature(this, fidName, this.getShapeFieldName(), this.getFields());

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // The shape column is matched case-insensitively and its value is turned into a
            // geometry; every other column is set as a plain value under the key returned.
            if (entry.getKey().equalsIgnoreCase(this.getShapeFieldName())) {
                feature.setGeometry(workspace.toGeometry(entry.getValue()));
            } else {
                feature.setValue(entry.getKey(), entry.getValue());
            }
        }
        return feature;
    }


    @Override
    public IFeature createFeature() {
        // Builds an empty feature from the configured oid and shape field names; nothing is
        // written to the database here.
        return new Feature(this, oidFieldName, shapeFieldName, getFields());
    }

    @Override
    public IRow getRow(Object oid) {
        // Goes through getFeature, so a row read by oid is a feature that also carries its
        // geometry.
        return getFeature(oid);
    }
}
