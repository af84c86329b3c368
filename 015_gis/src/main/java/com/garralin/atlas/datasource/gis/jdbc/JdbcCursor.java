/*
 * Reads query results from a JDBC connection as rows or features, moving forward one row at a
 * time. One constructor builds a select from a table and an IQueryFilter through the workspace;
 * the other runs caller-supplied SQL and derives its field list from the column metadata. nextRow
 * and nextFeature both advance the same result set, and each copies every column into a new Row or
 * Feature, so mixing the two methods moves one shared position. The insert, update and delete
 * methods here all return false, and release closes the statement and result set but leaves the
 * connection open.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.vector.Feature;
import com.garralin.atlas.datasource.gis.vector.Field;
import com.garralin.atlas.datasource.gis.vector.FieldType;
import com.garralin.atlas.datasource.gis.vector.Fields;
import com.garralin.atlas.datasource.gis.vector.ICursor;
import com.garralin.atlas.datasource.gis.vector.IFeature;
import com.garralin.atlas.datasource.gis.vector.IFeatureClass;
import com.garralin.atlas.datasource.gis.vector.IFeatureCursor;
import com.garralin.atlas.datasource.gis.vector.IField;
import com.garralin.atlas.datasource.gis.vector.IFields;
import com.garralin.atlas.datasource.gis.vector.IRow;
import com.garralin.atlas.datasource.gis.vector.ITable;
import com.garralin.atlas.datasource.gis.vector.JdbcWorkspace;
import com.garralin.atlas.datasource.gis.vector.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 要素游标（结果集）
 *
 */
public class JdbcCursor implements ICursor, IFeatureCursor {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected Connection connection;
    protected JdbcWorkspace workspace;
    /**
     * Null when the SQL constructor is used; nextRow and nextFeature then build their rows without
     * OID or shape field names.
     */
    protected ITable table;
    protected IFields fields;
    protected PreparedStatement statement;
    protected ResultSet resultSet;

    protected JdbcCursor(){

    }

    /**
     * 构造函数
     * @param lockDbWorkspace 矢量空间
     * @param table 矢量表
     * @param queryFilter 查询条件
     */
    @SneakyThrows
    public JdbcCursor(JdbcWorkspace lockDbWorkspace, ITable table, IQueryFilter queryFilter) {

        this.workspace = lockDbWorkspace;
        this.connection = workspace.getConnection();
        this.table = table;

        //处理游标字段
        if(queryFilter != null && queryFilter.getSubFields() != null &&
                !queryFilter.getSubFields().equals("*")) {
            // Used only when a sub-field list other than "*" is given. Names are split on commas,
            // trimmed and looked up in the table, and unknown names are dropped without error. So
            // "name, area ,bogus" keeps name and area in that order, and a list of only unknown
            // names gives an empty field set.
            List<IField> listFields = new ArrayList<>();
            String[] fs = queryFilter.getSubFields().split(",");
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
                lockDbWorkspace.getSelectFieldStr(table, queryFilter), table.getName());
        //过滤条件
        String whereClause = lockDbWorkspace.getWhereClause(table, queryFilter);
        // The where clause is appended with no separator, so getWhereClause must return either an
        // empty string or text that supplies its own leading space and keyword.
        sql += whereClause;

        //创建游标
        statement = connection.prepareStatement(sql);
        // Prepared with default type and concurrency, so this result set is read-only and
        // forward-only.
        resultSet = statement.executeQuery();
    }

