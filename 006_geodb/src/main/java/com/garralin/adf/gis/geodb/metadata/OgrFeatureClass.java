/*
 * Holds feature-class metadata, filled through protected setters, and hands out OGR cursors over
 * the workspace's data source. Search and update requests get the filtered OgrCursor, and insert
 * requests get the whole-layer one that may open a layer transaction. Deletes and counts reuse
 * OgrTable's row methods, and getFeature reads one feature by FID straight from the layer. The
 * coordinate type stored here decides the Z and M flags that OgrCursor puts on written geometries.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feature class read and written through an OGR data source (dataSource). Rows, counts and
 * deletes are delegated to OgrTable.
 */
class OgrFeatureClass extends OgrTable implements IFeatureClass {
    protected FeatureType featureType = FeatureType.Unknown;
    protected GeometryType geometryType = GeometryType.Unknown;

    protected IEnvelope extent = null;
    protected ISpatialReferenceSystem spatialReferenceSystem = null;
    /**
     * Used by createFeature; getFeature asks the layer for its geometry column name instead.
     */
    protected String shapeFieldName = null;
    /**
     * Read by OgrCursor on insert and update, so written geometries get this class's Z and M
     * flags; XY unless set.
     */
    protected CoordinateType coordinateType = CoordinateType.XY;
    /**
     * Has no default, so it stays null until setTolerance is called.
     */
    protected Double tolerance;
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    protected OgrFeatureClass(IFeatureWorkspace workspace, String name, String aliasName, FeatureType featureType) {
        super(workspace, name, aliasName);
        type = GeoDatasetType.FeatureClass;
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

    protected void setSpatialReferenceSystem(ISpatialReferenceSystem spatialReferenceSystem) {
        this.spatialReferenceSystem = spatialReferenceSystem;
    }

    @Override
    public String getShapeFieldName() {
        return shapeFieldName;
    }

    @Override
    public String getSubTypeFieldName() {
        // No subtype field is kept for OGR classes, so this is null.
        return null;
    }

    protected void setShapeFieldName(String shapeFieldName) {
        this.shapeFieldName = shapeFieldName;
    }

    @Override
    public IEnvelope getExtent() {
        return extent;
    }

    protected void setExtent(IEnvelope extent) {
        this.extent = extent;
    }

    @Override
    public IEnvelope updateExtent() {
        return null;
    }

    @Override
    public boolean changeExtent(IEnvelope extent) {
        return false;
    }

    @Override
    public boolean createSpatialIndex() {
        // Sent to the data source as an SQL statement, so whether an index is built depends on the
        // driver's SQL dialect.
        String sql = "CREATE SPATIAL INDEX ON " + getName();
        this.dataSource.ExecuteSQL(sql, null, "");
        return true;
    }

    @Override
    public boolean deleteSpatialIndex() {
        String sql = "DROP SPATIAL INDEX ON " + getName();
        // The error state is cleared first so that GetLastErrorType reflects only this statement;
        // any level below CE_Failure, such as a warning, counts as success.
        gdal.ErrorReset();
        this.dataSource.ExecuteSQL(sql, null, "");
        return gdal.GetLastErrorType() < gdalconstConstants.CE_Failure;
    }

    @Override
    public IFeatureCursor searchFeature(IQueryFilter filter) {
        // The caller must release the returned cursor, because only release clears the filters
        // from the shared layer.
        return new OgrCursor(this.dataSource, this, filter);
    }

    @Override
    public IFeatureCursor insertFeature() {
        // This whole-layer cursor may open a layer transaction that only its release commits.
        return new OgrCursor(this.dataSource, this);
    }

    @Override
    public IFeatureCursor batchInsertFeature() {
        // Returns the same kind of cursor as insertFeature.
        return new OgrCursor(this.dataSource, this);
    }

    @Override
    public IFeatureCursor updateFeature(IQueryFilter filter) {
        // The update cursor is the filtered read cursor; changes go through updateFeature after
        // each nextFeature.
        return new OgrCursor(this.dataSource, this, filter);
    }

    @Override
    public boolean deleteFeature(Object oid) {
        return deleteRow(oid);
    }

    @Override
    public boolean deleteFeature(IQueryFilter filter) {
        return deleteRow(filter);
    }

    @Override
    public long featureCount(IQueryFilter filter) {
        return count(filter);
    }

    @Override
    public IFeature getFeature(Object oid) {
        // The layer is looked up by name and read by FID; toLongOid throws for ids that are not
        // Integer or Long.
        Layer layer = dataSource.GetLayerByName(getName());
        Feature row = layer.GetFeature(toLongOid(oid));
        if (row == null) {
            return null;
        }

        // The layer's FID column name serves as the id field here, and it may differ from the
        // oidFieldName used by createFeature.
        String verNoName = OgrWorkspace.getFidColumnName(layer);
        IFeature feature = new com.garralin.adf.gis.geodb.cursor.Feature(this, verNoName, OgrWorkspace.getGeometryColumnName(layer), getFields());

        feature.setObjectId(row.GetFID());
        feature.setGeometry(GeometryFunc.createGeometryByObject(row.GetGeometryRef()));
        OgrWorkspace.fillRowValues(verNoName, row, feature);

        return feature;
    }
    @Override
    public IFeature createFeature() {
        // Builds an empty feature from the configured id and shape field names; nothing is written
        // to the layer here.
        return new com.garralin.adf.gis.geodb.cursor.Feature(this, oidFieldName, shapeFieldName, getFields());
    }
}
