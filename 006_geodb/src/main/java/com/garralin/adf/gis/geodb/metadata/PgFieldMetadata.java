/*
 * Keeps one row per field of a class in a PostgreSQL table and rebuilds field objects from those
 * rows. createTable has to run before the other methods. The insert, update and delete methods
 * then write rows through the workspace's excuteSql, and queryFields reads them back through a
 * prepared statement. Each row stores a numeric field-type code: 4097 for the OID field, 4098 for
 * a shape field and 12289 otherwise. queryFields maps those codes back to field types and fills
 * shape fields from the geometry metadata of the class.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * postgres字段元数据表
 *该表储存了字段元数据信息 包括主键字段(要素类ID)
 */
@Slf4j
@Data
class PgFieldMetadata {
    /**
     * The column constants are used both in the CREATE TABLE text and in every query, so renaming
     * one changes the schema and the queries together.
     */
    protected static final String TABLE_NAME = "public.gw_field_metadata";
    protected static final String CLASS_NAME_COLUMN = "class_name";
    protected static final String FIELD_NAME_COLUMN = "field_name";
    protected static final String ALIAS_NAME_COLUMN = "alias_name";
    protected static final String FIELD_TYPE_COLUMN = "field_type";
    protected static final String DATA_TYPE_COLUMN = "data_type";
    protected static final String IS_REQUIRED_COLUMN = "isrequired";
    protected static final String IS_EDITABLE_COLUMN = "iseditable";
    protected static final String IS_NULLABLE_COLUMN = "isnullable";
    protected static final String DEFAULT_VALUE_COLUMN = "defaultvalue";
    protected static final String LENGTH_COLUMN = "length";
    protected static final String PRECISION_COLUMN = "precision";
    protected static final String SCALE_COLUMN = "scale";

    /**
     * The class has no instance fields; every operation is a static method that takes the
     * workspace.
     */
    public PgFieldMetadata() {
    }

