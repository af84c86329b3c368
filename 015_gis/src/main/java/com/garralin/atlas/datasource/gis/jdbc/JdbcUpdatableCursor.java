/*
 * Extends JdbcCursor with a forward-only, updatable result set, so the row reached by nextRow or
 * nextFeature can be written back or deleted in place. The constructor repeats the base filter
 * constructor's field selection and SQL building, but prepares the statement with
 * CONCUR_UPDATABLE. updateRow, updateFeature and deleteRow act on the row the cursor currently
 * stands on, so one of the next methods must be called first.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.basic.IGeometry;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.vector.Fields;
import com.garralin.atlas.datasource.gis.vector.IFeature;
import com.garralin.atlas.datasource.gis.vector.IFeatureClass;
import com.garralin.atlas.datasource.gis.vector.IField;
import com.garralin.atlas.datasource.gis.vector.IFields;
import com.garralin.atlas.datasource.gis.vector.IRow;
import com.garralin.atlas.datasource.gis.vector.ITable;
import com.garralin.atlas.datasource.gis.vector.JdbcWorkspace;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * 带更新的结果集
 *
 */
public final class JdbcUpdatableCursor  extends JdbcCursor{

    /**
     *构造函数
     */
    @SneakyThrows
    public JdbcUpdatableCursor(JdbcWorkspace lockDbWorkspace, ITable table, IQueryFilter filter) {
        this.workspace = lockDbWorkspace;
        this.connection = workspace.getConnection();
        this.table = table;
        //处理游标字段
        if(filter != null && filter.getSubFields() != null &&
                !filter.getSubFields().equals("*")) {
            List<IField> listFields = new ArrayList<>();
            String[] fs = filter.getSubFields().split(",");
            for (String f : fs) {
                int index = table.getFields().findFieldIndex(f.trim());
                if (index >= 0)
                    listFields.add(table.getFields().getField(index));
            }
            this.fields = new Fields(listFields);
        }else
            this.fields = table.getFields();

        //获取sql
        String sql = String.format("select %s from %s",
                lockDbWorkspace.getSelectFieldStr(table, filter), table.getName());
        //过滤条件
        String whereClause = lockDbWorkspace.getWhereClause(table, filter);
        sql += whereClause;
        //创建游标
        statement = this.connection.prepareStatement(sql,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
        // JDBC lets a driver downgrade the requested concurrency to read-only, in which case the
        // update and delete calls below throw.
        resultSet = statement.executeQuery();

    }

    /**
     * 获取游标字段列表
     */
    @Override
    public final IFields getFields()
    {
        return this.fields;
    }


    @Override
    public final boolean flush() {
        return true;
    }

    /**
     * 释放资源
     */
    @Override
    public final void release() {

        try
        {
            if (this.statement != null)
                this.statement.close();
            if (this.resultSet != null)
                this.resultSet.close();
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(),ex);
        }
        finally
        {
            this.statement = null;
            this.resultSet = null;
        }

    }

    @Override
    @SneakyThrows
    public final boolean updateRow(IRow row) {

        // Every column except the OID column (matched ignoring case) is overwritten with the row's
        // value of the same name. A column that should stay unchanged must therefore still hold
        // its current value in the row. Skipping the OID column keeps the key from being written.
        for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
            String cName = resultSet.getMetaData().getColumnName(i);
            if (cName.equalsIgnoreCase(table.getOidFieldName()))
                continue;
            resultSet.updateObject(i, row.getValue(cName));
        }
        resultSet.updateRow();
        // Returns true once updateRow succeeds.
        return true;
    }

    @Override
    @SneakyThrows
    public final boolean deleteRow() {
        // Failures come out through SneakyThrows as the checked SQLException rather than as a
        // false return.
        resultSet.deleteRow();
        return true;
    }

    @Override
    @SneakyThrows
    public final boolean updateFeature(IFeature feature) {

        IFeatureClass fc = (IFeatureClass) table;
        // A null table returns false and writes nothing.
        if (fc == null)
            return false;

        for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
            String cName = resultSet.getMetaData().getColumnName(i);
            if (cName.equalsIgnoreCase(table.getOidFieldName()))
                continue;
            // The shape column's value is read from the feature as an IGeometry and converted with
            // the workspace's toGeometryValue before it is written; a value of any other type
            // throws ClassCastException.
            if (resultSet.getMetaData().getColumnName(i).equalsIgnoreCase(fc.getShapeFieldName())) {
                IGeometry geo = (IGeometry) feature.getValue(cName);
                resultSet.updateObject(i, workspace.toGeometryValue(geo));
            } else {
                resultSet.updateObject(i, feature.getValue(cName));
            }
        }
        resultSet.updateRow();
        return true;
    }

    @Override
    public final boolean deleteFeature() {
        // Delegates to deleteRow, so deleting a feature removes the current result row exactly as
        // deleting a row does.
        return deleteRow();
    }

}
