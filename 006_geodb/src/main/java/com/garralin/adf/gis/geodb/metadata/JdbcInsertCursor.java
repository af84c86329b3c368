/*
 * Inserts rows into a database table over JDBC, one INSERT per row. The constructor builds a
 * single parameterized INSERT from the table's fields. It skips the OID field and wraps the shape
 * field in ST_GeomFromWKB with the feature class's SRID. Each insertRow walks the same fields in
 * the same order, converts every value with toDbValue (geometries to WKB), binds them to a fresh
 * PreparedStatement, runs it and copies a generated OID back into the row. Read, update and delete
 * methods return null or false. release closes only the Statement created in the constructor, not
 * the workspace connection.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JdbcInsertCursor implements ICursor, IFeatureCursor  {
    /**
     * Shared by every instance and tried in list order; SimpleDateFormat keeps parse state, so
     * each parse holds the instance's lock.
     */
    static List<SimpleDateFormat> dateFormats;
    static {
        // Patterns are tried in this order and the first that parses wins, so the ones with a time
        // part come before the date-only ones. With lenient mode off, out-of-range fields such as
        // month 13 are rejected rather than rolled into the next year.
        dateFormats=new ArrayList<>();
        String[] formats=new String[]{"yyyy/MM/dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","yyyy/MM/dd","yyyyMMdd","yyyy MM dd","yyyy年MM月dd日"};
        for (int i = 0; i < formats.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(formats[i]);
            format.setLenient(false);
            dateFormats.add(format);
        }
    }
    private final Logger logger= LoggerFactory.getLogger(getClass());
    @SneakyThrows
    protected JdbcInsertCursor(JdbcWorkspace jdbcWorkspace, ITable table){
        workspace=jdbcWorkspace;
        connection=workspace.getConnection();
        this.table=table;
        if(table instanceof IFeatureClass){
            featureClass=(IFeatureClass)table;
            if(featureClass.getSpatialReferenceSystem()!=null) {
                // When the feature class has no spatial reference system, srid stays 0 and that
                // value is written into the ST_GeomFromWKB call.
                srid= featureClass.getSpatialReferenceSystem().getSrid();
            }
        }
        fields=table.getFields();
        statement=connection.createStatement();
        // These local lists shadow the fields member. They hold column names and placeholders at
        // matching positions, so the Nth column always gets the Nth placeholder.
        List<String> fields=new ArrayList<>();
        List<String> values=new ArrayList<>();
        for(IField field:table.getFields()){
            // The OID column is left out of the INSERT so the database supplies it. insertRow
            // skips it the same way to keep parameter positions aligned.
            if(field.getName().equalsIgnoreCase(table.getOidFieldName())){
                continue;
            }
            if(featureClass!=null&&field.getName().equalsIgnoreCase(featureClass.getShapeFieldName())){
                fields.add(field.getName());
                // With srid 4326 the placeholder becomes ST_GeomFromWKB(?,4326), so the bound WKB
                // bytes are turned into a geometry on the server.
                values.add(String.format("ST_GeomFromWKB(?,%d)",srid));
            }else {
                fields.add(field.getName());
                values.add("?");
            }
        }
        // Example: fields OBJECTID, NAME and SHAPE, with OBJECTID as the OID and SHAPE as the
        // shape field, give INSERT INTO <full name> (NAME,SHAPE) VALUES
        // (?,ST_GeomFromWKB(?,4326)).
        insertSql=String.format("INSERT INTO %s (%s) VALUES (%s)",table.getFullName(),String.join(",",fields),String.join(",",values));
    }

    private JdbcWorkspace workspace;
    private ITable table;
    private IFields fields;
    private IFeatureClass featureClass;
    private int srid=0;
    private String insertSql;
    private Statement statement;
    private Connection connection;

    @Override
    public ITable getTable() {
        return table;
    }
    @Override
    public IFields getFields() {
        return fields;
    }
    @Override
    public IFeature nextFeature() {
        return null;
    }
    @Override
    public IRow nextRow() {
        return null;
    }
    @Override
    public void release() {
       try {
           if(statement != null) {
               statement.close();
           }
       }catch (Exception e){
           // A failure to close is logged, not rethrown; the finally block still clears the
           // reference.
           logger.error(e.getMessage(),e);
       }finally {
           statement=null;
       }
    }
    @Override
    @SneakyThrows
    public boolean insertRow(IRow buffer) {
        // Values must follow exactly the constructor's column order, which holds because both
        // loops walk table.getFields() and skip only the OID field.
        List<Object> values=new ArrayList<>();
        for(IField field:table.getFields()){
            if(field.getName().equalsIgnoreCase(table.getOidFieldName())){
                continue;
            }
            if(featureClass!=null&&field.getName().equalsIgnoreCase(featureClass.getShapeFieldName())){
                IGeometry geometry=(IGeometry) buffer.getValue(field.getName());
                if(geometry==null) {
                    values.add(null);
                    continue;
                }
                // The geometry is brought to the feature class's coordinate type before WKB
                // encoding, so the stored dimension matches the column.
                if(geometry.getCoordinateType()!=featureClass.getCoordinateType()) {
                    geometry.changeDimension(featureClass.getCoordinateType());
                }
                values.add(geometry.toWkb());
            }else {
                values.add(toDbValue(field.getFieldType(),buffer.getValue(field.getName())));
            }
        }
        PreparedStatement preparedStatement=null;
        ResultSet rs=null;
        try{
            // A new statement is prepared for every row, and generated keys are requested so the
            // database-assigned OID can be read back.
            preparedStatement=connection.prepareStatement(insertSql,Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < values.size(); i++) {
                if(values.get(i)==null) {
                    // JDBC parameters are 1-based, hence i + 1. Null values are bound with
                    // Types.NULL instead of setObject.
                    preparedStatement.setNull(i + 1, Types.NULL);
                }else {
                    preparedStatement.setObject(i + 1, values.get(i));
                }
            }
            preparedStatement.executeUpdate();
            rs = preparedStatement.getGeneratedKeys();
            // The OID column of the generated keys is taken as the object id, and only when the
            // table names an OID field.
            if(rs.next()&&table.getOidFieldName()!=null&&table.getOidFieldName().length()>0) {
                buffer.setObjectId(rs.getObject(table.getOidFieldName()));
            }
        }finally {
            // Both objects are closed in finally even when executeUpdate throws. @SneakyThrows
            // lets the SQLException reach the caller unchecked.
            workspace.closeObject(rs);
            workspace.closeObject(preparedStatement);
        }
        // true is returned whenever no exception was thrown, whether or not a key came back.
        return true;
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
    public boolean insertFeature(IFeature buffer) {
        // Features go through the same path as plain rows.
        return insertRow(buffer);
    }
    @Override
    public boolean updateFeature(IFeature feature) {
        return false;
    }
    @Override
    public boolean deleteFeature() {
        return false;
    }

    /**
     * Normalizes a row value to a type suited to setObject for the given field type. null always
     * maps to null.
     */
    protected static Object toDbValue(FieldType fieldType,Object data){
        if(data==null) {
            return null;
        }
        switch (fieldType) {
            case Boolean:
                if(data instanceof Boolean) {
                    return data;
                }
                // Boolean.valueOf gives true only for "true" in any case. For example "1" or "yes"
                // become false.
                return Boolean.valueOf(data.toString());
            case Short:
                if(data instanceof Short) {
                    return data;
                }else if(data instanceof String) {
                    // Strings are parsed and throw NumberFormatException on bad text. Any other
                    // type, such as an Integer for a Short field, passes through unchanged for the
                    // driver to handle. The numeric cases below follow the same rule.
                    return Short.valueOf((String)data);
                }
                return data;
            case Int:
                if(data instanceof Integer) {
                    return data;
                }else if(data instanceof String) {
                    return Integer.valueOf((String)data);
                }
                return data;
            case Long:
                if(data instanceof Long) {
                    return data;
                }else if(data instanceof String) {
                    return Long.valueOf((String)data);
                }
                return data;
            case Float:
                if(data instanceof Float) {
                    return data;
                }else if(data instanceof String) {
                    return Float.valueOf((String)data);
                }
                return data;
            case Double:
                if(data instanceof Double) {
                    return data;
                }else if(data instanceof String) {
                    return Double.valueOf((String)data);
                }
                return data;
            case Decimal:
                if(data instanceof BigDecimal) {
                    return data;
                }else if(data instanceof String) {
                    return new BigDecimal((String)data);
                }
                return data;
            case String:
            case Text:
                return data.toString();
            case DateTime:
                if(data instanceof Date){
                    // A Date becomes a Timestamp with the same millisecond value.
                    return new Timestamp(((Date) data).getTime());
                }else{
                    String strDate=data.toString();
                    // Each pattern is tried under its own lock. A ParseException is printed and
                    // the next pattern is tried. parse reads only a leading match, so trailing
                    // text after a matched date is ignored.
                    for(SimpleDateFormat sdf:dateFormats){
                        try {
                            synchronized (sdf) {
                                return new Timestamp(sdf.parse(strDate).getTime());
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached when no pattern parsed the string; the original value is then returned
                // as is.
                return data;
            case OID:
                // OID values are never bound; null is returned regardless of the data.
                return null;
            case Shape:
                if(data instanceof IGeometry){
                    return ((IGeometry)data).toWkb();
                }
                return data;
            case Byte:
                return data;
            case Blob:
                if(data instanceof Blob) {
                    return data;
                }else if(data instanceof byte[]) {
                    return data;
                }
                // Values that are neither a Blob nor a byte array are stored as the UTF-8 bytes of
                // their toString.
                return data.toString().getBytes(StandardCharsets.UTF_8);
            default:
                return data;
        }
    }
}
