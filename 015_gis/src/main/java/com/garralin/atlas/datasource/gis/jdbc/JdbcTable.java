/*
 * Backs an ITable with a Postgres table plus rows in the workspace's metadata tables. Field
 * definitions load lazily from the workspace on the first getFields call and are cached. addField
 * and deleteField change the column and its metadata first, then update the cached list. Searches
 * and updates go to the workspace, and inserts use a JdbcInsertCursor built from this table. Row
 * deletes, counts and single-row reads compose SQL from the table name, the oid field and the
 * workspace's where clause or select list.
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

import java.util.List;
import java.util.Map;

class JdbcTable extends Dataset implements ITable {
    /**
     * Set by a cast in the constructor, so a non-Postgres workspace fails with ClassCastException.
     */
    protected PostgresWorkspace workspace;
    /**
     * Null until setOidFieldName is called; deleteRow(int), getRow and createRow all use it.
     */
    protected String oidFieldName;
    protected IFields fields;

    protected JdbcTable(IWorkspace workspace, String name, String aliasName) {
        super(workspace, name, aliasName);
        type = DatasetType.Table;
        this.workspace = (PostgresWorkspace) workspace;
    }

    @Override
    public IFields getFields() {
        // Loaded once and reused; later schema changes reach the cache only through addField,
        // deleteField, alterField or setFields.
        if (fields == null) {
            List<IField> fieldList = workspace.queryFields(getName());
            fields = new Fields(fieldList);
        }
        return fields;
    }

    protected final void setFields(IFields fields) {
        this.fields = fields;
    }

    @Override
    public String getOidFieldName() {
        return oidFieldName;
    }

    protected final void setOidFieldName(String oidFieldName) {
        this.oidFieldName = oidFieldName;
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    @Override
    public boolean delete() {
        //删除表格
        // A dataset deleting its tables has a transaction open already; the drop then joins it.
        boolean joined = workspace.getInTransaction();
        if (!joined) workspace.beginTransaction();
        // The existence check lets a table whose physical table is already gone still have its
        // metadata removed.
        if (workspace.tableExists(getName())) {
            workspace.doSql(new StringBuilder("drop table ").append(getName()).toString());
        }
        workspace.deleteDatasetMetadata(getName());
        if (!joined) workspace.commitTransaction();
        //返回
        return true;
    }

    @Override
    public boolean alterAliasName(String newAliasName) {
        if (workspace.updateDatasetAlias(this, newAliasName)) {
            aliasName = newAliasName;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean addField(IField newField) {
        //数据库内添加列
        getFields();
        // The getFields() call just above loads the cache, so fields.addField below has a list to
        // append to.
        workspace.beginTransaction();
        String sql = new StringBuilder("ALTER TABLE ").append(getName())
                .append(" ADD COLUMN ").append(newField.getName()).toString();
        // Example: a String field "name" of length 50 gives "ALTER TABLE t ADD COLUMN name
        // varchar(50)". A type not listed adds no column type.
        switch (newField.getFieldType()) {
            case Double:
                sql += " float8";
                break;
            case Short:
                sql += " int2";
                break;
            case String:
                sql += String.format(" varchar(%s)", newField.getLength());
                break;
            case Int:
                sql += " int4";
                break;
            case Long:
                sql += " int8";
                break;
            case Float:
                sql += " float4";
                break;
            case DateTime:
                sql += " timestamp(6)";
                break;
            case Blob:
                sql += " bytea";
                break;
            case Text:
                sql += " text";
                break;
            default:
                break;
        }
        workspace.doSql(sql);
        //数据库内添加字段元数据
        workspace.insertFieldMetadata(getName(), newField, false, false);
        // The cached list changes only after the commit succeeds.
        workspace.commitTransaction();
        //内存内添加字段元数据
        fields.addField(newField);
        //返回
        return true;
    }

    @Override
    public boolean alterField(String fieldName, IField newField) {
        // Only the alias is copied from newField; name and type stay as they are. A null alias is
        // stored as the text "null" by String.valueOf.
        IField field = getFields().findField(fieldName);
        if (field != null) {
            field.setAliasName(newField.getAliasName());
            //数据库内修改字段元数据
            String aliasValue = String.valueOf(field.getAliasName());
            workspace.doSql(
                    String.format("update %s set %s=? where lower(%s)=? and lower(%s)=?",
                            "public.gw_field_metadata",
                            "alias_name",
                            "class_name",
                            "field_name"),
                    aliasValue,
                    getName().toLowerCase(),
                    fieldName.toLowerCase());
            //返回
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean deleteField(String fieldName) {
        // The index found before the drop is the one removed from the cache afterwards.
        int index = getFields().findFieldIndex(fieldName);
        if (index >= 0) {
            //删除列
            workspace.beginTransaction();
            String deleteSql = String.format("ALTER TABLE %s DROP COLUMN %s", getName(), fieldName);
            workspace.doSql(deleteSql);
            //删除字段元数据
            workspace.doSql(String.format("delete from %s where lower(%s)=? and lower(%s)=?",
                    "public.gw_field_metadata",
                    "class_name",
                    "field_name"),
                    getName().toLowerCase(),
                    fieldName.toLowerCase());
            workspace.commitTransaction();
            //内存内删除字段元数据
            fields.removeField(index);
            //返回
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ICursor searchRow(IQueryFilter filter) {
        return workspace.search(this, filter);
    }

    @Override
    public ICursor insertRow() {
        return new JdbcInsertCursor(workspace, this);
    }

    @Override
    public ICursor updateRow(IQueryFilter filter) {
        return workspace.update(this, filter);
    }

    @Override
    public boolean deleteRow(int oid) {
        // The oid is formatted with %d straight into the SQL.
        String sql = String.format("delete from %s where %s=%d",
                getName(),
                getOidFieldName(),
                oid);
        workspace.doSql(sql);
        return true;
    }

    @Override
    public boolean deleteRow(IQueryFilter filter) {
        String sql = String.format("delete from %s", getName());
        // The where clause is appended right after the table name, so it must carry its own
        // leading separator.
        String whereClause = workspace.getWhereClause(this, filter);
        sql += whereClause;
        workspace.doSql(sql);
        return true;
    }

    @Override
    public long count(IQueryFilter filter) {
        String sql = String.format("select count(*) from %s", getName());
        String whereClause = workspace.getWhereClause(this, filter);
        sql += whereClause;
        // Parsing through toString accepts whatever numeric type the driver returns for count(*).
        return Long.parseLong((workspace.queryScalar(sql)).toString());
    }

    @Override
    public IRow getRow(int oid) {
        String sql = String.format("select %s from %s where %s=%d",
                workspace.getSelectFieldStr(this, null),
                getName(),
                getOidFieldName(),
                oid);
        // Each returned column is copied into a fresh Row by its key.
        Map<String, Object> queryResult = workspace.queryOne(sql);
        IRow row = new Row(getOidFieldName(), getFields());
        for (Map.Entry<String, Object> kv : queryResult.entrySet()) {
            row.setValue(kv.getKey(), kv.getValue());
        }
        return row;
    }

    @Override
    public IRow createRow() {
        // Returns a new empty Row built on the cached field list.
        return new Row(oidFieldName, getFields());
    }
}
