/*
 * Represents a feature dataset, a container of feature classes that shares one spatial reference
 * and keeps its record in the workspace's dataset cache. Deletion drops each member table and the
 * cache entry within a single workspace transaction. A new feature class is built by the workspace
 * only after its geometry field's spatial reference is checked against the dataset's. Extent,
 * count and size return the constants null and 0.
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
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IFields;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DbFeatureDataset extends GeoDataset implements IFeatureDataset {
    private static final Logger log = LoggerFactory.getLogger(DbFeatureDataset.class);

    protected String fullName;
    /**
     * Held as the concrete PgWorkspace because deletion, renaming and creation need its
     * transactions, dataset cache and builder. The constructor's cast fails for any other
     * workspace type.
     */
    protected PgWorkspace workspace;
    protected ISpatialReferenceSystem spatialReferenceSystem;

    protected DbFeatureDataset(IFeatureWorkspace workspace, String name, String aliasName, ISpatialReferenceSystem spatialReferenceSystem) {
        super(workspace, name, aliasName);
        // The full name equals the plain name until setFullName changes it.
        this.fullName = name;
        this.type = GeoDatasetType.FeatureDataset;
        this.workspace = (PgWorkspace) workspace;
        this.spatialReferenceSystem = spatialReferenceSystem;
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
        return this.spatialReferenceSystem;
    }

    @Override
    public IEnvelope getExtent() {
        return null;
    }

    protected void setSpatialReferenceSystem(ISpatialReferenceSystem spatialReferenceSystem) {
        this.spatialReferenceSystem = spatialReferenceSystem;
    }

    protected void setSubsets(List<IGeoDataset> subsets) {
        this.subsets = subsets;
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    @Override
    public boolean delete() {
        try {
            // Table drops and the cache removal share one transaction. A failure on any member
            // rolls back the earlier drops as well, and the method logs and returns false instead
            // of throwing.
            workspace.beginTransaction();
            //删除所有子集
            if (getSubsets() != null) {
                // Each member is cast to PgTable, so every subset must be one.
                for (IGeoDataset subset : getSubsets()) {
                    ((PgTable) subset).dropTable();
                }
            }
            //删除自身
            workspace.datasetCache.deleteDataset(getFullName());
            workspace.commitTransaction();
            return true;
        } catch (Exception e) {
            log.error(getFullName() + "要素数据集删除失败", e);
            workspace.rollbackTransaction();
            return false;
        }
    }

    @Override
    public boolean alterAliasName(String newAliasName) {
        // The local alias changes only after the cache rename succeeds, so the two stay in step.
        if (workspace.datasetCache.renameDataset(this, newAliasName)) {
            this.aliasName = newAliasName;
            return true;
        }
        return false;
    }

    @Override
    public Long getDataCount() {
        return 0L;
    }

    @Override
    public Long getDataSize() {
        return 0L;
    }

    @Override
    public IFeatureClass createFeatureClass(String name, IFields fields, FeatureType eType, String shapeField, String subtypeName) {
        // Finds the geometry field by case-insensitive name. The cast means a same-named field of
        // another field class throws ClassCastException rather than yielding null.
        GeometryField field = Arrays.stream(fields.toArray())
                .filter(f -> f.getName().equalsIgnoreCase(shapeField))
                .map(f -> (GeometryField) f)
                .findFirst().orElse(null);
        if (field == null) {
            throw new RuntimeException("不包含几何字段！");
        } else {//验证空间参考
            // Both references null passes, and a non-null field reference equal to the dataset's
            // passes. Anything else throws, including a field without a reference in a dataset
            // that has one.
            if (field.getSpatialReferenceSystem() == null && spatialReferenceSystem == null) {
                //ok
            } else if (field.getSpatialReferenceSystem() != null
                    && field.getSpatialReferenceSystem().equalsSpatialReferenceSystem(spatialReferenceSystem)) {
                //ok
            } else {//不匹配
                throw new RuntimeException("空间参考不一致！");
            }
        }

        // Building is delegated to the workspace, with this dataset's full name passed as the
        // parent.
        IFeatureClass featureClass = workspace.validateAndCreateFeatureClass(name, fields, eType, shapeField, subtypeName, getFullName());
        return featureClass;
    }
}
