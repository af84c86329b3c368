/*
 * Groups feature classes under a named dataset with one spatial reference, backed by a
 * PostgresWorkspace that performs the metadata and table work. Deletion removes each member
 * dataset and then the dataset's own metadata inside one workspace transaction. New feature
 * classes are checked against this dataset's spatial reference and created through the workspace
 * with this dataset's name recorded as their parent.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.Dataset;
import com.garralin.atlas.datasource.gis.DatasetType;
import com.garralin.atlas.datasource.gis.IDataset;
import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;
import com.garralin.atlas.datasource.gis.vector.GeometryField;
import com.garralin.atlas.datasource.gis.vector.IFeatureClass;
import com.garralin.atlas.datasource.gis.vector.IFeatureDataset;
import com.garralin.atlas.datasource.gis.vector.IFields;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

final class JdbcFeatureDataset extends Dataset implements IFeatureDataset {
    protected PostgresWorkspace jdbcWorkspace;
    protected ISpatialReferenceSystem spatialReference = null;

    protected JdbcFeatureDataset(IWorkspace dataSource, String name, String aliasName, ISpatialReferenceSystem spatialReferenceSystem) {
        super(dataSource, name, aliasName);
        this.type = DatasetType.FeatureDataset;
        // The cast requires a PostgresWorkspace or subclass such as the HighGo and Kingbase
        // workspaces; any other type throws ClassCastException here.
        this.jdbcWorkspace = (PostgresWorkspace) dataSource;
        this.spatialReference = spatialReferenceSystem;
    }

    public final ISpatialReferenceSystem getSpatialReference() {
        return this.spatialReference;
    }

    private void setSpatialReference(ISpatialReferenceSystem spatialReferenceSys) {
        this.spatialReference = spatialReferenceSys;
    }

    protected final void setSubsets(List<IDataset> subsets) {
        this.subsets = subsets;
    }


    @Override
    public final boolean canDelete() {
        return true;
    }

    @Override
    public final boolean delete() {
        // A null subset list goes straight to the metadata delete; if any step throws, the whole
        // transaction is rolled back and the original exception rethrown, which precise rethrow
        // allows without a throws clause.
        this.jdbcWorkspace.beginTransaction();
        try {
            if (getSubsets() != null) {
                for (IDataset dataset : this.getSubsets()) {
                    dataset.delete();
                }
            }
            jdbcWorkspace.deleteDatasetMetadata(getName());
            this.jdbcWorkspace.commitTransaction();
        } catch (Throwable exp) {
            this.jdbcWorkspace.rollbackTransaction();
            throw exp;
        }
        return true;
    }

    @Override
    public final boolean alterAliasName(String newAliasName) {
        // The in-memory alias changes only after the workspace reports the update succeeded.
        if (this.jdbcWorkspace.updateDatasetAlias(this, newAliasName)) {
            this.aliasName = newAliasName;
            return true;
        }
        return false;
    }

    @Override
    public final IFeatureClass createFeatureClass(String name, IFields fields, String oidField, String shapeFieldName) {
        // 检查几何字段
        GeometryField shapeField;
        // The first field whose name matches shapeFieldName ignoring case is taken and must be a
        // GeometryField, otherwise the cast throws.
        if ((shapeField = (GeometryField) Arrays.stream(fields.toArray())
                .filter(field -> field.getName().equalsIgnoreCase(shapeFieldName)).findFirst().orElse(null)) == null) {
            throw new RuntimeException("不包含几何字段！");
        }
        // The spatial references must be equal by equals, with both null counting as equal; a
        // field without a reference in a dataset that has one is rejected.
        if (!(shapeField.getSpatialReferenceSystem() == null && this.spatialReference == null)
                && !Objects.equals(shapeField.getSpatialReferenceSystem(), this.spatialReference)) {
            throw new RuntimeException("空间参考不一致！");
        }
        return this.jdbcWorkspace.createFeatureClassWithParent(name, fields, oidField, shapeFieldName, this.getName());
    }
}
