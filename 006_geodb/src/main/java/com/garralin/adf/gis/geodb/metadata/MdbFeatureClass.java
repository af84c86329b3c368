/*
 * Describes a feature class stored in an Access database and answers feature requests on top of
 * the row operations inherited from MdbTable. Its feature type, geometry type, extent, tolerance,
 * coordinate type, spatial reference and field names are plain fields: protected setters fill them
 * and getters return them unchanged. Searches hand off to QueryCursor, while single-feature lookup
 * runs a parameterized select through the workspace and converts the shape value with toGeometry.
 * Deletes and counts delegate to MdbTable, and extent updates, spatial indexes, insert and update
 * cursors and createFeature throw UnsupportedOperationException.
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
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.util.Map;

/**
 * @Title MdbFeatureClass
 */
class MdbFeatureClass extends MdbTable implements IFeatureClass {
    /**feature class type*/
    protected FeatureType featureType = FeatureType.Unknown;

    /** feature class geometry type */
    protected GeometryType geometryType = GeometryType.Unknown;

    /** feature class extent */
    protected IEnvelope extent = null;

    /** feature class spatial reference */
    protected ISpatialReferenceSystem spatialReferenceSystem = null;

    /** feature class geometry field name */
    protected String shapeFieldName = null;

    /** feature class subtype field name */
    protected String subTypeFieldName = null;

    /** feature class coordinate type */
    protected CoordinateType coordinateType = CoordinateType.XY;

    /** XY Tolerance */
    protected Double tolerance;

    /**
     * Constructor
     * @param workspace 工作空间
     * @param name 名称
     * @param aliasName 别名
     * @param featureType 要素类类型
     */
    protected MdbFeatureClass(IFeatureWorkspace workspace,  String name,
                              String aliasName,  FeatureType featureType)
    {
        // MdbTable's constructor runs first; type is then overwritten so that the object reports
        // itself as a feature class rather than a plain table.
        super(workspace, name, aliasName);
        this.type = GeoDatasetType.FeatureClass;
        // The passed featureType replaces the Unknown default; geometry type, shape field name and
        // spatial reference keep their defaults until their setters are called.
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

    /**
     * 设置数据集名称
     * @param featureDatasetName 要素集名称
     */
    protected void setFeatureDatasetName(String featureDatasetName) {
        // A feature class keeps its dataset name in the parentDatasetName field inherited from
        // MdbTable.
        this.parentDatasetName = featureDatasetName;
    }

    @Override
    public Double getTolerance() {
        // Null until setTolerance is called.
        return tolerance;
    }

    protected void setTolerance(Double tolerance) {
        this.tolerance = tolerance;
    }

    @Override
    public CoordinateType getCoordinateType() {
        // XY unless setCoordinateType has changed it.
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
        return this.extent;
    }

    protected void setExtent(IEnvelope extent) {
        this.extent = extent;
    }

    @Override
    public IEnvelope updateExtent() {
        // The extent is never recomputed; getExtent returns only what setExtent or changeExtent
        // stored.
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean changeExtent(IEnvelope extent) {
        // The field is assigned before the exception is thrown, so after this call getExtent
        // returns the new envelope even though the caller sees a failure.
        this.extent = extent;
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
    public IFeatureCursor searchFeature(final IQueryFilter filter) {
        // The workspace, this feature class and the filter are passed unchanged to a new
        // QueryCursor.
        return new QueryCursor(this.workspace, this, filter);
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
    public IFeatureCursor updateFeature(final IQueryFilter filter) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean deleteFeature(final Object oid) {
        // Deletes and counts reuse MdbTable's row methods, so a feature is removed or counted the
        // same way as a plain row.
        return this.deleteRow(oid);
    }

    @Override
    public boolean deleteFeature(final IQueryFilter filter) {
        return this.deleteRow(filter);
    }

    @Override
    public long featureCount(final IQueryFilter filter) {
        return this.count(filter);
    }

    @Override
    public IFeature getFeature(final Object oid) {
        // The OID value is bound as a query parameter rather than formatted into the text, and the
        // table name is bracketed; for full name Roads and OID field OBJECTID the text becomes
        // "select <fields> from [Roads] where OBJECTID=?".
        String sql=String.format("select %s from [%s] where %s=?",
                workspace.buildSelectFields(this,null),
                getFullName(),
                getOidFieldName());
        Map<String, Object> oneMap=workspace.queryOne(sql,oid);
        // No matching row gives null rather than an empty feature.
        if(oneMap==null){
            return null;
        }
        String oidFieldName = getOidFieldName();
        IFeature outFeature = new Feature(this, oidFieldName, getShapeFieldName(), getFields());
        // Map keys are compared with the shape field name ignoring case; that entry becomes the
        // geometry, and every other entry, the OID included, is set through setValue.
        for (Map.Entry<String, Object>entry:oneMap.entrySet()){
            if (entry.getKey().equalsIgnoreCase(getShapeFieldName())) {
                outFeature.setGeometry(workspace.toGeometry(entry.getValue()));
            } else {
                outFeature.setValue(entry.getKey(), entry.getValue());
            }
        }
        return outFeature;
    }

    @Override
    public IFeature createFeature() {
        // Like the other write entry points of this class, creating a feature is refused with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("不支持的操作");
    }
}
