/*
 * Reads Access query results forward only through JDBC and turns each result row into an IRow or
 * IFeature. One constructor builds a select from a table, using the workspace's select-list and
 * where-clause helpers plus the filter's postfix. The other runs raw SQL and builds its fields
 * from the result metadata. Both turn off auto-commit when the workspace is not in a transaction
 * and run the query at once, and release() turns auto-commit back on and closes the result set and
 * statement. Every insert, update and delete method only returns false.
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
 * Access数据库查询游标
 * 未处于事务中时，查询期间关闭自动提交，释放时恢复
 */
class QueryCursor implements ICursor, IFeatureCursor {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    protected Connection connection;
    protected AccessWorkspace workspace;
    protected ITable table;
    protected IFeatureClass featureClass;
    /**
     * Stays 0 when the table is not a feature class or has no spatial reference system.
     */
    protected int srid = 0;
    protected IFields fields;
    protected PreparedStatement statement;
    protected ResultSet resultSet;
    /**
     * Column labels from the result metadata, in select order; entry i-1 holds the name of JDBC
     * column i, and every read loop depends on that pairing.
     */
    protected List<String> columnNames;

    protected QueryCursor(AccessWorkspace workspace, ITable table, IQueryFilter queryFilter) {
        this.workspace = workspace;
        this.connection = workspace.getConnection();
        this.table = table;
        if (table instanceof IFeatureClass) {
            this.featureClass = (IFeatureClass) table;

            // 设置空间信息
            if(featureClass.getSpatialReferenceSystem() != null){
                srid = featureClass.getSpatialReferenceSystem().getSrid();
            }
        }
        // A null or "*" subfield list keeps all table fields. Otherwise each comma-separated name
        // is trimmed and looked up, and unknown names are dropped without error, so " NAME, CODE
        // ,XX" gives NAME and CODE if XX is not a field.
        if (queryFilter != null && queryFilter.getSubFields() != null && !queryFilter.getSubFields().equals("*")) {
            List<IField> subFields = new ArrayList<>();
            String[] paramSubFields = queryFilter.getSubFields().split(",");
            for (String subField : paramSubFields) {
                int fieldIndex = table.getFields().findFieldIndex(subField.trim());
                if (fieldIndex > -1)
                    subFields.add(table.getFields().getField(fieldIndex));
            }
            this.fields = new Fields(subFields);
        } else this.fields = table.getFields();

        // Runs last, after table, featureClass and fields are set, because building the SQL reads
        // table.
        executeQuery(queryFilter);
    }

