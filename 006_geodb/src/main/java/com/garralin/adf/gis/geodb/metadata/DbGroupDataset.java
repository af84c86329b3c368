/*
 * Represents a group dataset, a container that can hold both feature classes and plain tables,
 * with its record kept in the workspace's dataset cache. Deletion drops each member table and
 * removes the cache entry inside a single workspace transaction. Both creation methods leave the
 * actual table building to the PgWorkspace. Unlike the feature dataset, it checks no spatial
 * reference on new feature classes.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.IGroupDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DbGroupDataset extends GeoDataset implements IGroupDataset {
    private static final Logger log = LoggerFactory.getLogger(DbGroupDataset.class);

    protected String fullName;
    /**
     * Held as PgWorkspace for its transactions, cache and builders; the constructor's cast fails
     * for other workspace types.
     */
    protected PgWorkspace workspace;

    protected DbGroupDataset(IFeatureWorkspace workspace, String name, String aliasName) {
        super(workspace, name, aliasName);
        this.fullName = name;
        this.type = GeoDatasetType.GroupDataset;
        this.workspace = (PgWorkspace) workspace;
    }

    @Override
    public String getFullName() {
        return this.fullName;
    }

    protected void setFullName(String fullName) {
        this.fullName = fullName;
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
            // Member drops and cache removal commit together. Any exception is logged and rolled
            // back, and the method reports false instead of propagating it.
            workspace.beginTransaction();
            //删除所有子集
            if (getSubsets() != null) {
                // Each subset is cast to PgTable before dropping, so every member must be one.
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
        // The alias changes locally only once the cache rename succeeds.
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
        //校验是否包含几何字段
        GeometryField field = Arrays.stream(fields.toArray())
                .filter(f -> f.getName().equalsIgnoreCase(shapeField))
                .map(f -> (GeometryField) f)
                .findFirst().orElse(null);
        // Only the presence of a shape field is required here. A same-named field that is not a
        // GeometryField fails the cast before this check is reached.
        if (field == null) {
            throw new RuntimeException("不包含几何字段！");
        }

        // Any further validation is left to validateAndCreateFeatureClass, with this dataset's
        // full name as the parent.
        IFeatureClass featureClass = workspace.validateAndCreateFeatureClass(name, fields, eType, shapeField, subtypeName, getFullName());
        return featureClass;
    }

    @Override
    public ITable createTable(String name, IFields fields) {
        try {
            // Building the table and registering it form one transaction, so a registration
            // failure also undoes the build. oidField is null when no field has type OID, and that
            // null is passed on to buildTable as is.
            workspace.beginTransaction();
            //找主键：用于构建无法自动赋值的主键序列
            IField oidField = Arrays.stream(fields.toArray())
                    .filter(f -> f.getFieldType() == FieldType.OID)
                    .findFirst().orElse(null);
            //创建表
            ITable table = workspace.buildTable(name, fields, oidField, getFullName());
            // Registration runs only after buildTable returns, so a table whose build threw is
            // never recorded.
            workspace.datasetCache.saveDataset(table);

            workspace.commitTransaction();
            return table;
        } catch (Exception e) {
            // Rolls back and then rethrows the original exception unchanged, whereas delete turns
            // failures into false.
            workspace.rollbackTransaction();
            throw e;
        }

    }
}
