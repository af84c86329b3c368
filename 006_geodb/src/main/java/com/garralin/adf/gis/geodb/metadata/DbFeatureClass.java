/*
 * Wraps a PostGIS-backed spatial table with feature-class metadata and spatial operations, all run
 * as SQL through the workspace. Protected setters fill the metadata, and the interface getters
 * read it back. The extent is computed with st_3dextent and pushed into the workspace's dataset
 * cache. The instance copy changes only when the cache accepts it. Searches, inserts and updates
 * are handed to cursor objects built over the workspace, while single-feature lookup and deletion
 * use workspace query helpers and the inherited row methods.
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
import com.garralin.adf.gis.geodb.cursor.Feature;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.util.Map;

class DbFeatureClass extends PgTable implements IFeatureClass {
    protected FeatureType featureType = FeatureType.Unknown;
    protected GeometryType geometryType = GeometryType.Unknown;
    protected IEnvelope extent = null;
    protected ISpatialReferenceSystem spatialReferenceSystem = null;
    /**
     * Geometry column name, used in the extent and index SQL. It also decides which column of a
     * fetched row becomes the feature's geometry rather than an attribute.
     */
    protected String shapeFieldName = null;
    protected String subTypeFieldName = null;
    protected CoordinateType coordinateType = CoordinateType.XY;
    protected Double tolerance;

    /**
     * Marks the dataset type as FeatureClass. Every other metadata field keeps its default until a
     * setter runs.
     */
    protected DbFeatureClass(IFeatureWorkspace workspace, String name, String aliasName, FeatureType featureType) {
        super(workspace, name, aliasName);
        this.type = GeoDatasetType.FeatureClass;
        this.featureType = featureType;
    }

    @Override
    public FeatureType getFeatureType() {
        return this.featureType;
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

    protected void setSpatialReferenceSystem2(ISpatialReferenceSystem spatialReferenceSystem) {
        this.spatialReferenceSystem = spatialReferenceSystem;
    }

    @Override
    public String getShapeFieldName() {
        return shapeFieldName;
    }

    @Override
    public String getSubTypeFieldName() {
        return subTypeFieldName;
    }

    protected void setSubTypeFieldName(String subTypeFieldName) {
        this.subTypeFieldName = subTypeFieldName;
    }

    protected void setShapeFieldName(String shapeFieldName) {
        this.shapeFieldName = shapeFieldName;
    }

    @Override
    public IEnvelope getExtent() {
        return this.extent;
    }

    protected void setExtent(IEnvelope extent) {
        this.extent = extent;
    }

    @Override
    public IEnvelope updateExtent() {
        // st_3dextent aggregates over every row of the table. The shape column and full name are
        // formatted directly into the SQL text.
        String sql = String.format("select st_3dextent(%s) from %s", shapeFieldName, getFullName());
        Object res = workspace.queryScalar(sql);
        // A null scalar, as an aggregate gives for an empty table, returns null and leaves the
        // stored extent untouched.
        if (res == null) {
            return null;
        }
        //去掉BOX3D(...)外壳
        String str = res.toString().substring(6, res.toString().length() - 1);
        String[] pp = str.split(",");
        String[] ps = pp[0].split(" ");
        String[] pe = pp[1].split(" ");

        IEnvelope env = GeometryFunc.createEnvelope(Double.parseDouble(ps[0]),
                Double.parseDouble(ps[1]),
                Double.parseDouble(pe[0]),
                Double.parseDouble(pe[1]));
        // Z bounds come from the third token only when the coordinate type's value is above 2.
        // Otherwise the envelope keeps only X and Y.
        if (coordinateType.getValue() > 2) {
            env.setZMin(Double.parseDouble(ps[2]));
            env.setZMax(Double.parseDouble(pe[2]));
        }

        //更新范围
        if (changeExtent(env)) {
            // When the cache accepts the update, the caller gets the envelope the cache now holds
            // instead of the parsed one. When it refuses, the parsed envelope is still returned
            // but this.extent stays as it was.
            env = workspace.datasetCache.getExtent(getFullName());
        }
        return env;
    }

    @Override
    public boolean changeExtent(IEnvelope env) {
        // The instance extent follows the cache and changes only after the cache reports a
        // successful update.
        if (workspace.datasetCache.updateExtent(getFullName(), env)) {
            this.extent = env;
            return true;
        }
        return false;
    }

    @Override
    public boolean createSpatialIndex() {
        // The index is named sidx_ plus the table name. The method returns true unconditionally
        // once the statement has been executed.
        String sql = String.format("CREATE INDEX sidx_%s ON %s USING GIST (%s)",
                getName(),
                getFullName(),
                getShapeFieldName()
        );
        workspace.excuteSql(sql);
        return true;
    }

    @Override
    public boolean deleteSpatialIndex() {
        // Looks up the lower-cased sidx_ name in pg_class, so the drop runs only when that
        // relation exists. An absent index still yields true.
        String indexName = "sidx_" + name.toLowerCase();
        if (workspace.dataExist("SELECT 1 FROM pg_class where relname=?", indexName)) {
            workspace.excuteSql("drop index " + indexName);
        }
        return true;
    }

    @Override
    public IFeatureCursor searchFeature(IQueryFilter filter) {
        return new PgCursor(workspace, this, filter);
    }

    @Override
    public IFeatureCursor insertFeature() {
        return new JdbcInsertCursor(workspace, this);
    }

    @Override
    public IFeatureCursor batchInsertFeature() {
        // The workspace's generic cursor is cast, so openCursor must return a feature cursor for
        // this class.
        return (IFeatureCursor) workspace.openCursor(this);
    }

    @Override
    public IFeatureCursor updateFeature(IQueryFilter filter) {
        return new PgUpdateCursor(workspace, this, filter);
    }

    @Override
    public boolean deleteFeature(Object identify) {
        return deleteRow(identify);
    }

    @Override
    public boolean deleteFeature(IQueryFilter filter) {
        return deleteRow(filter);
    }

    @Override
    public long featureCount(IQueryFilter filter) {
        return this.count(filter);
    }

    @Override
    public IFeature getFeature(Object oid) {
        if (oid == null) {
            throw new IllegalArgumentException("id is null");
        }
        // Casting the id column to varchar and binding oid.toString() lets numeric and text ids
        // match alike. For example, a Long 42 and the string "42" find the same row.
        String sql = String.format("select %s from %s where %s::varchar=?",
                workspace.selectFields(this, null),
                getFullName(),
                getOidFieldName()
        );
        Map<String, Object> res = workspace.queryOne(sql, oid.toString());
        // A missing row yields null. Only a null id throws.
        if (res == null) {
            return null;
        }
        IFeature feature = null;
        String oidFieldName = getOidFieldName();
        feature = new Feature(this, oidFieldName, getShapeFieldName(), getFields());
        // Keys are compared to the shape field ignoring case. That column is converted by
        // workspace.toGeometry, and every other column is stored as a plain attribute under its
        // key.
        for (Map.Entry<String, Object> m : res.entrySet()) {
            if (m.getKey().equalsIgnoreCase(getShapeFieldName())) {
                feature.setGeometry(workspace.toGeometry(m.getValue()));
            } else {
                feature.setValue(m.getKey(), m.getValue());
            }
        }
        return feature;
    }

    @Override
    public IFeature createFeature() {
        // Builds an empty in-memory feature without any database write. Its fields come from
        // getFields, so the geometry field carries the current spatial reference.
        return new Feature(this, oidFieldName, shapeFieldName, getFields());
    }

    @Override
    public IFields getFields() {
        // The superclass call runs first, and this.fields is read afterwards. Each call then
        // copies this class's spatial reference onto the shape field, so a change made by
        // setSpatialReferenceSystem2 reaches the fields on the next call.
        super.getFields();
        if (this.fields != null && shapeFieldName != null) {
            IField field = this.fields.findField(shapeFieldName);
            if (field instanceof GeometryField) {
                ((GeometryField) field).setSpatialReferenceSystem(spatialReferenceSystem);
            }
        }
        return this.fields;
    }

    @Override
    public boolean alterFieldAliasName(String fieldName, String newFieldAliasName) {
        // Goes through getFields so the geometry field is synced before being handed to the cache.
        // The boolean tells the cache whether the altered field is the shape field. An unknown
        // name returns false and changes nothing.
        IField field = getFields().findField(fieldName);
        if (field != null) {
            field.setAliasName(newFieldAliasName);
            workspace.datasetCache.updateField(getFullName(), field, shapeFieldName.equalsIgnoreCase(fieldName));
            return true;
        }
        return false;
    }

    @Override
    public IRow getRow(Object id) {
        // Rows of a feature class are served as full features, geometry included.
        return getFeature(id);
    }
}
