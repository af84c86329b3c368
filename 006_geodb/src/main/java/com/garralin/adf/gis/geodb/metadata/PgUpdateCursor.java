/*
 * Gives a PostgreSQL cursor over a table that can change the rows it reads. openQuery runs the
 * select on an updatable, forward-only result set and prepares an INSERT statement for the same
 * table. updateRow and updateFeature write values back to the current row through that result set,
 * and deleteRow removes it. insertRow runs the INSERT on a separate statement and stores the
 * generated object id on the buffer. The insert column list leaves out the OID field, and the
 * update methods skip it; the feature methods delegate to the row methods, except updateFeature,
 * which also converts geometries to PostGIS objects.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;
import net.postgis.jdbc.geometry.binary.BinaryParser;

class PgUpdateCursor extends PgCursor {

    //插入语句
    private String insertSql;

    protected PgUpdateCursor(
            PgWorkspace workspace,
            ITable table,
            IQueryFilter filter) {
        super(workspace, table, filter);
    }

    @Override
    @SneakyThrows
    protected void openQuery(IQueryFilter filter) {
        try {
            // The select list and the where clause come from the workspace; a postfix clause is
            // appended after the where clause as given, so it must continue the statement as valid
            // SQL.
            String fields = workspace.selectFields(table, filter);
            String sql = String.format("select %s from %s", fields, table.getFullName());
            String whereClause = this.workspace.whereClause(table, filter);
            sql = sql + whereClause;

            if ((filter != null) && (filter.getPostfixClause() != null)) {
                sql = sql + filter.getPostfixClause();
            }
            // CONCUR_UPDATABLE lets updateRow, updateFeature and deleteRow write through this same
            // result set instead of issuing their own statements.
            statement = this.connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_UPDATABLE);
            //设置成手动提交，否则无法分页读取数据
            if (!this.workspace.getInTransaction()) {
                connection.setAutoCommit(false);
            }
            // Rows are fetched from the server 1000 at a time rather than all at once.
            statement.setFetchSize(1000);

            resultSet = statement.executeQuery();
            //缓存字段信息
            ResultSetMetaData metaData = resultSet.getMetaData();
            this.columnNames = new ArrayList<>();
            List<IField> iFields = new ArrayList<>();
            // Builds the cursor's fields in result-set order, taking the table's own definition
            // when the column name is found and otherwise a new field typed from the JDBC column
            // type.
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                //保存原始大小写列名
                String name = metaData.getColumnName(i);
                columnNames.add(name);

                int index = this.table.getFields().findFieldIndex(name);
                if (index > -1) {
                    iFields.add(this.table.getFields().getField(index));
                } else {
                    //网络传过来的字段没有alias属性，那么就当做alias也和字段名称一致
                    int typeValue = metaData.getColumnType(i);
                    FieldType type = workspace.convertFieldType(typeValue);
                    iFields.add(new Field(metaData.getColumnName(i), metaData.getColumnName(i), type));
                }
            }
            this.fields = new Fields(iFields);

            List<String> columns = new ArrayList<>();
            List<String> values = new ArrayList<>();
            //增加例外处理，纠正字段大小写不一致的问题
            for (IField field : this.table.getFields()) {
                if (field.getName().equalsIgnoreCase(this.table.getOidFieldName())) {
                    continue;
                }
                if (this.featureClass != null && field.getName().equalsIgnoreCase(this.featureClass.getShapeFieldName())) {
                    columns.add(field.getName());
                    values.add(String.format("ST_GeomFromWKB(?,%d)", this.srid));
                } else {
                    columns.add(field.getName());
                    values.add("?");
                }
            }
            insertSql = String.format("INSERT INTO %s (%s) VALUES (%s)",
                    this.table.getFullName(),
                    String.join(",", columns),
                    String.join(",", values));

        } catch (SQLException e) {
            throw e;
        }
    }

    @Override
    @SneakyThrows
    public boolean updateRow(IRow row) {
        try {
            // Writes each selected column of the current row by its 1-based position, skipping the
            // OID, and every selected column must be found in the row's fields. DateTime values
            // are passed as a java.sql.Timestamp built from the Date's milliseconds, and a null
            // date is written as SQL NULL.
            for (int i = 1; i <= columnNames.size(); i++) {
                String name = columnNames.get(i - 1);
                if (!name.equalsIgnoreCase(this.table.getOidFieldName())) {
                    if (row.getFields().findField(name).getFieldType() == FieldType.DateTime) {
                        if (row.getValue(name) == null) {
                            resultSet.updateNull(i);
                        } else {
                            resultSet.updateObject(i, new Timestamp(((Date) row.getValue(name)).getTime()));
                        }
                    } else {
                        resultSet.updateObject(i, row.getValue(name));
                    }
                }
            }
            // Sends the changes for the row the result set is positioned on; an SQLException
            // reaches the caller unchecked through @SneakyThrows.
            resultSet.updateRow();
        } catch (SQLException e) {
            throw e;
        }
        // Returns true once updateRow has succeeded.
        return true;
    }

    @Override
    @SneakyThrows
    public boolean deleteRow() {
        try {
            // Deletes the row the result set is currently positioned on.
            resultSet.deleteRow();
            return true;
        } catch (SQLException e) {
            throw e;
        }
    }

    @Override
    @SneakyThrows
    public boolean updateFeature(IFeature feature) {
        try {
            // A cursor over a plain table has no feature class, so feature updates return false
            // without writing anything.
            if (this.featureClass == null) {
                return false;
            }
            for (int i = 1; i <= columnNames.size(); i++) {
                String name = columnNames.get(i - 1);
                if (!name.equalsIgnoreCase(this.table.getOidFieldName())) {
                    IField field = feature.getFields().findField(name);
                    if (field.getFieldType() == FieldType.DateTime) {
                        if (feature.getValue(name) == null) {
                            resultSet.updateNull(i);
                        } else {
                            resultSet.updateObject(i, new Timestamp(((Date) feature.getValue(name)).getTime()));
                        }
                    } else if (field.getFieldType() == FieldType.Shape) {
                        // The geometry goes through toPgGeometry, so a null or empty geometry is
                        // written as NULL.
                        IGeometry geometry = (IGeometry) feature.getValue(name);
                        resultSet.updateObject(i, this.toPgGeometry(geometry));
                    } else {
                        resultSet.updateObject(i, feature.getValue(name));
                    }
                }
            }
            resultSet.updateRow();
            return true;
        } catch (SQLException e) {
            throw e;
        }
    }

    @Override
    public boolean deleteFeature() {
        return deleteRow();
    }

    @Override
    @SneakyThrows
    public boolean insertRow(IRow buffer) {
        try {
            List<Object> values = new ArrayList<>();
            //增加例外处理，纠正字段大小写不一致的问题
            for (IField field : this.table.getFields()) {
                if (field.getName().equalsIgnoreCase(this.table.getOidFieldName())) {
                    continue;
                }
                if (this.featureClass != null && field.getName().equalsIgnoreCase(this.featureClass.getShapeFieldName())) {
                    IGeometry geometry = (IGeometry) buffer.getValue(field.getName());
                    if (geometry == null) {
                        values.add(null);
                    } else {
                        // A geometry whose coordinate type differs from the feature class is
                        // changed to match before it is encoded as WKB for ST_GeomFromWKB.
                        if (geometry.getCoordinateType() != this.featureClass.getCoordinateType())
                            geometry.changeDimension(this.featureClass.getCoordinateType());
                        values.add(geometry.toWkb());
                    }
                } else {
                    // Non-geometry values are converted for the database by
                    // JdbcInsertCursor.toDbValue according to the field's type.
                    values.add(JdbcInsertCursor.toDbValue(field.getFieldType(), buffer.getValue(field.getName())));
                }

            }

            // A new statement is prepared for each inserted row and closed in the finally block,
            // apart from the open query result set.
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                //插入sql
                pstmt = connection.prepareStatement(insertSql, Statement.RETURN_GENERATED_KEYS);
                //绑定数据
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i) == null) {
                        pstmt.setNull(i + 1, Types.NULL);
                    } else {
                        pstmt.setObject(i + 1, values.get(i));
                    }
                }
                //执行sql
                pstmt.executeUpdate();
                //执行成功后，取主键
                rs = pstmt.getGeneratedKeys();
                // The generated OID is read only when a key row came back and the table names an
                // OID field; it is stored on the buffer so the caller gets the new row's id.
                if (rs.next() && this.table.getOidFieldName() != null) {
                    // The OID column of the generated keys is read as an int, so an OID above
                    // Integer.MAX_VALUE would not fit.
                    buffer.setObjectId(rs.getInt(this.table.getOidFieldName()));
                }
                return true;
            } finally {
                this.workspace.closeObject(rs);
                this.workspace.closeObject(pstmt);
            }
        } catch (SQLException e) {
            throw e;
        }
    }

    @Override
    public boolean insertFeature(IFeature buffer) {
        // IFeature is passed where an IRow is expected, so features take the same insert path,
        // geometry included.
        return insertRow(buffer);
    }

    protected Object toPgGeometry(IGeometry geometry) {
        // Null or empty geometries map to null. Any other geometry is encoded as EWKB carrying the
        // cursor's srid, then parsed by the PostGIS binary parser into a PGgeometry for
        // updateObject.
        if (geometry == null || geometry.isEmpty()) {
            return null;
        } else {
            net.postgis.jdbc.geometry.Geometry geom = new BinaryParser()
                    .parse(geometry.toEWkb(srid));
            return new net.postgis.jdbc.PGgeometry(geom);
        }
    }
}