    /**
     * 创建字段元数据信息表
     *
     * @param geoDb
     */
    public static void createTable(PgWorkspace geoDb) {
        // An existing table is left as it is, so repeated calls do nothing. The table has no
        // primary key, so the schema does not prevent two rows for the same class and field.
        boolean bexist = geoDb.tableExists(TABLE_NAME);
        if (!bexist) {
            //进行信息表的构建
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE " + TABLE_NAME + " (\n")
                    .append(FIELD_NAME_COLUMN + " character varying(64) NOT NULL,\n")
                    .append(CLASS_NAME_COLUMN + " character varying(64),\n")
                    .append(ALIAS_NAME_COLUMN + " character varying(255),\n")
                    .append(FIELD_TYPE_COLUMN + " int4,\n")
                    .append(DATA_TYPE_COLUMN + " int4,\n")
                    .append(IS_REQUIRED_COLUMN + " bool,\n")
                    .append(IS_EDITABLE_COLUMN + " bool,\n")
                    .append(IS_NULLABLE_COLUMN + " bool,\n")
                    .append(DEFAULT_VALUE_COLUMN + " character varying(255),\n")
                    .append(LENGTH_COLUMN + " int4,\n")
                    .append(PRECISION_COLUMN + " int2,\n")
                    .append(SCALE_COLUMN + " int2)")
            ;
            String sql = sb.toString();
            log.info(sql);
            geoDb.excuteSql(sql);
        }
    }

    /**
     * Derives the codes, data type, length and precision, then binds twelve values in column
     * order. The caller's field object is changed: an empty alias is replaced by the name, and an
     * OID field is set non-nullable.
     */
    public static void insertField(PgWorkspace geoDb, String className, IField field, boolean isShape) {
        int fieldtype = 0;
        int datatype = 0;
        int length = 0;
        int precision = 0;

        length = field.getLength() == null ? 0 : field.getLength();

        // The OID test comes before isShape, so an OID field passed with isShape true is still
        // stored as OID, with length 32 and the Int data type.
        if (field.getFieldType() == FieldType.OID) {
            //ObjectID字段
            fieldtype = 4097;
            datatype = FieldType.Int.getValue();
            length = 32;
            field.setNullable(false);
        } else if (isShape) {
            //空间类型
            fieldtype = 4098;
            // Shape rows store the fixed data type 14 instead of the field's own type value.
            datatype = 14;
        } else {
            //普通字段
            fieldtype = 12289;
            // For example, a Double field of length 53 is stored with length 53 and precision 53,
            // while other types keep precision 0.
            datatype = field.getFieldType().getValue();
            // A numeric field keeps its precision in its length.
            if (field.getFieldType() == FieldType.Float || field.getFieldType() == FieldType.Double || field.getFieldType() == FieldType.Decimal)
                precision = length;
        }
        // A null or empty alias falls back to the field name, both in the row and on the caller's
        // object.
        if (field.getAliasName() == null || field.getAliasName().length() == 0) {
            field.setAliasName(field.getName());
        }

        //预处理
        String sql = MessageFormat.format("INSERT INTO {0} ({1}) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                TABLE_NAME,
                FIELD_NAME_COLUMN + "," +
                        CLASS_NAME_COLUMN + "," +
                        ALIAS_NAME_COLUMN + "," +
                        FIELD_TYPE_COLUMN + "," +
                        DATA_TYPE_COLUMN + "," +
                        IS_REQUIRED_COLUMN + "," +
                        IS_EDITABLE_COLUMN + "," +
                        IS_NULLABLE_COLUMN + "," +
                        DEFAULT_VALUE_COLUMN + "," +
                        LENGTH_COLUMN + "," +
                        PRECISION_COLUMN + "," +
                        SCALE_COLUMN
        );
        List<Object> args = new ArrayList<>();
        args.add(field.getName().trim());
        args.add(className);
        args.add(field.getAliasName());
        args.add(fieldtype);
        args.add(datatype);
        // isrequired is true only for OID and shape fields, and iseditable is false only for OID
        // fields.
        args.add(field.getFieldType() == FieldType.OID || isShape);
        args.add(field.getFieldType() != FieldType.OID);
        args.add(field.getNullable());
        args.add(field.getDefaultValue());
        args.add(length);
        args.add(precision);
        args.add(field.getScale());
        geoDb.excuteSql(sql, args.toArray());
    }

    /**
     * Derives values the same way as insertField. It matches the row by lower-cased class name and
     * by lower-cased, trimmed field name. The field_name, class_name, isrequired and iseditable
     * columns are not rewritten.
     */
    public static void updateField(PgWorkspace geoDb, String className, IField field, boolean isShape) {
        int fieldtype = 0;
        int datatype = 0;
        int length = 0;
        int precision = 0;

        length = field.getLength() == null ? 0 : field.getLength();

        if (field.getFieldType() == FieldType.OID) {
            //ObjectID字段
            fieldtype = 4097;
            datatype = FieldType.Int.getValue();
            length = 32;
        } else if (isShape) {
            //空间类型
            fieldtype = 4098;
            datatype = 14;
        } else {
            //普通字段
            fieldtype = 12289;
            datatype = field.getFieldType().getValue();
            // A numeric field keeps its precision in its length.
            if (field.getFieldType() == FieldType.Float || field.getFieldType() == FieldType.Double || field.getFieldType() == FieldType.Decimal)
                precision = length;
        }
        if (field.getAliasName() == null || field.getAliasName().length() == 0) {
            field.setAliasName(field.getName());
        }

        //预处理
        String sql = String.format("update %s set %s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=? where lower(%s)=? and lower(trim(%s))=?",
                TABLE_NAME, ALIAS_NAME_COLUMN,
                FIELD_TYPE_COLUMN,
                DATA_TYPE_COLUMN,
                IS_NULLABLE_COLUMN,
                DEFAULT_VALUE_COLUMN,
                LENGTH_COLUMN,
                PRECISION_COLUMN,
                SCALE_COLUMN,
                CLASS_NAME_COLUMN,
                FIELD_NAME_COLUMN
        );
        List<Object> args = new ArrayList<>();
        args.add(field.getAliasName());
        args.add(fieldtype);
        args.add(datatype);
        args.add(field.getNullable());
        args.add(field.getDefaultValue());
        args.add(length);
        args.add(precision);
        args.add(field.getScale());
        // Both keys are lower-cased to meet the lower() applied in SQL. For example, class "Roads"
        // and field " Name " match a row stored as "roads" and "NAME".
        args.add(className.toLowerCase());
        args.add(field.getName().trim().toLowerCase());
        geoDb.excuteSql(sql, args.toArray());
    }

    /**
     * Matches both names case-insensitively, but the field name is not trimmed, unlike in
     * updateField. The method returns true whatever number of rows it removes.
     */
    public static boolean deleteField(PgWorkspace geoDb, String className, String fieldName) {
        String sql = String.format("delete from %s where lower(%s)=? and lower(%s)=?",
                TABLE_NAME,
                CLASS_NAME_COLUMN,
                FIELD_NAME_COLUMN
        );
        geoDb.excuteSql(sql, className.toLowerCase(), fieldName.toLowerCase());
        return true;
    }


    /**
     * Removes every field row whose class name matches, ignoring case.
     */
    public static void deleteFields(PgWorkspace geoDb, String className) {
        String sql = String.format("delete from %s where lower(%s)=?",
                TABLE_NAME,
                CLASS_NAME_COLUMN
        );
        geoDb.excuteSql(sql, className.toLowerCase());
    }


    /**
     * Builds the field list of a class from its metadata rows. The OID field comes first and the
     * shape field after it; other fields follow in row order. Any error is logged and thrown as an
     * unchecked exception.
     */
    protected static List<IField> queryFields(PgWorkspace geoDb, String className) {
        // The statement and result set are closed in the finally block whether reading succeeds or
        // fails.
        PreparedStatement db_reader = null;
        ResultSet rs = null;

        List<IField> fields = new ArrayList<>();
        try {
            String sql = MessageFormat.format("select * from {0} where lower({1})=?",
                    TABLE_NAME,
                    CLASS_NAME_COLUMN
            );
            // index counts the OID fields at the head of the list. Each OID is inserted at index
            // and advances it; a shape is inserted at index without advancing it; other fields are
            // appended. For example, rows A, Shape, OID, B give [OID, Shape, A, B].
            int index = 0;//确定排序 把oid 放在第一个
            //执行查询
            db_reader = geoDb.getConnection().prepareStatement(sql);
            db_reader.setString(1, className.toLowerCase());
            rs = db_reader.executeQuery();
            while (rs.next()) {
                Field field = null;

                String fieldName = rs.getString(FIELD_NAME_COLUMN);
                // Rows with a null or empty field name are skipped.
                if (fieldName == null || fieldName.length() == 0) {
                    continue;
                }
                fieldName = fieldName.trim();
                String aliasName = rs.getString(ALIAS_NAME_COLUMN);
                int fieldType = rs.getInt(FIELD_TYPE_COLUMN);
                int dataType = rs.getInt(DATA_TYPE_COLUMN);

                boolean isRequired = rs.getBoolean(IS_REQUIRED_COLUMN);
                boolean isEditable = rs.getBoolean(IS_EDITABLE_COLUMN);
                boolean isNullable = rs.getBoolean(IS_NULLABLE_COLUMN);
                String defalutValue = rs.getString(DEFAULT_VALUE_COLUMN);

                // getInt returns 0 for SQL NULL, so a missing length reads as 0. Scale is read
                // with getObject so that NULL stays null.
                int length = rs.getInt(LENGTH_COLUMN);
                int precision = rs.getInt(PRECISION_COLUMN);
                Integer scale = (Integer) rs.getObject(SCALE_COLUMN);

                if (aliasName == null || aliasName.trim().length() == 0) {
                    aliasName = fieldName;
                }
                // 4097 and 4098 match the codes insertField writes. 12290 becomes a String field.
                // Any other code, including 12289, takes its type from the stored data type.
                if (fieldType == 4097) {
                    //ObjectID字段
                    field = new Field();
                    field.setFieldType(FieldType.OID);
                } else if (fieldType == 4098) {
                    //空间字段
                    PgGeomMetadata temp = PgGeomMetadata.loadMetadata(geoDb, className);
                    GeometryType geometryType = temp.getGeometryType();
                    CoordinateType coordinateType = temp.getCoordinateType();
                    GeometryField geomField = new GeometryField();
                    geomField.setFieldType(FieldType.Shape);
                    geomField.setGeometryType(geometryType);
                    geomField.setCoordinateType(coordinateType);
                    field = geomField;
                } else if (fieldType == 12290) {
                    //文本字段
                    field = new Field();
                    field.setFieldType(FieldType.String);
                } else {
                    //普通字段
                    field = new Field();
                    field.setFieldType(FieldType.getByValue(dataType));
                }
                field.setName(fieldName);
                field.setAliasName(aliasName);
                field.setLength(length);
                field.setScale(scale);
                field.setDefaultValue(defalutValue);
                field.setNullable(isNullable);

                if (field.getFieldType() == FieldType.OID) {
                    fields.add(index, field);
                    index += 1;
                } else if (field.getFieldType() == FieldType.Shape) {
                    fields.add(index, field);
                } else {
                    fields.add(field);
                }
                //处理精度
                if (field.getFieldType() == FieldType.Float ||
                        field.getFieldType() == FieldType.Double ||
                        field.getFieldType() == FieldType.Decimal
                ) {
                    //长度为24或53且scale为0时视为未设置scale
                    if ((field.getLength() == 53
                            || field.getLength() == 24) &&
                            scale != null && scale.equals(0)) {
                        // For example, a Double row with length 53 and scale 0 ends with scale
                        // null, while length 10 with scale 0 keeps 0. The field is already in the
                        // list, so the change reaches the result.
                        field.setScale(null);
                    }
                } else {
                    // Types other than Float, Double and Decimal never carry a scale.
                    field.setScale(null);
                }
            }
        } catch (Exception e) {
            log.error("读取字段元数据表异常", e);
            throw new IllegalStateException("读取字段元数据表异常", e);
        } finally {
            geoDb.closeObject(rs);
            geoDb.closeObject(db_reader);
        }
        return fields;
    }

    @Override
    public String toString() {
        return "PgWorkspaceMetaField()";
    }
}
