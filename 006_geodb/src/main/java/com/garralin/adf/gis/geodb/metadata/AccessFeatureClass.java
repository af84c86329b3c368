/*
 * Presents a table in an Access database, read through the Jackcess library, as a feature class.
 * It keeps geometry metadata next to the row access it inherits from AccessTable. The geometry
 * type, shape and subtype field names, spatial reference, extent, tolerance and coordinate type
 * are plain fields. Protected setters fill them and the interface getters return them. Searches
 * and inserts go through MdbCursor over the shared workspace. A single feature is read by looking
 * up its object id and turning the shape column into a geometry through the workspace. Extent
 * maintenance, spatial indexes and update cursors throw UnsupportedOperationException.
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
import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.CursorBuilder;
import com.healthmarketscience.jackcess.Row;

import java.io.IOException;
import java.util.Collections;

/**
 * Access 要素类
 */
class AccessFeatureClass extends AccessTable implements IFeatureClass {
    protected FeatureType featureType = FeatureType.Unknown;
    protected GeometryType geometryType = GeometryType.Unknown;
    protected IEnvelope extent = null;
    protected ISpatialReferenceSystem spatialReferenceSystem = null;
    protected String shapeFieldName = null;
    protected String subTypeFieldName = null;
    /**
     * Stays XY until setCoordinateType gives another value.
     */
    protected CoordinateType coordinateType = CoordinateType.XY;
    /**
     * Null until setTolerance is called, so getTolerance can return null.
     */
    protected Double tolerance;

    /**
     * The workspace must be a JackessWorkspace, because the AccessTable constructor casts it.
     */
    protected AccessFeatureClass(IFeatureWorkspace workspace, String name, String aliasName, FeatureType featureType) {
        super(workspace, name, aliasName);
        // The super constructor has already marked the dataset as a Table, so this assignment must
        // come after super to leave the type as FeatureClass.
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
        return this.geometryType;
    }

    protected void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    protected void setParentDatasetName(String featureDatasetName) {
        this.parentDatasetName = featureDatasetName;
    }

    @Override
    public Double getTolerance() {
        return this.tolerance;
    }

    protected void setTolerance(Double tolerance) {
        this.tolerance = tolerance;
    }

    @Override
    public CoordinateType getCoordinateType() {
        return this.coordinateType;
    }

    protected void setCoordinateType(CoordinateType coordinateType) {
        this.coordinateType = coordinateType;
    }

    @Override
    public ISpatialReferenceSystem getSpatialReferenceSystem() {
        return this.spatialReferenceSystem;
    }

    protected void setSpatialReferenceSystem(ISpatialReferenceSystem spatialReferenceSys) {
        this.spatialReferenceSystem = spatialReferenceSys;
    }

    @Override
    public String getShapeFieldName() {
        return this.shapeFieldName;
    }

    @Override
    public String getSubTypeFieldName() {
        return this.subTypeFieldName;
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
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean changeExtent(IEnvelope extent) {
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
    public IFeatureCursor searchFeature(IQueryFilter filter) {
        // Filtered reads use the three-argument MdbCursor, which gets the workspace already cast
        // to JackessWorkspace, this class and the filter.
        return new MdbCursor(workspace, this, filter);
    }

    @Override
    public IFeatureCursor insertFeature() {
        // Insert and batch insert both use the two-argument MdbCursor constructor, so both return
        // the same kind of filterless cursor.
        return new MdbCursor(workspace, this);
    }

    @Override
    public IFeatureCursor batchInsertFeature() {
        return new MdbCursor(workspace, this);
    }

    @Override
    public IFeatureCursor updateFeature(IQueryFilter filter) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean deleteFeature(Object oid) {
        // Both deleteFeature forms hand off to AccessTable.deleteRow, which throws
        // UnsupportedOperationException.
        return deleteRow(oid);
    }

    @Override
    public boolean deleteFeature(IQueryFilter filter) {
        return deleteRow(filter);
    }

    @Override
    public long featureCount(IQueryFilter filter) {
        // Hands off to count, which in AccessTable returns the total row count of the table.
        return count(filter);
    }

    @Override
    public IFeature getFeature(Object oid) {
        Row row = null;
        try {
            // Finds the first row whose object-id column equals oid. Jackcess returns null when no
            // row matches, and that null is returned as a missing feature.
            row = CursorBuilder.findRow(this.table, Collections.singletonMap(this.getOidFieldName(), oid));

            if (row == null) return null;

            String oidFieldName = this.getOidFieldName();
            IFeature feature = new Feature(this, oidFieldName, this.getShapeFieldName(), this.getFields());
            // Every column is copied. The column whose name matches the shape field, ignoring
            // case, becomes a geometry through the workspace, and every other column becomes a
            // plain value. If no shape field name is set, equalsIgnoreCase(null) is false and all
            // columns become values.
            for (Column column : this.table.getColumns()) {
                if (column.getName().equalsIgnoreCase(this.getShapeFieldName())) {
                    feature.setGeometry(this.workspace.toGeometry(row.get(column.getName())));
                } else {
                    feature.setValue(column.getName(), row.get(column.getName()));
                }
            }
            return feature;
        } catch (IOException e) {
            // The IOException from the lookup is rethrown as it is, even though the method does
            // not declare it.
            throw sneakyThrow(e);
        }
    }

    @Override
    public IFeature createFeature() {
        // Builds an empty feature bound to this class's current oid field, shape field and fields.
        // Nothing is written to the table.
        return new Feature(this, this.oidFieldName, this.shapeFieldName, this.getFields());
    }

    /**
     * 以未检查方式重新抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts throwing a
        // checked exception here. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e), so they need no return statement after it.
        throw (T) thrown;
    }
}