    /**
     * 构造函数
     * @param lockDbWorkspace 矢量空间
     * @param sql 查询SQL语句
     */
    @SneakyThrows
    public JdbcCursor(JdbcWorkspace lockDbWorkspace, String sql) {

        this.workspace = lockDbWorkspace;
        this.connection = workspace.getConnection();
        statement = connection.prepareStatement(sql);
        resultSet = statement.executeQuery();

        //获取字段列表
        List<IField> list = new ArrayList<>();
        //字段类型
        FieldType precision = FieldType.String;
        // Each column's JDBC type is mapped to a FieldType; unlisted types such as NUMERIC fall
        // through to String, as do all character types. For example, a BIGINT column becomes Long
        // and a TIMESTAMP_WITH_TIMEZONE column becomes DateTime.
        int columnCount = resultSet.getMetaData().getColumnCount();
        for (int i = 1; i <= columnCount; i++)
        {
            switch (resultSet.getMetaData().getColumnType(i))
            {
                case Types.INTEGER:
                    precision = FieldType.Int;
                    break;
                case Types.SMALLINT:
                    precision = FieldType.Short;
                    break;
                case Types.CLOB:
                    precision = FieldType.Text;
                    break;

                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                case Types.TIME_WITH_TIMEZONE:
                case Types.TIMESTAMP_WITH_TIMEZONE:
                    precision = FieldType.DateTime;
                    break;
                case Types.FLOAT:
                case Types.REAL:
                    precision = FieldType.Float;
                    break;
                case Types.DOUBLE:
                    precision = FieldType.Double;
                    break;
                case Types.DECIMAL:
                    precision = FieldType.Decimal;
                    break;
                case Types.BLOB:
                    precision = FieldType.Blob;
                    break;
                case Types.BOOLEAN:
                    precision = FieldType.Boolean;
                    break;
                case Types.CHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.LONGNVARCHAR:
                case Types.ROWID:
                case Types.VARCHAR:
                    precision = FieldType.String;
                    break;
                case Types.BIGINT:
                    precision = FieldType.Long;
                    break;
                default:
                    precision = FieldType.String;
                    break;
            }
            // The column name is used for both name arguments of the Field.
            list.add(new Field(resultSet.getMetaData().getColumnName(i), resultSet.getMetaData().getColumnName(i), precision));
        }

        fields = new Fields(list);

        //重新执行sql，将rs指针置为开始
        resultSet.close();
        statement.close();
        statement = connection.prepareStatement(sql);
        // The query is prepared and run again so that the cursor starts before the first row. The
        // first statement and result set are closed before being replaced.
        resultSet = statement.executeQuery();
    }

    /**
     * 获取游标字段列表
     * @return 字段列表
     */
    @Override
    public IFields getFields()
    {
        return this.fields;
    }

    /**
     * This cursor buffers no writes, so flush does nothing and returns true.
     */
    @Override
    public boolean flush() {
        return true;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {

        // The statement is closed before its result set; JDBC already closes the result set with
        // its statement, and closing it again is allowed. Both references are nulled even when
        // closing throws, so nextRow and nextFeature must not be called after release.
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

    /**
     * 游标转到下一行
     * @return 下一行数据，没有数据时返回null
     */
    @Override
    @SneakyThrows
    public IRow nextRow() {
        // Returns null once the rows run out. Each call otherwise builds a fresh Row over the
        // cursor's fields and stores every result column by its metadata column name, as getObject
        // returned it.
        if(!this.resultSet.next())
            return null;

        IRow buffer = new Row(this.table==null?null:this.table.getOidFieldName(), fields);
        int columnCount = resultSet.getMetaData().getColumnCount();
        for (int i = 1; i <= columnCount; i++)
        {
            Object obj = this.resultSet.getObject(i);
            buffer.setValue(resultSet.getMetaData().getColumnName(i), obj);
        }
        return buffer;
    }

    /**
     * 插入行（不支持）
     * @param buffer 插入行数据
     * @return 始终返回false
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

    @Override
    @SneakyThrows
    public IFeature nextFeature()
    {
        if(!this.resultSet.next())
            return null;

        // A null table passes the cast, but a table that is not an IFeatureClass throws
        // ClassCastException here.
        IFeatureClass fc = (IFeatureClass)this.table;

        IFeature feature = null;
        // With a feature class, the Feature gets the table's full field list, not the cursor's
        // sub-field selection. After the SQL constructor it gets the metadata-derived fields and
        // no shape field name, so every column, geometry included, is stored as a plain value.
        if(fc!=null)
            feature = new Feature(fc.getOidFieldName(), fc.getShapeFieldName(), fc.getFields());
        else
            feature = new Feature(null, null, fields);

        int columnCount = resultSet.getMetaData().getColumnCount();
        for (int i = 1; i <= columnCount; i++)
        {
            // The shape column is matched ignoring case and converted through the workspace's
            // paraseGeometryValue; other columns are copied unconverted.
            if(fc!=null && resultSet.getMetaData().getColumnName(i).equalsIgnoreCase(fc.getShapeFieldName()))
            {
                Object obj = this.resultSet.getObject(i);
                feature.setGeometry(workspace.paraseGeometryValue(obj));
            }
            else
            {
                Object obj = this.resultSet.getObject(i);
                feature.setValue(resultSet.getMetaData().getColumnName(i), obj);
            }
        }

        return feature;
    }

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
