/*
 * Read-only table backed by an SDE Oracle workspace. getFields reads the field list through the
 * workspace on first use and caches it, while row counts and sizes come from Oracle's user_tables
 * and user_segments views. Reads go through a new JdbcCursor for filtered scans, a count(*)
 * statement for counts, and a single-row query by object id. Schema changes, inserts, updates and
 * deletes all throw UnsupportedOperationException.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.util.List;
import java.util.Map;

/**
 * 表
 */
class JdbcTable extends GeoDataset implements ITable {
    /**
     * 数据库
     */
    protected SdeOracleWorkspace workspace;
    /**
     * 主键字段名
     */
    protected String oidFieldName;
    /**
     * 字段
     */
    protected IFields fields;

    protected JdbcTable(IFeatureWorkspace workspace, String name, String aliasName) {
        super(workspace, name, aliasName);
        this.type = GeoDatasetType.Table;
        // The workspace must be an SdeOracleWorkspace, or the cast fails.
        this.workspace = (SdeOracleWorkspace) workspace;
    }

    @Override
    public boolean canDelete() {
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
        // Oracle stores unquoted names in upper case, so the name is upper-cased before the
        // lookup. num_rows is an optimizer statistic that reflects the last statistics gathering
        // rather than a live count, and a null result is reported as 0.
        Object rt = workspace.queryScalar("select num_rows FROM user_tables where table_name=?", this.name.toUpperCase());
        if (rt != null) {
            return Long.valueOf(rt.toString());
        } else {
            return 0L;
        }
    }

    @Override
    public Long getDataSize() {
        // Adds up the bytes of the segments whose name equals the table name, so segments under
        // other names are not counted; a null sum is reported as 0.
        Object rt = workspace.queryScalar("select sum(bytes) FROM user_segments where segment_name=?", this.name.toUpperCase());
        if (rt != null) {
            return Long.valueOf(rt.toString());
        } else {
            return 0L;
        }
    }

    @Override
    public String getOidFieldName() {
        return this.oidFieldName;
    }

    protected void setOidFieldName(String oidFieldName) {
        this.oidFieldName = oidFieldName;
    }

    protected void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    @Override
    public IFields getFields() {
        // The fields are read once and cached, so later schema changes in the database are not
        // seen through this instance.
        if (this.fields == null) {
            List<IField> fieldList = workspace.readFields(this);
            this.fields = new Fields(fieldList);
        }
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
        // Each call opens a new cursor with its own statement, and the caller must release it to
        // close them.
        return new JdbcCursor(this.workspace, this, filter);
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
        //根据过滤条件统计记录数
        String sql = String.format("select count(*) from %s", getFullName());
        // The workspace's where clause is appended directly after the table name.
        String whereClause = workspace.buildWhereClause(this, filter);
        sql += whereClause;
        // Parsed as long, matching the return type.
        return Long.parseLong(workspace.queryScalar(sql).toString());
    }

    @Override
    public IRow getRow(Object oid) {
        // Uses the workspace's field list for a null filter and binds oid as the only parameter; a
        // null result from queryOne means no row matched.
        String sql = String.format("select %s from %s where %s=?", workspace.selectFieldList(this, null), this.getFullName(), this.getOidFieldName());
        Map<String, Object> rt = workspace.queryOne(sql, oid);
        if (rt == null) {
            return null;
        }
        IRow row = new Row(this, this.getOidFieldName(), this.getFields());
        // Each returned column is copied into the row by key, on top of the cached field schema.
        for (Map.Entry<String, Object> entry : rt.entrySet()) {
            row.setValue(entry.getKey(), entry.getValue());
        }
        return row;
    }

    @Override
    public IRow createRow() {
        // Builds an empty row on the same cached fields and oid field name; nothing is written to
        // the database here.
        return new Row(this, this.oidFieldName, this.getFields());
    }
}
