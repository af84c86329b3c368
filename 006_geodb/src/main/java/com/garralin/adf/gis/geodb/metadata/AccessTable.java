/*
 * Wraps a Jackcess Table from an Access database as an ITable. Row counts, lookup by object id,
 * and cursor search and insert work. Schema changes, dataset deletion, update cursors and row
 * deletion throw UnsupportedOperationException. The workspace is held as a JackessWorkspace and
 * passed to every MdbCursor. The table, oid field name and field set are fields read by getRow,
 * createRow and the cursors. getRow fetches one row through CursorBuilder and copies each column
 * into a generic Row.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.CursorBuilder;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;

import java.io.IOException;
import java.util.Collections;

class AccessTable extends GeoDataset implements ITable {
    protected JackessWorkspace workspace;
    /**
     * The constructor does not set this field. getDataCount, count and getRow dereference it, so
     * it must be assigned before they are called.
     */
    protected Table table;
    protected String oidFieldName;
    /**
     * Returned as is by getFields and handed to every Row built here.
     */
    protected IFields fields;

    protected AccessTable(IFeatureWorkspace workspace, String name, String aliasName) {
        super(workspace, name, aliasName);
        this.type = GeoDatasetType.Table;
        // The cast gives the cursors a JackessWorkspace. Passing any other IFeatureWorkspace
        // throws ClassCastException.
        this.workspace = (JackessWorkspace) workspace;
    }

    @Override
    public boolean canDelete() {
        // Returns false, which matches delete, since delete always throws.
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
        // Jackcess returns the row count as an int, which is widened to long and boxed.
        return (long) this.table.getRowCount();
    }

    @Override
    public Long getDataSize() {
        // No size is computed, so callers get null.
        return null;
    }

    @Override
    public String getOidFieldName() {
        return oidFieldName;
    }

    protected void setOidFieldName(String oidFieldName) {
        this.oidFieldName = oidFieldName;
    }

    protected void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    @Override
    public IFields getFields() {
        return this.fields;
    }

    @Override
    public boolean addField(IField newField) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean alterField(String fieldName, IField newField) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean alterFieldAliasName(String fieldName, String newFieldAliasName) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean deleteField(String fieldName) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public ICursor searchRow(IQueryFilter filter) {
        return new MdbCursor(workspace, this, filter);
    }

    @Override
    public ICursor insertRow() {
        return new MdbCursor(workspace, this);
    }

    @Override
    public ICursor batchInsertRow() {
        return new MdbCursor(workspace, this);
    }

    @Override
    public ICursor updateRow(IQueryFilter filter) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean deleteRow(Object oid) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public boolean deleteRow(IQueryFilter filter) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public long count(IQueryFilter filter) {
        // Returns the table's full row count without using the filter.
        return this.table.getRowCount();
    }

    @Override
    public IRow getRow(Object oid) {
        Row row = null;
        try {
            // The same object-id lookup as AccessFeatureClass.getFeature. A missing row gives
            // null, not an exception.
            row = CursorBuilder.findRow(this.table, Collections.singletonMap(this.getOidFieldName(), oid));

            if (row == null) return null;

            IRow iRow = new com.garralin.adf.gis.geodb.cursor.Row(this,
                    this.getOidFieldName(), this.getFields());

            // Each column, including any geometry column, is stored as the raw value Jackcess
            // returns, with no conversion.
            for (Column column : this.table.getColumns()) iRow.setValue(column.getName(), row.get(column.getName()));

            return iRow;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public IRow createRow() {
        // A new unsaved row bound to this table's oid field and fields.
        return new com.garralin.adf.gis.geodb.cursor.Row(this, this.oidFieldName, this.getFields());
    }

    /**
     * 以未检查方式重新抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Lets getRow rethrow an IOException without declaring it, in the same way as in
        // AccessFeatureClass.
        throw (T) thrown;
    }
}