    @SneakyThrows
    protected void executeQuery(IQueryFilter queryFilter) {
        try {
            String selectClause = workspace.buildSelectFields(table, queryFilter);
            String sql = String.format("select %s from [%s]", selectClause, table.getFullName());
            String whereClause = workspace.buildWhereClause(table, queryFilter);
            sql = sql + whereClause;
            // The postfix goes after the where clause, as is.
            if (queryFilter != null && queryFilter.getPostfixClause() != null) {
                sql = sql + queryFilter.getPostfixClause();
            }
            statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Inside a workspace transaction the connection's commit mode is left alone, and
            // release skips restoring it too.
            if(!this.workspace.getInTransaction())
                this.connection.setAutoCommit(false);
            // A fetch-size hint of 1000 rows per round trip.
            statement.setFetchSize(1000);
            resultSet = statement.executeQuery();

            ResultSetMetaData rsmd = resultSet.getMetaData();
            columnNames = new ArrayList<>();
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                columnNames.add(rsmd.getColumnName(i));
            }
        } catch (SQLException ex) {
            // Closes whatever was opened before rethrowing; @SneakyThrows lets the checked
            // SQLException escape without being declared.
            release();
            throw ex;
        }
    }

    /**
     * 用于sql查询的游标
     */
    @SneakyThrows
    protected QueryCursor(AccessWorkspace workspace, String querySql) {
        // Here table and featureClass stay null, so nextRow takes the plain-row path and treats no
        // column as the object id.
        try {
            this.workspace = workspace;
            this.connection = workspace.getConnection();
            statement = connection.prepareStatement(querySql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            if(!workspace.getInTransaction())
                connection.setAutoCommit(false);
            statement.setFetchSize(1000);
            resultSet = statement.executeQuery();

            ResultSetMetaData rsmd = resultSet.getMetaData();
            columnNames = new ArrayList<>();
            List<IField> fields = new ArrayList<>();
            int colCount = rsmd.getColumnCount();
            for (int i = 1; i <= colCount; i++) {
                // Each JDBC column type code is mapped through the workspace, and the column name
                // serves as both field name and alias.
                FieldType ft = workspace.convertFieldType(rsmd.getColumnType(i));
                fields.add(new Field(rsmd.getColumnName(i), rsmd.getColumnName(i), ft));
                columnNames.add(rsmd.getColumnName(i));
            }

            this.fields = new Fields(fields);
        } catch (SQLException ex) {
            release();
            throw ex;
        }
    }

    @Override
    public ITable getTable() { return table;}

    @Override
    public IFields getFields() {
        return fields;
    }

    @Override
    public void release() {
        try {
            // The inner finally closes the result set and statement even if restoring auto-commit
            // throws.
            try {
                if(!workspace.getInTransaction())
                    connection.setAutoCommit(true);
            } finally {
                if (resultSet != null)
                    resultSet.close();
                if (statement != null)
                    statement.close();
            }
        } catch (Exception ex) {
            // Close errors are logged and not rethrown, and the fields are still nulled, so the
            // cursor cannot be read after release.
            logger.error(ex.getMessage(),ex);
        }finally {
            statement = null;
            resultSet = null;
            columnNames = null;
        }
    }

    @SneakyThrows
    @Override
    public IRow nextRow() {
        try {
            // Feature classes go through nextFeature so that the shape column is converted to
            // geometry.
            if(table instanceof IFeatureClass)
                return nextFeature();
            else {
                //非简单要素数据读取
                if (!resultSet.next())
                    return null;
                // The row gets the cursor's fields, which for a subfield filter are only the
                // requested subset.
                IRow row = new Row(table, table == null ? null : table.getOidFieldName(), fields);
                for (int i = 1; i <= columnNames.size(); i++) {
                    // The comparison ignores case, so an "OBJECTID" column matches an id field
                    // named "ObjectID"; that column sets the object id and not an ordinary value.
                    if(table != null && columnNames.get(i - 1).equalsIgnoreCase(table.getOidFieldName()))
                        row.setObjectId(resultSet.getObject(i));
                    else
                        row.setValue(columnNames.get(i - 1), resultSet.getObject(i));
                }
                return row;
            }
        } catch (SQLException ex) {
            throw ex;
        }
    }

    @Override
    public boolean insertRow(IRow buffer) {
        // Returns false because the cursor is read-only.
        return false;
    }

    @Override
    public boolean updateRow(IRow buffer) {
        return false;
    }

    @Override
    public boolean deleteRow() {
        return false;
    }

    @SneakyThrows
    @Override
    public IFeature nextFeature() {
        try {
            if (!resultSet.next())
                return null;
            IFeature feature = null;
            //简单要素
            if(featureClass != null)
                feature = new Feature(featureClass, featureClass.getOidFieldName(), featureClass.getShapeFieldName(), featureClass.getFields());
            else
                feature = new Feature(null, null, null, fields);
            for (int i = 1; i <= columnNames.size(); i++) {
                // The shape name is checked before the oid name, so if both names matched one
                // column it would be read as geometry.
                if(featureClass != null && columnNames.get(i - 1).equalsIgnoreCase(featureClass.getShapeFieldName())){ //处理几何字段
                    feature.setGeometry(workspace.toGeometry(resultSet.getObject(i)));
                }
                else if(featureClass != null && columnNames.get(i - 1).equalsIgnoreCase(featureClass.getOidFieldName())) //主键字段
                    feature.setObjectId(resultSet.getObject(i));
                else //其他属性
                    feature.setValue(columnNames.get(i - 1), resultSet.getObject(i));
            }
            return feature;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    @Override
    public boolean insertFeature(IFeature buffer) {
        // Returns false as well, the same as the row write methods.
        return false;
    }

    @Override
    public boolean updateFeature(IFeature buffer) {
        return false;
    }

    @Override
    public boolean deleteFeature() {
        return false;
    }
}
