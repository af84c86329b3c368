/*
 * Represents a vector feature class stored in a database table, adding geometry metadata to
 * JdbcTable's row handling. Metadata such as shape field, extent, spatial reference and tolerance
 * lives in fields filled through protected setters. SQL is built here but always run by the
 * workspace, which also parses geometry values. Extent refresh runs an aggregate query and hands
 * the result to changeExtent, which writes workspace metadata before caching the envelope.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.DatasetType;
import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.basic.GeometryFactory;
import com.garralin.atlas.datasource.gis.basic.GeometryType;
import com.garralin.atlas.datasource.gis.basic.IEnvelope;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;
import com.garralin.atlas.datasource.gis.vector.Feature;
import com.garralin.atlas.datasource.gis.vector.FeatureType;
import com.garralin.atlas.datasource.gis.vector.IFeature;
import com.garralin.atlas.datasource.gis.vector.IFeatureClass;
import com.garralin.atlas.datasource.gis.vector.IFeatureCursor;

import java.text.MessageFormat;
import java.util.Map;

final class JdbcFeatureClass extends JdbcTable implements IFeatureClass {
    protected FeatureType featureType = FeatureType.Unknown;
    protected GeometryType geometryType = GeometryType.Unknown;
    /**
     * Null until setExtent, a successful changeExtent or a successful updateExtent stores an
     * envelope.
     */
    protected IEnvelope extent = null;
    protected ISpatialReferenceSystem spatialReference = null;
    protected String shapeField = null;
    protected String featureDatasetName;
    protected Double tolerance;
    protected boolean hasM = false;
    protected boolean hasZ = false;

    /**
     * Sets the dataset type to FeatureClass after the superclass constructor has run.
     */
    protected JdbcFeatureClass(IWorkspace workspace, String name, String aliasName, FeatureType featureType) {
        super(workspace, name, aliasName);
        type = DatasetType.FeatureClass;
        this.featureType = featureType;
    }

    public final FeatureType getFeatureType() {
        return this.featureType;
    }

    private void setFeatureType(FeatureType featureType) {
        this.featureType = featureType;
    }

    public final GeometryType getGeometryType() {
        return this.geometryType;
    }

    protected final void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    public final String getFeatureDatasetName() {
        return featureDatasetName;
    }

    protected final void setFeatureDatasetName(String featureDatasetName) {
        this.featureDatasetName = featureDatasetName;
    }

    public final Double getTolerance() {
        return tolerance;
    }

    protected final void setTolerance(Double tolerance) {
        this.tolerance = tolerance;
    }

    public final boolean isHasM() {
        return hasM;
    }

    private void setHasM(boolean hasM) {
        this.hasM = hasM;
    }

    public final boolean isHasZ() {
        return hasZ;
    }

    private void setHasZ(boolean hasZ) {
        this.hasZ = hasZ;
    }

    public final ISpatialReferenceSystem getSpatialReference() {
        return this.spatialReference;
    }

    protected final void setSpatialReference(ISpatialReferenceSystem spatialReferenceSys) {
        this.spatialReference = spatialReferenceSys;
    }

    @Override
    public final String getShapeFieldName() {
        return this.shapeField;
    }

    protected final void setShapeField(String shapeFieldName) {
        this.shapeField = shapeFieldName;
    }

    @Override
    public final IEnvelope getExtent() {
        return this.extent;
    }

    protected final void setExtent(IEnvelope extent) {
        this.extent = extent;
    }

    @Override
    public final IEnvelope updateExtent() {
        // {0} is the shape column and {1} the table name, both inserted unquoted; the query also
        // returns z bounds, but only the x and y values are read below.
        String sql = MessageFormat.format(
                "select min(st_xmin({0})) as st_xmin,max(st_xmax({0})) as st_xmax,min(st_ymin({0})) as st_ymin,max(st_ymax({0})) as st_ymax,min(st_zmin({0})) as st_zmin,max(st_zmax({0})) as st_zmax from {1}",
                this.shapeField,
                this.getName());
        Map<String, Object> result = this.workspace.queryOne(sql);
        // No rows or only null geometries make the aggregates null, so the cached extent, possibly
        // null, is returned and no metadata is written.
        if (result == null || result.get("st_xmin") == null) {
            return this.extent;
        }
        // Values go through toString and parseDouble so any numeric type the driver returns is
        // accepted; arguments are xmin, xmax, ymin, ymax, so x in 1..5 and y in 2..8 give 1, 5, 2,
        // 8.
        IEnvelope extent = GeometryFactory.createEnvelope(
                Double.parseDouble(result.get("st_xmin").toString()),
                Double.parseDouble(result.get("st_xmax").toString()),
                Double.parseDouble(result.get("st_ymin").toString()),
                Double.parseDouble(result.get("st_ymax").toString()));
        // The new envelope is returned even if changeExtent fails, in which case the cached extent
        // keeps its old value.
        this.changeExtent(extent);
        return extent;
    }

    @Override
    public final boolean changeExtent(IEnvelope extent) {
        // Metadata is written first and the cache changes only on success, so the cached extent
        // never runs ahead of what the workspace stored.
        if ((this.workspace).updateExtentMetadata(this.getName(), extent)) {
            this.extent = extent;
            return true;
        }
        return false;
    }

    @Override
    public final boolean createSpatialIndex() {
        // Example: table roads with shape column geom yields CREATE INDEX roads_shape_idx ON roads
        // USING GIST (geom), in PostgreSQL syntax.
        String createIndex = String.format(
                "CREATE INDEX %s_shape_idx ON %s USING GIST (%s)",
                getName(),
                getName(),
                getShapeFieldName());
        this.workspace.doSql(createIndex);
        // True is returned without checking any outcome of doSql.
        return true;
    }

    @Override
    public final boolean deleteSpatialIndex() {
        return false;
    }

    @Override
    public final IFeatureCursor searchFeature(IQueryFilter filter) {
        // The cast assumes the workspace returns a feature cursor for a feature class and throws
        // ClassCastException otherwise.
        return (IFeatureCursor) this.workspace.search(this, filter);
    }

    @Override
    public final IFeatureCursor insertFeature() {
        return new JdbcInsertCursor(this.workspace, this);
    }

    @Override
    public final IFeatureCursor updateFeature(IQueryFilter filter) {
        return (IFeatureCursor) this.workspace.update(this, filter);
    }

    @Override
    public final boolean deleteFeature(int oid) {
        return deleteRow(oid);
    }

    @Override
    public final boolean deleteFeature(IQueryFilter filter) {
        return deleteRow(filter);
    }

    @Override
    public final long featureCount(IQueryFilter filter) {
        return count(filter);
    }

    @Override
    public final IFeature getFeature(int oid) {
        // The column list comes from the workspace with a null filter, and the oid is formatted
        // with %d, so only a number is embedded.
        String sql = String.format(
                "select %s from %s where %s=%d",
                this.workspace.getSelectFieldStr(this, null),
                this.getName(),
                this.getOidFieldName(),
                oid);
        Map<String, Object> queryResult = this.workspace.queryOne(sql);
        String oidField = getOidFieldName();
        IFeature feature = new Feature(oidField, this.getShapeFieldName(), this.getFields());
        for (Map.Entry entry : queryResult.entrySet()) {
            Map.Entry<String, Object> kv;
            // The shape column is matched ignoring case and its raw value is converted by the
            // workspace into a geometry; every other column is stored as an attribute under its
            // returned key.
            if ((kv = entry).getKey().equalsIgnoreCase(this.getShapeFieldName())) {
                feature.setGeometry(this.workspace.paraseGeometryValue(kv.getValue()));
            } else {
                feature.setValue(kv.getKey(), kv.getValue());
            }
        }
        return feature;
    }

    @Override
    public final IFeature createFeature() {
        // Returns an empty in-memory feature; nothing is written to the database.
        return new Feature(this.oidFieldName, this.shapeField, this.getFields());
    }
}
