/*
 * Forward-only, read-only cursor over a JDBC query, used to read table rows or features. One
 * constructor builds a SELECT from a table and query filter and wraps it in Oracle rownum
 * subqueries when a limit or offset is set. The other runs caller-supplied SQL unchanged. Both
 * execute at once and derive the output fields from the result metadata. nextRow and nextFeature
 * each read one result row per call and map columns by position to the stored column names, while
 * release closes the JDBC objects and restores auto-commit; every insert, update and delete call
 * returns false.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.Feature;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于jdbc的游标，用于查询
 * 不支持增改等操作
 */
class JdbcCursor implements ICursor, IFeatureCursor {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * 数据库连接
     */
    protected Connection connection;
    /**
     * 所属产品库
     */
    protected SdeOracleWorkspace workspace;
    /**
     * 表
     */
    protected ITable table;
    /**
     * 要素类
     */
    protected IFeatureClass featureClass;
    /**
     * srid
     */
    protected int srid = 0;
    /**
     * 输出字段
     */
    protected IFields fields;
    /**
     * jdbc依赖
     */
    protected PreparedStatement statement;
    /**
     * jdbc依赖
     */
    protected ResultSet resultSet;
    /**
     * 字段名称
     */
    protected List<String> columnNames;


    /**
     * 基于表、过滤条件创建查询游标
     */
    @SneakyThrows
    protected JdbcCursor(SdeOracleWorkspace workspace, ITable table, IQueryFilter filter) {
        // An SQLException during setup releases whatever was already opened and is then rethrown;
        // other exceptions propagate without that cleanup.
        try {
            this.workspace = workspace;
            this.connection = workspace.getConnection();
            this.table = table;

            // featureClass and srid are set only for feature-class tables, and srid stays 0 when
            // the spatial reference is null.
            if (table instanceof IFeatureClass) {
                this.featureClass = (IFeatureClass) table;
                if (featureClass.getSpatialReferenceSystem() != null) {
                    srid = featureClass.getSpatialReferenceSystem().getSrid();
                }
            }
            List<IField> fieldList = new ArrayList<>();
            //判断用户是否指定查询字段
            String subFields = workspace.selectFieldList(table, filter);
            String whereClause = workspace.buildWhereClause(table, filter);
            // The postfix clause follows the where clause directly, so with paging it ends up
            // inside the innermost select.
            if (filter != null && filter.getPostfixClause() != null) {
                whereClause += filter.getPostfixClause();
            }
            //判断是分页查询还是普通查询
            boolean pageQuery = false;
            boolean innerPageQuery = false;
            // A limit or offset counts only when it is non-null and positive; zero or a negative
            // value falls back to the unpaged query.
            if ((filter != null && filter.getLimit() != null && filter.getLimit() > 0)) {
                pageQuery = true;
            }
            if ((filter != null && filter.getOffset() != null && filter.getOffset() > 0)) {
                innerPageQuery = true;
            }
            String sql;
            // Example with offset 20 and limit 10: filtered rows are numbered by rownum as no, and
            // rows 21 through 30 are kept; the outer select * also returns the extra no column.
            if (pageQuery && innerPageQuery) {
                sql = String.format("select * from (select t.*,rownum as no from (select %s from %s %s)t) where no between %s and %s",
                        subFields, table.getFullName(), whereClause, filter.getOffset() + 1, filter.getOffset() + filter.getLimit());
            } else if (pageQuery) {
                // Example with only a limit of 10: rownum <= 10 is applied on the outer query, so
                // it counts rows after the where and postfix clauses have filtered them.
                sql = String.format("select * from (select %s from %s %s) where rownum <= %s",
                        subFields, table.getFullName(), whereClause, filter.getLimit());
            } else if (innerPageQuery) {
                // Example with only an offset of 20: rows are numbered and those with no > 20 are
                // returned, with no upper bound.
                sql = String.format("select * from (select t.*,rownum as no from (select %s from %s %s)t) where no > %s",
                        subFields, table.getFullName(), whereClause, filter.getOffset());
            } else {
                sql = String.format("select %s from %s %s", subFields, table.getFullName(), whereClause);
            }
            //创建为前向顺序读取、不支持编辑
            this.statement = this.connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Auto-commit is turned off only outside a workspace transaction, and release turns it
            // back on under the same test, so the two checks must stay paired.
            if (!this.workspace.getInTransaction()) {
                connection.setAutoCommit(false);
            }
            //每批提取1000条
            this.statement.setFetchSize(1000);
            this.resultSet = this.statement.executeQuery();
            //取得字段
            ResultSetMetaData resultSetMetaData = this.resultSet.getMetaData();
            this.columnNames = new ArrayList<>();
            // Columns are walked in result order. A name already known to the table's fields
            // reuses that field definition, while any other column, such as the no column added by
            // offset paging, gets a new field typed from its JDBC type through convertFieldType.
            for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
                String field = resultSetMetaData.getColumnName(i);
                this.columnNames.add(field);
                int n = table.getFields().findFieldIndex(field);
                if (n > -1) {
                    fieldList.add(table.getFields().getField(n));
                } else {
                    FieldType fieldType = workspace.convertFieldType(resultSetMetaData.getColumnType(i));
                    fieldList.add(new Field(resultSetMetaData.getColumnName(i), resultSetMetaData.getColumnName(i), fieldType));
                }
            }
            this.fields = new Fields(fieldList);
        } catch (SQLException e) {
            release();
            throw e;
        }
    }


    /**
     * 基于sql语句创建查询游标
     */
    @SneakyThrows
    protected JdbcCursor(SdeOracleWorkspace workspace, String sql) {
        // Arbitrary SQL has no table, so table and featureClass stay null. nextRow then builds
        // rows with no owner or oid field, and every column becomes a field typed from the result
        // metadata.
        try {
            this.workspace = workspace;
            this.connection = workspace.getConnection();
            //创建为前向顺序读取、不支持编辑
            this.statement = this.connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            if (!this.workspace.getInTransaction()) {
                connection.setAutoCommit(false);
            }
            //每批提取1000条
            this.statement.setFetchSize(1000);
            this.resultSet = this.statement.executeQuery();
            //取得字段
            ResultSetMetaData resultSetMetaData = this.resultSet.getMetaData();
            this.columnNames = new ArrayList<>();
            List<IField> fieldList = new ArrayList<>();
            int n = resultSetMetaData.getColumnCount();
            for (int i = 1; i <= n; i++) {
                FieldType fieldType = workspace.convertFieldType(resultSetMetaData.getColumnType(i));
                fieldList.add(new Field(resultSetMetaData.getColumnName(i), resultSetMetaData.getColumnName(i), fieldType));
                this.columnNames.add(resultSetMetaData.getColumnName(i));
            }
            this.fields = new Fields(fieldList);
        } catch (SQLException e) {
            release();
            throw e;
        }
    }

    @Override
    public ITable getTable() {
        return this.table;
    }

    @Override
    public IFields getFields() {
        return this.fields;
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        // Failures while restoring auto-commit or closing are logged, not thrown. The inner
        // finally still closes the result set and statement when restoring auto-commit fails, and
        // the outer finally clears the references in every case.
        try {
            try {
                if (!workspace.getInTransaction()) {
                    this.connection.setAutoCommit(true);
                }
            } finally {
                if (this.resultSet != null) {
                    this.resultSet.close();
                }
                if (this.statement != null) {
                    this.statement.close();
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        } finally {
            this.statement = null;
            this.resultSet = null;
            this.columnNames = null;
        }
    }

    @Override
    @SneakyThrows
    public IRow nextRow() {
        try {
            // Feature-class tables are handed to nextFeature, so callers receive IFeature objects
            // with geometry and object id set apart.
            if (this.table instanceof IFeatureClass) {
                return nextFeature();
            }
            // Returns null once the result set is exhausted; the cursor has no reset, so it reads
            // the data in a single pass.
            if (!this.resultSet.next()) {
                return null;
            }
            IRow row = new Row(this.table, this.table == null ? null : this.table.getOidFieldName(), this.fields);
            int n = this.columnNames.size();
            // JDBC columns are numbered from 1 while columnNames is indexed from 0, which is why
            // the lookup uses i - 1.
            for (int i = 1; i <= n; i++) {
                row.setValue(this.columnNames.get(i - 1), resultSet.getObject(i));
            }
            return row;
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Row writes are refused by returning false, in line with the read-only statement.
     */
    @Override
    public boolean insertRow(IRow buffer) {
        return false;
    }

    @Override
    public boolean updateRow(IRow row) {
        return false;
    }

    @Override
    public boolean deleteRow() {
        return false;
    }


    /**
     * 移动到下一个要素
     */
    @Override
    @SneakyThrows
    public IFeature nextFeature() {
        try {
            if (!this.resultSet.next()) {
                return null;
            }
            IFeature feature;
            // Without a feature class, as with raw SQL cursors or plain tables, the feature has no
            // class, oid or shape field, and every column becomes an attribute.
            if (featureClass != null) {
                feature = new Feature(featureClass, featureClass.getOidFieldName(), featureClass.getShapeFieldName(), fields);
            } else {
                //占位
                feature = new Feature(null, null, null, fields);
            }
            int n = this.columnNames.size();
            for (int i = 1; i <= n; i++) {
                // Names are compared case-insensitively. The shape column is converted by
                // workspace.toGeometry, the oid column becomes the object id, and neither is also
                // stored as an attribute.
                if (featureClass != null && this.columnNames.get(i - 1).equalsIgnoreCase(featureClass.getShapeFieldName())) {
                    feature.setGeometry(workspace.toGeometry(this.resultSet.getObject(i)));
                } else if (featureClass != null && this.columnNames.get(i - 1).equalsIgnoreCase(featureClass.getOidFieldName())) {
                    feature.setObjectId(this.resultSet.getObject(i));
                } else {
                    feature.setValue(this.columnNames.get(i - 1), this.resultSet.getObject(i));
                }
            }
            return feature;
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Feature writes are likewise refused by returning false.
     */
    @Override
    public boolean insertFeature(IFeature buffer) {
        return false;
    }

    @Override
    public boolean updateFeature(IFeature feature) {
        return false;
    }

    @Override
    public boolean deleteFeature() {
        return false;
    }
}
