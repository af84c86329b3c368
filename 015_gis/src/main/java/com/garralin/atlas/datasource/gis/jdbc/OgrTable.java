/*
 * Exposes a layer of a GDAL/OGR data source as an ITable, looking the layer up by this dataset's
 * name on each call. Schema edits go to the OGR layer first and are mirrored into the cached
 * Fields only when OGR returns 0. Row access goes through OgrCursor or static helpers on
 * OgrFeatureWorkspace. Filtered operations set the layer's spatial and attribute filters and clear
 * them afterwards, since those filters remain on the layer between calls.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.Dataset;
import com.garralin.atlas.datasource.gis.DatasetType;
import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.vector.Fields;
import com.garralin.atlas.datasource.gis.vector.ICursor;
import com.garralin.atlas.datasource.gis.vector.IField;
import com.garralin.atlas.datasource.gis.vector.IFields;
import com.garralin.atlas.datasource.gis.vector.IRow;
import com.garralin.atlas.datasource.gis.vector.ITable;
import com.garralin.atlas.datasource.gis.vector.Row;

import java.util.Arrays;
import java.util.List;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;

class OgrTable extends Dataset implements ITable {
    protected String oidFieldName;
    /**
     * Cached schema kept in step by addField, alterField and deleteField; it is not reread from
     * OGR.
     */
    protected Fields fields;
    protected OgrFeatureWorkspace workspace;
    protected DataSource dataSource;
    protected String layerName;

    protected OgrTable(IWorkspace workspace, String name, String aliasName) {
        super(workspace, name, aliasName);
        this.workspace = (OgrFeatureWorkspace) workspace;
        this.type = DatasetType.Table;
        this.dataSource = this.workspace.dataSource;
    }

    public IFields getFields() {
        return this.fields;
    }

    protected final void setFields(Fields fields) {
        this.fields = fields;
    }

    public String getOidFieldName() {
        return this.oidFieldName;
    }

    protected final void setOidFieldName(String oidFieldName) {
        this.oidFieldName = oidFieldName;
    }

    @Override
    public boolean canDelete() {
        return workspace.supportsDeleteLayer();
    }

    @Override
    public boolean delete() {
        return workspace.deleteDataset(this.getName());
    }

    @Override
    public boolean alterAliasName(String newAliasName) {
        return false;
    }

    public boolean addField(IField newField) {
        Layer ogrLayer;
        if ((ogrLayer = dataSource.GetLayerByName(this.getName())) != null) {
            FieldDefn ogrField;
            // A duplicate name throws rather than returning false, while a missing layer or failed
            // CreateField returns false and leaves the cache untouched.
            if (ogrLayer.FindFieldIndex(newField.getName(), 0) >= 0) {
                throw new RuntimeException("字段已存在：" + newField.getName());
            }
            ogrField = OgrFeatureWorkspace.toFieldDefn(newField);
            if (ogrLayer.CreateField(ogrField) == 0) {
                this.fields.addField(newField);
                return true;
            }
        }
        return false;
    }

    public boolean alterField(String fieldName, IField newField) {
        Layer ogrLayer;
        if ((ogrLayer = dataSource.GetLayerByName(this.getName())) != null) {
            int index;
            FieldDefn ogrField;
            if ((index = ogrLayer.FindFieldIndex(fieldName, 0)) < 0) {
                return false;
            }
            ogrField = OgrFeatureWorkspace.toFieldDefn(newField);
            if (ogrLayer.AlterFieldDefn(index, ogrField, 31) == 0) {
                // Arrays.asList gives a fixed-size view that still allows replaceAll; every cached
                // field matching the name ignoring case is swapped, and a new Fields is built from
                // the result.
                List<IField> cached = Arrays.asList(this.fields.toArray());
                cached.replaceAll(field -> field.getName().equalsIgnoreCase(fieldName) ? newField : field);
                this.fields = new Fields(cached);
                return true;
            }
        }
        return false;
    }

    public boolean deleteField(String fieldName) {
        Layer ogrLayer;
        int index;
        // The field must exist in both the cached schema and the OGR layer, and each is indexed by
        // its own lookup.
        if ((ogrLayer = dataSource.GetLayerByName(this.getName())) != null && (index = this.fields.findFieldIndex(fieldName)) >= 0) {
            int ogrIndex;
            if ((ogrIndex = ogrLayer.FindFieldIndex(fieldName, 0)) >= 0) {
                if (ogrLayer.DeleteField(ogrIndex) == 0) {
                    this.fields.removeField(index);
                    return true;
                }
            }
        }
        return false;
    }

    public ICursor searchRow(IQueryFilter filter) {
        // Search and update both open an OgrCursor with the filter, while insertRow passes a null
        // filter.
        return new OgrCursor(dataSource, this, filter);
    }

    public ICursor insertRow() {
        return new OgrCursor(dataSource, this, null);
    }

    public ICursor updateRow(IQueryFilter filter) {
        return new OgrCursor(dataSource, this, filter);
    }

    public boolean deleteRow(int oid) {
        Layer ogrLayer = this.dataSource.GetLayerByName(this.getName());
        int result = ogrLayer.DeleteFeature(oid);
        // The layer is synced whatever DeleteFeature returned; only a 0 result counts as success.
        ogrLayer.SyncToDisk();
        if (result == 0) {
            return true;
        }
        return false;
    }

    public boolean deleteRow(IQueryFilter filter) {
        Layer ogrLayer = this.dataSource.GetLayerByName(this.getName());
        OgrFeatureWorkspace.applyFilter(ogrLayer, filter);
        Feature feature = ogrLayer.GetNextFeature();
        boolean success = true;
        // Deletion continues past failures: three matches where the second fails still deletes the
        // first and third and returns false.
        while (feature != null) {
            if (ogrLayer.DeleteFeature(feature.GetFID()) != 0) {
                success = false;
            }
            feature = ogrLayer.GetNextFeature();
        }
        // Reading is reset and both filters cleared so later calls on the layer see every feature
        // from the start.
        ogrLayer.ResetReading();
        ogrLayer.SetSpatialFilter(null);
        ogrLayer.SetAttributeFilter(null);
        ogrLayer.SyncToDisk();
        return success;
    }

    public long count(IQueryFilter filter) {
        Layer ogrLayer = this.dataSource.GetLayerByName(this.getName());
        OgrFeatureWorkspace.applyFilter(ogrLayer, filter);
        long count = ogrLayer.GetFeatureCount();
        // Filters are cleared after counting so they do not carry into later operations.
        ogrLayer.SetSpatialFilter(null);
        ogrLayer.SetAttributeFilter(null);
        return count;
    }

    public IRow getRow(int oid) {
        Layer ogrLayer;
        Feature ogrFeature;
        IRow row;
        String oidField;
        if ((ogrFeature = (ogrLayer = this.dataSource.GetLayerByName(this.getName())).GetFeature(oid)) == null) {
            return null;
        }
        // The oid field name is read from the layer rather than from oidFieldName; the long FID is
        // narrowed to int, so FIDs outside int range wrap.
        oidField = OgrFeatureWorkspace.getOidField(ogrLayer);
        row = new Row(oidField, this.getFields());
        row.setObjectId((int) ogrFeature.GetFID());
        OgrFeatureWorkspace.fillRow(oidField, ogrFeature, row);
        return row;
    }

    public IRow createRow() {
        // Builds an empty row only; nothing is written to the layer.
        return new Row(this.oidFieldName, this.fields);
    }
}
