/*
 * Reads an Access table in the workspace that is passed in, and cannot change it. Counts come from
 * scalar "select count(*)" queries. Filtered reads go through a QueryCursor, and single rows are
 * read by object id with a bound parameter. Every schema change and data change throws
 * UnsupportedOperationException. The object-id field name comes from setOidField, and the fields
 * member is not set in the constructor, so both stay null until they are assigned.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.util.Map;

/**
 * MDB表
 */
class MdbTable extends GeoDataset implements ITable {

    /**
     * Holds the constructor argument cast to AccessWorkspace, so a workspace of any other type
     * fails with ClassCastException at construction.
     */
    protected AccessWorkspace workspace;
    /**
     * Used by getRow in its where clause and as the row's id field, so it must be set before
     * getRow is called.
     */
    protected String oidField;
    protected IFields fields;

    protected MdbTable(IFeatureWorkspace workspace, String tableName, String aliasName){
        super(workspace, tableName, aliasName);
        this.type = GeoDatasetType.Table;
        this.workspace = (AccessWorkspace)workspace;
    }

    @Override
    public boolean canDelete() {
        // Returns false to match delete(), which always throws.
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
        // The table name is wrapped in square brackets, as in QueryCursor.
        String sql = "select count(*) from [" + this.getFullName() + "]";
        // The scalar is turned into a Long through toString, so any numeric type the driver
        // returns works, for example Integer 42 becomes "42" and then 42L; a null result counts as
        // 0.
        Object count = workspace.queryScalar(sql);
        if(count != null)
            return Long.valueOf(count.toString());
        return 0L;
    }

    @Override
    public Long getDataSize() {
        //不支持
        return null;
    }

    @Override
    public String getOidFieldName(){
        return oidField;
    }

    protected void setOidField(String oidFieldName){
        this.oidField = oidFieldName;
    }

    protected void setAliasName(String aliasName){
        this.aliasName = aliasName;
    }

    @Override
    public IFields getFields() {
        return fields;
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
    public ICursor searchRow(IQueryFilter queryFilter) {
        // The cursor runs its query in its constructor; the caller must release it to close the
        // statement and restore auto-commit.
        return new QueryCursor(workspace,this,queryFilter);
    }

    @Override
    public ICursor insertRow() {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public ICursor batchInsertRow() {
        throw new UnsupportedOperationException("不支持的操作");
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
        String sqlSelectCount = String.format("select count(*) from [%s]",this.getFullName());
        // The where clause is appended exactly as buildWhereClause returns it, with no separator
        // added here.
        String whereClause = workspace.buildWhereClause(this, filter);
        String sql = sqlSelectCount + whereClause;
        return Integer.parseInt(workspace.queryScalar(sql).toString());
    }

    @Override
    public IRow getRow(Object oid) {
        // The oid is bound to the "?" parameter rather than spliced into the SQL, and the select
        // list is built with a null filter, so every field the workspace selects is read.
        String sql = String.format("select %s from [%s] where %s=?",workspace.buildSelectFields(this,null), this.getFullName(),this.getOidFieldName());
        Map<String, Object> fieldValues = this.workspace.queryOne(sql,oid);
        // A null map means no row matched the oid.
        if(fieldValues == null)
            return null;
        // The row takes the table's full field set, and values are copied under their map keys.
        IRow row = new Row(this,this.getOidFieldName(),this.getFields());
        for (Map.Entry<String,Object> entry : fieldValues.entrySet()){
            row.setValue(entry.getKey(),entry.getValue());
        }
        return row;
    }

    @Override
    public IRow createRow() {
        throw new UnsupportedOperationException("不支持的操作");
    }
}
