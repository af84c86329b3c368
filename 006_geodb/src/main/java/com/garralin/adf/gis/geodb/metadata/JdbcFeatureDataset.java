/*
 * Describes a read-only feature dataset of an SDE Oracle workspace, holding a name, full name,
 * spatial reference and child datasets. Protected setters allow the full name, spatial reference
 * and subsets to be filled in after construction. Every operation that would change the dataset
 * throws UnsupportedOperationException, and extent, count and size return fixed values instead of
 * querying the database.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureDataset;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.field.IFields;

import java.util.List;

/**
 * 要素数据集
 */
class JdbcFeatureDataset extends GeoDataset implements IFeatureDataset {
    /**
     * 全名
     */
    protected String fullName;
    /**
     * 所属数据库
     */
    protected SdeOracleWorkspace workspace;
    /**
     * 空间参考
     */
    protected ISpatialReferenceSystem spatialReference;

    protected JdbcFeatureDataset(IFeatureWorkspace workspace, String name, String aliasName, ISpatialReferenceSystem spatialReferenceSystem) {
        super(workspace, name, aliasName);
        // The full name starts out equal to the plain name until setFullName replaces it.
        this.fullName = name;
        this.type = GeoDatasetType.FeatureDataset;
        // The workspace must be an SdeOracleWorkspace, or this cast throws ClassCastException.
        this.workspace = (SdeOracleWorkspace) workspace;
        this.spatialReference = spatialReferenceSystem;
    }

    @Override
    public String getFullName() {
        return this.fullName;
    }

    protected void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public ISpatialReferenceSystem getSpatialReferenceSystem() {
        return this.spatialReference;
    }

    @Override
    public IEnvelope getExtent() {
        // No extent is computed, so callers always get null.
        return null;
    }

    protected void setSpatialReferenceSystem(ISpatialReferenceSystem spatialReferenceSystem) {
        this.spatialReference = spatialReferenceSystem;
    }

    protected void setSubsets(List<IGeoDataset> subsets) {
        this.subsets = subsets;
    }

    @Override
    public boolean canDelete() {
        // Reports the dataset as not deletable, which matches delete throwing.
        return false;
    }

    @Override
    public boolean delete() {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean alterAliasName(String newAliasName) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public Long getDataCount() {
        // Count and size stay fixed at zero rather than being read from the database.
        return 0L;
    }

    @Override
    public Long getDataSize() {
        return 0L;
    }

    @Override
    public IFeatureClass createFeatureClass(String name, IFields fields, FeatureType eType, String shapeField, String subtypeName) {
        throw new UnsupportedOperationException("不支持的操作");
    }
}
