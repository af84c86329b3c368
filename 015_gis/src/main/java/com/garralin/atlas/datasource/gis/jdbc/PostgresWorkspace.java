/*
 * Stores GIS datasets in a PostgreSQL/PostGIS database and describes each one in four metadata
 * tables (class, field, geometry extent, spatial reference) that are keyed by class name and
 * matched case-insensitively through lower(). open() creates any metadata table that is missing.
 * The create methods then insert metadata rows and issue CREATE TABLE inside one transaction. The
 * open and list methods read back a left join of the four tables, rebuild dataset objects and
 * attach child datasets to their parent through the dataset_name column. The numeric codes the
 * writers store (class types 3, 4, 8 and 30; field roles 4097, 4098 and 12289) are the same ones
 * the readers switch on, so both sides must change together.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.DatasetType;
import com.garralin.atlas.datasource.gis.IDataset;
import com.garralin.atlas.datasource.gis.basic.GeometryFactory;
import com.garralin.atlas.datasource.gis.basic.GeometryType;
import com.garralin.atlas.datasource.gis.basic.IEnvelope;
import com.garralin.atlas.datasource.gis.basic.IGeometry;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.basic.ISpatialFilter;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;
import com.garralin.atlas.datasource.gis.basic.SpatialReferenceSystemFactory;
import com.garralin.atlas.datasource.gis.basic.SpatialReferenceSystemType;
import com.garralin.atlas.datasource.gis.raster.PixelDataType;
import com.garralin.adf.gis.geodb.utils.XmlUtil;
import com.garralin.atlas.datasource.gis.vector.FeatureType;
import com.garralin.atlas.datasource.gis.vector.Field;
import com.garralin.atlas.datasource.gis.vector.FieldType;
import com.garralin.atlas.datasource.gis.vector.Fields;
import com.garralin.atlas.datasource.gis.vector.GeometryField;
import com.garralin.atlas.datasource.gis.vector.ICursor;
import com.garralin.atlas.datasource.gis.vector.IFeatureClass;
import com.garralin.atlas.datasource.gis.vector.IFeatureDataset;
import com.garralin.atlas.datasource.gis.vector.IField;
import com.garralin.atlas.datasource.gis.vector.IFields;
import com.garralin.atlas.datasource.gis.vector.IMosaicDataset;
import com.garralin.atlas.datasource.gis.vector.ITable;
import com.garralin.atlas.datasource.gis.vector.JdbcWorkspace;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.postgis.PGgeometry;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Relies on the inherited connection, logger and doSql helpers. Every query here uses the
 * connection field directly, so it has to be open before any method other than the constructor and
 * the string builders is called.
 */
public class PostgresWorkspace extends JdbcWorkspace {
    //class元数据表
    protected static final String classMetaTable ="public.gw_class_metadata";
    protected static final String classMetaClassName ="class_name";//数据集名称
    protected static final String classMetaClassType ="class_type";//数据集类型， 见DatasetType
    protected static final String classMetaFeatureType ="feature_type";//要素类型 0 点，1线，2面
    protected static final String classMetaDatasetName ="dataset_name";//要素类所属要素数据集，空为无
    protected static final String classMetaAliasName ="alias_name";//名称（对于最终用户来说更加友好的名称，可以是中文）
    protected static final String classMetaOidName ="oid_name";//要素类中id字段名称（要素类此字段必须）
    protected static final String classMetaSubtypeName ="subtype_name";//要素类子类型字段
    protected static final String classMetaScale ="scale";//参考比例尺
    protected static final String classMetaUsage ="usage";//描述
    protected static final String classMetaReserved ="reserved";//保留字段
    protected static final String classMetaLabel ="label";//描述

    //字段元数据表
    protected static final String fieldMetaTable ="public.gw_field_metadata";
    protected static final String fieldMetaFieldName ="field_name";//字段名称
    protected static final String fieldMetaClassName ="class_name";//类名（外键）
    protected static final String fieldMetaAliasName ="alias_name";//字段别名
    protected static final String fieldMetaFieldType ="field_type";//字段角色 （oid或，shape字段，字段）
    protected static final String fieldMetaDataType ="data_type";//数据类型
    protected static final String fieldMetaIsRequired ="isrequired";//是否必需

    /**
     * Written as true for every field except the oid field, which gets false.
     */
    protected static final String fieldMetaIsEditable ="iseditable";
    /**
     * insertFieldMetadata stores the negation of IField.getNullable() here, and queryFields
     * negates the column again when it reads it. A nullable field is stored as false and comes
     * back as nullable = true, so the flag round-trips.
     */
    protected static final String fieldMetaIsNullable ="isnullable";
    protected static final String fieldMetaDefaultValue ="defaultvalue";
    /**
     * insertFieldMetadata writes 32 for the oid field and 50 for every other field. It writes 0 to
     * the precision column and 128 to the scale column on every row.
     */
    protected static final String fieldMetaLength ="length";
    protected static final String fieldMetaPrecision ="precision";
    protected static final String fieldMetaScale ="scale";

    //几何元数据
    protected static final String geomMetaTable ="public.gw_geom_metadata";
    protected static final String geomMetaClassName ="class_name";//类名（外键）
    protected static final String geomMetaMinX ="minx";//最小x
    protected static final String geomMetaMaxX ="maxx";//最大x
    protected static final String geomMetaMinY ="miny";//最小y
    protected static final String geomMetaMaxY ="maxy";//最大y
    protected static final String geomMetaMinZ ="minz";//最小z
    protected static final String geomMetaMaxZ ="maxz";//最大z
    protected static final String geomMetaGeometryType ="geometry_type";//几何类型

    //空间基准元数据
    protected static final String srsMetaTable ="public.gw_spatial_ref_metadata";
    protected static final String srsMetaClassName ="class_name";//类名（外键）
    protected static final String srsMetaSrid ="srid";//编号
    protected static final String srsMetaWkt ="wkt";//wkt
    protected static final String srsMetaResolution ="resolution";//分辨率
    protected static final String srsMetaTolerance ="tolerance";//容差

    /**
     * The left joins keep classes that have no geometry or spatial-reference row. For those
     * classes the joined columns are SQL NULL, which getInt/getDouble turn into 0 and getString
     * into null. The sub-select keeps only field rows with role 4098, the shape role written by
     * insertFieldMetadata, and renames field_name to geometry_name so createDatasetFromMeta can
     * read it by that label. select * returns several class_name columns, and reading class_name
     * by label takes the first one, which is the class table's.
     */
    private static final String metaJoinSql="select * from gw_class_metadata " +
            "left join gw_geom_metadata on gw_class_metadata.class_name=gw_geom_metadata.class_name " +
            "left join gw_spatial_ref_metadata on gw_class_metadata.class_name=gw_spatial_ref_metadata.class_name " +
            "left join (select class_name,field_name as geometry_name from gw_field_metadata where field_type = 4098) as fld " +
            "on fld.class_name=gw_class_metadata.class_name";

    /**
     * Huge positive and negative coordinates used as placeholder bounds. insertGeomMetadata writes
     * them into the numeric(136,10) extent columns, and buildMosaicInfoXml writes them into the
     * envelope XML.
     */
    protected static final String  maxCoordText = "9999999999900000000000000000000000000000000000000000000000000000000000000000000000000000000000000000.0";
    protected static final String  minCoordText = "-9999999999900000000000000000000000000000000000000000000000000000000000000000000000000000000000000000.0";


    /**
     * Only passes the connection parameters to JdbcWorkspace; no database work happens here.
     */
    public PostgresWorkspace(String userName, String password, String url, String options) {
        super(userName, password, url, options);
    }

    @Override
    public Connection createConnection() {
        try{

            //加载Postgresql驱动类
            Class.forName("org.postgresql.Driver");
            String strUrl="jdbc:postgresql://"+url;
            if (options!=null&&options.trim().length()>0){
                strUrl+="?"+options;
            }

            // DriverManager can find the PostgreSQL driver here because Class.forName above loaded
            // the driver class first.
            return DriverManager.getConnection(strUrl,userName,password);
        }
        catch (Exception exp)
        {
            // Any failure, whether the driver class is missing or the login is refused, is wrapped
            // in an unchecked RuntimeException with the cause kept.
            throw new RuntimeException("连接失败",exp);
        }
    }

    @Override
    public String getConnectionString() {
        return String.format("postgresql://%s:%s@%s",userName,password,url);
    }

    @Override
    public String getType() {
        return "postgresql";
    }

    //打开链接
    @Override
    public boolean open(){
        // The metadata tables are created only after the base open succeeds. Each create method
        // logs its own failure instead of throwing, so open still returns true when a table could
        // not be created.
        if(super.open()){
            createMetaTables();
            return true;
        }

        return false;
    }

    /**
     * The four tables declare no foreign keys between one another, so the order of these calls
     * matters only for the log. Each call checks tableExists first, which makes calling open again
     * harmless.
     */
    private void createMetaTables(){
        this.createClassMetaTable();
        this.createFieldMetaTable();
        this.createGeomMetaTable();
        this.createSpatialRefMetaTable();
    }

    private void createClassMetaTable(){

        try{
            // Schema-qualified names take tableExists down its exact-match path, so
            // public.gw_class_metadata is looked up as table gw_class_metadata in schema public.
            if (!tableExists(classMetaTable)){
                StringBuilder sql=new StringBuilder();
                sql.append("CREATE TABLE "+classMetaTable +" (\n");
                sql.append( classMetaClassName + " character varying(64) NOT NULL,\n");
                sql.append( classMetaClassType + " int4,\n");//数据集类型， 见DatasetType
                sql.append( classMetaFeatureType +" int4,\n");//要素类型 0 点，1线，2面
                sql.append( classMetaDatasetName + " character varying(64),\n");//要素类所属要素数据集，空为无
                sql.append( classMetaAliasName + " character varying(255),\n");//名称（对于最终用户来说更加友好的名称，可以是中文）
                sql.append( classMetaOidName + " character varying(255),\n");//要素类中id字段名称（要素类此字段必须）
                sql.append( classMetaSubtypeName + " character varying(255),\n");//要素类子类型字段
                sql.append( classMetaScale + " float8,\n");//参考比例尺
                sql.append( classMetaUsage+ " character varying(64),\n");//描述
                sql.append( classMetaReserved+ " text,\n");//保留字段
                sql.append( classMetaLabel+ " text,\n");//描述
                // class_name is the primary key, so inserting a second class with the same name
                // fails. This is what stops the create methods from registering a dataset twice in
                // the metadata.
                sql.append("CONSTRAINT gw_class_metadata_pkey PRIMARY KEY ("+classMetaClassName+"))");
                String strsql=sql.toString();
                logger.info(strsql);
                doSql(strsql);
            }
        }
        catch (Exception exception){
            // Errors are logged and swallowed, so a missing metadata table shows up later as a
            // failing query rather than as a failure of open.
            logger.error("创建class元数据表失败",exception);
        }

    }

    private void createFieldMetaTable(){
        try{
            // This table has no primary key because one class has many field rows. The pair of
            // class_name and field_name is only kept unique by how the insert methods are called.
            if (!tableExists(fieldMetaTable)){
                StringBuilder sql=new StringBuilder();
                sql.append("CREATE TABLE "+fieldMetaTable +" (\n");
                sql.append( fieldMetaFieldName + " character varying(64) NOT NULL,\n");
                sql.append( fieldMetaClassName + " character varying(64),\n");
                sql.append( fieldMetaAliasName + " character varying(255),\n");
                sql.append( fieldMetaFieldType +" int4,\n");
                sql.append( fieldMetaDataType + " int4,\n");
                sql.append( fieldMetaIsRequired + " bool,\n");
                sql.append( fieldMetaIsEditable + " bool,\n");
                sql.append( fieldMetaIsNullable + " bool,\n");
                sql.append( fieldMetaDefaultValue + " character varying(255),\n");
                sql.append( fieldMetaLength + " int4,\n");
                sql.append( fieldMetaPrecision + " int2,\n");
                sql.append(fieldMetaScale + " int2)");

                String strsql=sql.toString();
                logger.info(strsql);
                doSql(strsql);
            }
        }
        catch (Exception exception){
            logger.error("创建class元数据表失败",exception);
        }


    }

    private void createGeomMetaTable(){
        try{
            if (!tableExists(geomMetaTable)){
                StringBuilder sql=new StringBuilder();
                sql.append("CREATE TABLE "+geomMetaTable +" (\n");
                sql.append( geomMetaClassName+ " character varying(64) NOT NULL,\n");
                // numeric(136,10) is wide enough to hold maxCoordText and minCoordText exactly.
                // createDatasetFromMeta later reads these columns with getDouble.
                sql.append( geomMetaMinX+ " numeric(136,10),\n");
                sql.append( geomMetaMaxX+ " numeric(136,10),\n");
                sql.append( geomMetaMinY +" numeric(136,10),\n");
                sql.append( geomMetaMaxY + " numeric(136,10),\n");
                sql.append( geomMetaMinZ + " numeric(136,10),\n");
                sql.append( geomMetaMaxZ + " numeric(136,10),\n");
                sql.append( geomMetaGeometryType + " int4,\n");
                sql.append("CONSTRAINT gw_geom_metadata_pkey PRIMARY KEY ("+geomMetaClassName+"))");
                String strsql=sql.toString();
                logger.info(strsql);
                doSql(strsql);
            }
        }
        catch (Exception exception){
            logger.error("创建class元数据表失败",exception);
        }

    }

    private void createSpatialRefMetaTable(){
        try{
            if (!tableExists(srsMetaTable)){
                StringBuilder sql=new StringBuilder();
                sql.append("CREATE TABLE "+srsMetaTable +" (\n");
                sql.append( srsMetaClassName + " varchar(64) NOT NULL,\n");
                sql.append( srsMetaSrid + " int4,\n");
                sql.append( srsMetaWkt + " text,\n");
                sql.append( srsMetaResolution + " float8,\n");
                sql.append( srsMetaTolerance + " float8,\n");
                sql.append("CONSTRAINT gw_spatial_ref_metadata_pkey PRIMARY KEY ("+srsMetaClassName+"))");
                String strsql=sql.toString();
                logger.info(strsql);
                doSql(strsql);
            }
        }
        catch (Exception exception){
            logger.error("创建class元数据表失败",exception);
        }
    }

    /**
     * Writes the initial extent row for a new feature class. Its name must match the class row
     * inserted just before, because all four metadata tables are joined on class_name.
     */
    private void insertGeomMetadata(String name,GeometryType geometryType){
        try{
            BigDecimal maxValue = new BigDecimal(maxCoordText);
            BigDecimal minValue = new BigDecimal(minCoordText);

            String strFields=geomMetaClassName+","+geomMetaMinX+","+
                    geomMetaMaxX+","+geomMetaMinY+","+
                    geomMetaMaxY+","+geomMetaMinZ+","+
                    geomMetaMaxZ+","+geomMetaGeometryType;
            String geoSql= MessageFormat.format("INSERT INTO {0} ({1}) VALUES (?,?,?,?,?,?,?,?)",geomMetaTable,strFields);
            List<Object> values=new ArrayList<>();
            values.add(name);
            // minx, miny and minz receive the huge positive value, and maxx, maxy and maxz receive
            // the huge negative one. The stored box is therefore inverted, with every min greater
            // than its max, until updateExtentMetadata writes real bounds.
            values.add(maxValue);
            values.add(minValue);
            values.add(maxValue);
            values.add(minValue);
            values.add(maxValue);
            values.add(minValue);
            // The GeometryType code is stored as-is. createDatasetFromMeta maps the stored number
            // back through its geometry_type switch.
            values.add(geometryType.getValue());
            doSql(geoSql,values.toArray());
        }
        catch (Exception exp){
            throw exp;
        }
    }

    /**
     * Overwrites all six bounds of one class and returns true only when doSql reports more than
     * zero affected rows. A class with no geometry row therefore gives false. Any exception is
     * logged and also gives false.
     */
    protected final boolean updateExtentMetadata(String datasetName,IEnvelope extent){
        try{
            // The bounds are put into the SQL text with %s, so each double appears as
            // Double.toString would write it; an xmin of 120.5 becomes minx=120.5. Only the class
            // name goes in as a bound parameter, lowercased to match lower(class_name).
            String strsql = String.format("update %s set %s=%s,%s=%s,%s=%s,%s=%s,%s=%s,%s=%s where lower(%s)=?",
                    geomMetaTable, geomMetaMinX, extent.getXmin(),
                    geomMetaMaxX, extent.getXmax(),
                    geomMetaMinY, extent.getYmin(),
                    geomMetaMaxY, extent.getYmax(),
                    geomMetaMinZ, extent.getZmin(),
                    geomMetaMaxZ, extent.getZmax(),
                    geomMetaClassName);

            if (doSql(strsql,datasetName.toLowerCase())>0){
                return true;
            }

            return false;
        }
        catch (Exception exp){
            logger.error("更新空间元数据信息失败",exp);
        }
        return  false;
    }

    //元数据data_type编码（与queryFields一致），按FieldType编码取值
    private static final int[] metaDataTypes = {0, 1, 6, 7, 8, 9, 5, 10, 3, 11, 12, 4, 7, 14, 10};

    /**
     * Writes one field row. Exactly one role applies per call: the oid flag wins over the shape
     * flag, and a plain field takes its data_type from metaDataTypes indexed by
     * FieldType.getValue(). That table has 15 entries, so only FieldType values 0 to 14 are
     * accepted, and any other value throws ArrayIndexOutOfBoundsException. For the oid and shape
     * roles the field's own FieldType is not consulted at all.
     */
    public final void insertFieldMetadata(String className, IField field,boolean oid,boolean shape){

        int fieldType;
        int dataType;
        int length=50;
        if(oid){
            fieldType=4097;//oid字段
            dataType=7;//Int
            length=32;
        }else if(shape){
            // 4098 is the role that metaJoinSql filters on to find geometry_name, so a feature
            // class needs exactly one field written with this role.
            fieldType=4098;//几何字段
            dataType=14;//Geometry
        }else{
            fieldType=12289;//普通字段
            dataType=metaDataTypes[field.getFieldType().getValue()];
        }

        String strFields=fieldMetaFieldName+","+fieldMetaClassName+","+
                fieldMetaAliasName+","+fieldMetaFieldType+","+
                fieldMetaDataType+","+fieldMetaIsRequired+","+
                fieldMetaIsEditable+","+fieldMetaIsNullable+","+
                fieldMetaDefaultValue+","+fieldMetaLength+","+
                fieldMetaPrecision+","+fieldMetaScale;
        String fieldSql= MessageFormat.format("INSERT INTO {0} ({1}) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",fieldMetaTable,strFields);
        List<Object> values=new ArrayList<>();
        values.add(field.getName());
        values.add(className);
        values.add(field.getAliasName());
        values.add(fieldType);
        values.add(dataType);
        // isrequired is true only for the oid and shape fields, and iseditable is false only for
        // the oid field.
        values.add(oid||shape);
        values.add(!oid);
        // Stored inverted; queryFields inverts it again when reading.
        values.add(!field.getNullable());
        values.add(field.getDefaultValue());
        values.add(length);
        values.add(0);
        values.add(128);

        doSql(fieldSql,values.toArray());
    }

    /**
     * Matches both the class name and the field name case-insensitively. The fieldName argument
     * picks the row, and only the alias is taken from the field object.
     */
    private void updateFieldAlias(String className,String fieldName,IField field){
        String strsql = String.format("update %s set %s=? where lower(%s)=? and lower(%s)=?",
                                        fieldMetaTable,fieldMetaAliasName,
                                        fieldMetaClassName, fieldMetaFieldName);
        doSql(strsql,field.getAliasName(),className.toLowerCase(),fieldName.toLowerCase());
    }

    /**
     * Removes only the metadata row for this field, not the column in the data table. It always
     * returns true, even when no row matched.
     */
    private boolean deleteFieldMetadata(String tableName,String fieldName){
        String metsql=String.format("delete from %s where lower(%s)=? and lower(%s)=?",fieldMetaTable,fieldMetaClassName,fieldMetaFieldName);
        doSql(metsql,tableName.toLowerCase(),fieldName.toLowerCase());//删除元数据
        return true;
    }

    /**
     * Writes the spatial-reference row for a class. With a null reference it stores srid 0 and an
     * empty WKT, and createDatasetFromMeta then rebuilds the dataset with no spatial reference
     * because the WKT is empty.
     */
    private void insertSpatialRefMetadata(String name, ISpatialReferenceSystem spatialReferenceSystem){
        try{
            String strFields=srsMetaClassName+","+srsMetaSrid+","+
                    srsMetaWkt+","+srsMetaResolution+","+srsMetaTolerance;
            String srsSql= MessageFormat.format("INSERT INTO {0} ({1}) VALUES (?,?,?,?,?)",srsMetaTable,strFields);
            List<Object> values=new ArrayList<>();
            //计算空间参考容差
            double tolerance=getSrsTolerance(spatialReferenceSystem);
            // Resolution is a tenth of the tolerance: 0.001 gives 0.0001 for projected or absent
            // references, and 1.0E-08 gives 1.0E-09 for geographic ones.
            double resolution=tolerance/10;
            values.add(name);
            values.add(spatialReferenceSystem!=null?spatialReferenceSystem.getSrid():0);
            values.add(spatialReferenceSystem!=null?spatialReferenceSystem.getWkt():"");
            values.add(resolution);
            values.add(tolerance);

            doSql(srsSql,values.toArray());
        }
        catch (Exception exp){
            throw exp;
        }
    }

    /**
     * Only a geographic reference, whose units are angular, gets the small 1.0E-08. A null
     * reference and every other reference type get 0.001. createFeatureClassTables calls this
     * again so that the returned object carries the same tolerance that was stored.
     */
    private static double getSrsTolerance(ISpatialReferenceSystem spatialReferenceSystem){
        double tolerance = 0.001;
        if(spatialReferenceSystem!=null && spatialReferenceSystem.getType() == SpatialReferenceSystemType.Geographic){
            tolerance = 1.0E-08;
        }
        return tolerance;
    }

    /**
     * Deletes the rows for one name from all four metadata tables, each matched
     * case-insensitively. It drops no data table, and it deletes rows whose class_name equals the
     * given name, not the rows of child datasets that point to it through dataset_name.
     */
    public final void deleteDatasetMetadata(String name){
        String delClassSql="delete from %s where lower(%s)=?";
        String classMetasql=String.format(delClassSql,classMetaTable,classMetaClassName);
        doSql(classMetasql,name.toLowerCase());//删除class元数据

        String fieldMetasql=String.format(delClassSql,fieldMetaTable,fieldMetaClassName);
        doSql(fieldMetasql,name.toLowerCase());//删除field元数据

        String geomMetasql=String.format(delClassSql,geomMetaTable,geomMetaClassName);
        doSql(geomMetasql,name.toLowerCase());//删除geometry元数据

        String srsMetasql=String.format(delClassSql,srsMetaTable,srsMetaClassName);
        doSql(srsMetasql,name.toLowerCase());//删除空间参考元数据
    }

    /**
     * Reads the reserved text column of one class through queryParamScalar. createMosaicDataset
     * stores its XML description in this column.
     */
    private String getReservedInfo(String name) {
        return queryParamScalar(String.format("select %s from %s where lower(%s)=?", classMetaReserved,classMetaTable,classMetaClassName),name.toLowerCase()).toString();
    }

    /**
     * Binds the parameters by position starting at 1 and returns the first column of the first
     * row, or null when the query returns no rows. SQLException is rethrown unchecked, and the
     * result set and statement are closed on every path.
     */
    private Object queryParamScalar(String sql, Object... params) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                preparedStatement.setObject(i + 1, params[i]);
            }
            resultSet = preparedStatement.executeQuery();
            return resultSet.next() ? resultSet.getObject(1) : null;
        } catch (SQLException exp) {
            throw new RuntimeException(exp);
        } finally {
            this.closeObject(resultSet);
            this.closeObject(preparedStatement);
        }
    }

    /**
     * Returns true only when doSql reports at least one updated row, so an unknown name gives
     * false.
     */
    private boolean updateReservedInfo(String name, String info) {
        String strsql=String.format("update %s set %s=? where lower(%s)=?",classMetaTable,classMetaReserved,classMetaClassName);
        if (doSql(strsql,info,name.toLowerCase())>0){
            return true;
        }

        return false;
    }

    /**
     * Passes an empty parameter array so that the varargs overload receives no bind values.
     */
    private List<IDataset> queryDatasets(String whereClause){
        return queryDatasets(whereClause, new Object[0]);
    }

    /**
     * whereClause is appended to metaJoinSql as-is, with any values bound in order. Rows are split
     * into top-level datasets, which have an empty or null dataset_name, and children grouped
     * under their parent's name. Only top-level datasets are returned, with their children
     * attached. A child whose parent row is not in the same result is therefore dropped, which is
     * why the open methods also select rows whose dataset_name matches.
     */
    private List<IDataset> queryDatasets(String whereClause, Object... params){
        PreparedStatement preparedStatement =null;
        ResultSet metaResultSet =null;
        try{
            List<IDataset> datasets = new ArrayList<>();
            Map<String,List<IDataset>> subDatasetList=new HashMap<>();//记录子数据集
            String metaSql=metaJoinSql + " " + whereClause;
            //创建数据集对象
            preparedStatement =connection.prepareStatement(metaSql);
            for (int i = 0; i < params.length; i++) {
                preparedStatement.setObject(i + 1, params[i]);
            }
            metaResultSet = preparedStatement.executeQuery();
            while(metaResultSet.next()) {
                IDataset dataset=null;
                // createDatasetFromMeta returns null for class types it does not build, such as
                // 10, and those rows are skipped.
                if((dataset=createDatasetFromMeta(metaResultSet))!=null){
                    // The grouping key is the parent name exactly as stored. The lookups below use
                    // dataset.getName() with the same case, so the two must be spelled
                    // identically.
                    String  parent_name = metaResultSet.getString(classMetaDatasetName);
                    if(parent_name != null && parent_name.length()>0){
                        if (!subDatasetList.containsKey(parent_name)){
                            subDatasetList.put(parent_name,new ArrayList<>());
                        }

                        subDatasetList.get(parent_name).add(dataset);
                    }else{
                        datasets.add(dataset);
                    }
                }
            }

            for(IDataset dataset:datasets){
                if(dataset.getType()== DatasetType.FeatureDataset){

                    // A feature dataset with no children keeps whatever subsets its constructor
                    // gave it.
                    if (subDatasetList.containsKey(dataset.getName())){
                        ((JdbcFeatureDataset)dataset).setSubsets(Collections.unmodifiableList(subDatasetList.get(dataset.getName())));
                    }
                }else if(dataset.getType()==DatasetType.MosaicDataset){
                    // Mosaic children are the GWMD_<name>_CAT, _BND and _ART tables that
                    // createMosaicDataset registers with this mosaic as their parent. The catalog
                    // and boundary are picked from them by a case-insensitive name match, and
                    // either one stays null when it is not found.
                    JdbcMosaicDataset mosaicDataset=(JdbcMosaicDataset)dataset;
                    mosaicDataset.setSubsets(Collections.unmodifiableList(subDatasetList.get(dataset.getName())));
                    mosaicDataset.catalog=(IFeatureClass) mosaicDataset.getSubsets().stream().filter(f->f.getName().equalsIgnoreCase("GWMD_"+dataset.getName()+"_CAT"))
                            .findFirst().orElse(null);

                    mosaicDataset.boundary=(IFeatureClass) mosaicDataset.getSubsets().stream().filter(f->f.getName().equalsIgnoreCase("GWMD_"+dataset.getName()+"_BND"))
                            .findFirst().orElse(null);
                }
            }

            return datasets;
        }catch (Exception exp){
            throw new RuntimeException("读取元数据表异常",exp);
        }
        finally{
            this.closeObject(metaResultSet);
            this.closeObject(preparedStatement);
        }
    }

    @Override
    public List<IDataset> getDatasets() {
        // Sorts by class_type and then by name. The class_name column is table-qualified because
        // the joined tables also have one.
        String metaSql = "order by " + classMetaClassType + "," + classMetaTable + "." + classMetaClassName + "";
        return queryDatasets(metaSql);
    }

    @Override
    public List<IDataset> getDatasets(boolean bHierarchy, DatasetType... eTypes) {
        // Returns the top-level datasets in type-then-name order. With bHierarchy, each one is
        // followed directly by its subsets.
        String metaSql = "order by " + classMetaClassType + "," + classMetaTable + "." + classMetaClassName + "";
        List<IDataset> datasets = new ArrayList<>();
        for (IDataset dataset : queryDatasets(metaSql)) {
            datasets.add(dataset);
            if (bHierarchy) datasets.addAll(dataset.getSubsets());
        }
        //类型为null时不过滤
        if (eTypes == null) return datasets;
        List<DatasetType> types = Arrays.asList(eTypes);
        datasets.removeIf(dataset -> !types.contains(dataset.getType()));
        return datasets;
    }

    @Override
    public List<String> getDatasetNames(boolean bHierarchy, DatasetType eType) { return null;}

    /**
     * Counts base tables in information_schema. A name without a dot is compared lowercased
     * against table_name in any schema. A name such as public.gw_field_metadata is split at the
     * first dot and compared exactly against table_name and table_schema. A leading dot (index 0)
     * is not treated as a schema separator.
     */
    protected final boolean tableExists(String tableName){
        try{
            if (connection==null){
                throw new RuntimeException("连接未打开！");
            }
            else
            {
                ResultSet resultSet = null;
                PreparedStatement preparedStatement =null;

                try{
                    // Only table_type 'BASE TABLE' counts, so a view with the same name reports
                    // false.
                    String strsql = "select count(*) from information_schema.tables where table_type='BASE TABLE' and lower(table_name)=?";
                    String[] params = {tableName.toLowerCase()};
                    int index = tableName.indexOf(".");
                    if (index>0)
                    {
                        String schema = tableName.substring(0, index);
                        String realName = tableName.substring(index + 1);
                        strsql = "select count(*) from information_schema.tables where table_type='BASE TABLE' and table_name=? and table_schema =?";
                        params = new String[]{realName, schema};
                    }

                    preparedStatement = connection.prepareStatement(strsql);
                    for (int i = 0; i < params.length; i++) {
                        preparedStatement.setString(i + 1, params[i]);
                    }
                    resultSet = preparedStatement.executeQuery();

                    boolean exist = false;
                    if (resultSet.next())
                    {
                        exist = resultSet.getInt(1) > 0;
                    }
                    this.closeObject(resultSet);
                    return exist;
                }
                catch (SQLException exp)
                {
                    throw new RuntimeException(exp);
                }
                finally
                {
                    this.closeObject(preparedStatement);
                    this.closeObject(resultSet);
                }
            }
        }catch (Exception exp){
            throw exp;
        }
    }

    /**
     * Builds one dataset from the current joined row. Class type 3 gives a feature dataset, 4 a
     * feature class, 8 a table and 30 a mosaic dataset. Any other type leaves dataset null, and
     * the caller skips the row. Checked exceptions are rethrown unchanged through sneakyThrow.
     */
    private IDataset createDatasetFromMeta(ResultSet metaResultSet){
        try{
            String  name = metaResultSet.getString(classMetaClassName);
            String  alias_name = metaResultSet.getString(classMetaAliasName);
            int dataset_type = metaResultSet.getInt(classMetaClassType);
            String  parent_name = metaResultSet.getString(classMetaDatasetName);
            int feature_type = metaResultSet.getInt(classMetaFeatureType);
            String  oid_name = metaResultSet.getString(classMetaOidName);
            String  geometry_name = metaResultSet.getString("geometry_name");
            // Columns from the left-joined tables are NULL for tables and feature datasets, which
            // have no geometry row. getInt and getDouble return 0 for them, so such rows get srid
            // 0, tolerance 0 and an extent of 0,0,0,0.
            int srid = metaResultSet.getInt(srsMetaSrid);

            String  wkt = metaResultSet.getString(srsMetaWkt);
            double  resolution = metaResultSet.getDouble(srsMetaResolution);
            double  tolerance = metaResultSet.getDouble(srsMetaTolerance);
            int geometry_type = metaResultSet.getInt(geomMetaGeometryType);
            double  xmin = metaResultSet.getDouble(geomMetaMinX);
            double  xmax = metaResultSet.getDouble(geomMetaMaxX);
            double  ymin = metaResultSet.getDouble(geomMetaMinY);
            double  ymax = metaResultSet.getDouble(geomMetaMaxY);
            double  zmin = metaResultSet.getDouble(geomMetaMinZ);
            double  zmax = metaResultSet.getDouble(geomMetaMaxZ);

            //读取wkt和投影参数
            ISpatialReferenceSystem spatialReferenceSys = null;
            // Only a non-empty WKT builds a spatial reference. The empty WKT that
            // insertSpatialRefMetadata stores for a null reference therefore reads back as null.
            if(wkt!=null && wkt.length()>0){
                spatialReferenceSys = SpatialReferenceSystemFactory.createSpatialReference(wkt);
            }
            // The argument order is xmin, xmax, ymin, ymax. The z bounds are read but not passed.
            IEnvelope extent = GeometryFactory.createEnvelope(xmin,xmax,ymin,ymax);

            IDataset dataset = null;
            switch(dataset_type){
                case 3: //要素数据集
                    dataset = new JdbcFeatureDataset(this,name,alias_name,spatialReferenceSys);
                    break;
                case 4:	//要素类
                    // feature_type codes 0, 1 and 2 map to Point, Polyline and Polygon. Anything
                    // else, including the 99 written for tables and mosaics, leaves Unknown.
                    FeatureType featureType = FeatureType.Unknown;
                    switch(feature_type)
                    {
                        case 0:
                            featureType = FeatureType.Point;
                            break;
                        case 1:
                            featureType = FeatureType.Polyline;
                            break;
                        case 2:
                            featureType = FeatureType.Polygon;
                            break;
                        default:
                            break;
                    }

                    JdbcFeatureClass featureclass=new JdbcFeatureClass(this,name,alias_name,featureType);
                    featureclass.setExtent(extent);
                    featureclass.setSpatialReference(spatialReferenceSys);
                    featureclass.setOidFieldName(oid_name);
                    featureclass.setShapeField(geometry_name);
                    featureclass.setTolerance(tolerance);
                    featureclass.setFeatureDatasetName(parent_name);

                    switch(geometry_type)
                    {
                        case 0:
                            featureclass.setGeometryType(GeometryType.Unknown);
                            break;
                        case 1:
                            featureclass.setGeometryType(GeometryType.Point);
                            break;
                        case 2:
                            featureclass.setGeometryType(GeometryType.MultiPoint);
                            break;
                        case 3:
                            featureclass.setGeometryType(GeometryType.LineString);
                            break;
                        case 4:
                            featureclass.setGeometryType(GeometryType.Polyline);
                            break;
                        case 5:
                            featureclass.setGeometryType(GeometryType.LinearRing);
                            break;
                        case 6:
                            featureclass.setGeometryType(GeometryType.Polygon);
                            break;
                        case 7:
                            featureclass.setGeometryType(GeometryType.MultiPolygon);
                            break;
                        case 8:
                            featureclass.setGeometryType(GeometryType.Envelope);
                            break;
                        case 9:
                            featureclass.setGeometryType(GeometryType.Cube);
                            break;
                        // Code 20 sets no geometry type, so the feature class keeps whatever
                        // default its constructor gave it.
                        case 20:
                            break;
                        default:
                            featureclass.setGeometryType(GeometryType.Unknown);
                            break;
                    }

                    dataset = featureclass;
                    break;
                // A table row carries only its name, alias and oid name. Fields are not loaded at
                // this point.
                case 8: //表格
                    JdbcTable table = new JdbcTable(this, name, alias_name);
                    table.setOidFieldName(oid_name);
                    dataset =table;
                    break;
                case 30: //镶嵌数据集
                    JdbcMosaicDataset mosaicDataset=new JdbcMosaicDataset(this,name,alias_name);
                    mosaicDataset.setSpatialReference(spatialReferenceSys);
                    dataset = mosaicDataset;
                    break;
            }
            return dataset;
        }catch (Throwable exp){
            throw sneakyThrow(exp);
        }
    }

    @Override
    public boolean datasetExist(DatasetType type, String name) {
        try{
            int meta_class_type=0;
            // Maps the DatasetType to the class_type code the create methods store. Types without
            // a code throw IllegalStateException, which is caught below and reported as false.
            switch (type){
                case FeatureDataset:
                    meta_class_type=3;
                    break;
                case FeatureClass:
                    meta_class_type=4;
                    break;
                case Table:
                    meta_class_type=8;
                    break;
                case RasterDataset:
                    meta_class_type=10;
                    break;
                case MosaicDataset:
                    meta_class_type=30;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + type);
            }

            // Both class_type and name must match, so a feature class named roads is not found
            // when asked for as a Table.
            String metaSql="select " + classMetaClassName + " from " + classMetaTable + String.format(" where %s=%d and lower(%s)=?",classMetaClassType,meta_class_type,classMetaClassName);
            Object result= queryParamScalar(metaSql,name.toLowerCase());
            if (result==null){
                return false;
            }
            else{
                return  true;
            }

        }catch (Exception exp){
            // Any failure, including a query error or an unsupported type, is logged and reported
            // as false rather than thrown.
            logger.error(exp.getMessage(),exp);
        }

        return false;

    }

    @Override
    public ICursor excuteQuerySql(String sql) {
        return null;
    }

    @Override
    public void synchronize() {

    }

    /**
     * Rebuilds Field objects from the field metadata rows of one class, matching the class name
     * case-insensitively. The rows come back in whatever order PostgreSQL returns them, because
     * the query has no ORDER BY.
     */
    protected final List<IField> queryFields(String tableName){
        PreparedStatement preparedStatement =null;
        ResultSet metaResultSet =null;
        try{
            List<IField> fieldList = new ArrayList<>();
            String metaSql = MessageFormat.format("select * from {0} where lower({1})=?",fieldMetaTable,fieldMetaClassName);
            preparedStatement = connection.prepareStatement(metaSql);
            preparedStatement.setString(1, tableName.toLowerCase());
            metaResultSet = preparedStatement.executeQuery();
            while (metaResultSet.next()) {
                String name = metaResultSet.getString(fieldMetaFieldName);
                String alias_name = metaResultSet.getString(fieldMetaAliasName);
                int field_type = metaResultSet.getInt(fieldMetaFieldType);
                int data_type = metaResultSet.getInt(fieldMetaDataType);
                boolean isrequired = metaResultSet.getBoolean(fieldMetaIsRequired);
                boolean iseditable = metaResultSet.getBoolean(fieldMetaIsEditable);
                boolean isnullable = metaResultSet.getBoolean(fieldMetaIsNullable);
                String defaultvalue = metaResultSet.getString(fieldMetaDefaultValue);
                int length = metaResultSet.getInt(fieldMetaLength);
                int precision = metaResultSet.getInt(fieldMetaPrecision);
                int scale = metaResultSet.getInt(fieldMetaScale);

                Field field = new Field();
                field.setName(name);
                field.setAliasName(alias_name);
                field.setLength(length);
                field.setScale(scale);
                field.setDefaultValue(defaultvalue);
                // Inverts the stored isnullable value back, undoing the inversion made in
                // insertFieldMetadata.
                field.setNullable(!isnullable);

                // Translates the stored data_type code into a FieldType. Codes 4 and 5 both become
                // Double, and 0, 2 and any code not listed become Unknown.
                switch(data_type)
                {
                    case 0:
                        field.setFieldType(FieldType.Unknown);
                        break;
                    case 1:
                        field.setFieldType(FieldType.Boolean);
                        break;
                    case 2:
                        field.setFieldType(FieldType.Unknown);
                        break;
                    case 3:
                        field.setFieldType(FieldType.DateTime);
                        break;
                    case 4:
                        field.setFieldType(FieldType.Double);
                        break;
                    case 5:
                        field.setFieldType(FieldType.Double);
                        break;
                    case 6:
                        field.setFieldType(FieldType.Short);
                        break;
                    case 7:
                        field.setFieldType(FieldType.Int);
                        break;
                    case 8:
                        field.setFieldType(FieldType.Long);
                        break;
                    case 9:
                        field.setFieldType(FieldType.Float);
                        break;
                    case 10:
                        field.setFieldType(FieldType.String);
                        break;
                    case 11:
                        field.setFieldType(FieldType.Blob);
                        break;
                    case 12:
                        field.setFieldType(FieldType.Text);
                        break;
                    case 14:
                        field.setFieldType(FieldType.Geometry);
                        break;
                    default:
                        field.setFieldType(FieldType.Unknown);
                        break;
                }
                fieldList.add(field);
            }
            return fieldList;
        }catch (Exception exception){
            throw new RuntimeException("读取元数据表异常",exception);
        }
        finally{
            this.closeObject(metaResultSet);
            this.closeObject(preparedStatement);
        }
    }

    /**
     * Changes the alias in the class metadata only. It returns true when at least one row was
     * updated and does not touch the dataset object passed in.
     */
    protected final boolean updateDatasetAlias(IDataset dataset, String newAliasName){
        String strsql = String.format("update %s set %s=? where lower(%s)=? ",classMetaTable, classMetaAliasName, classMetaClassName);
        if(doSql(strsql,newAliasName,dataset.getName().toLowerCase())>0)
        {
            return true;
        }

        return false;
    }

    @Override
    public IFeatureDataset openFeatureDataset(String name) {
        // SQL's AND binds tighter than OR, so this selects the feature dataset row itself or any
        // row whose parent is that name. queryDatasets then attaches the children to the parent.
        String where = "where "+String.format("%s=3 and lower(%s.%s)=?",classMetaClassType,classMetaTable,classMetaClassName) +
                                    " or " +String.format("lower(%s.%s)=?",classMetaTable,classMetaDatasetName);
        List<IDataset> list=queryDatasets(where,name.toLowerCase(),name.toLowerCase());
        if (list.size()>0){
            // The children are held back as subsets, so the first top-level row is the feature
            // dataset whenever it exists.
            return (IFeatureDataset) list.get(0);
        }
        return null;
    }

    @Override
    public synchronized IFeatureDataset creatFeatureDataset(String name, ISpatialReferenceSystem spatialReferenceSystem) {
        //要素数据集只生成元数据，不能生成自身的表
        beginTransaction();
        // A feature dataset gets a class row and a spatial-reference row but no table and no
        // geometry row. Both inserts share one transaction, so a failure in either rolls back
        // both.
        try{
            String strFields=classMetaClassName+","+classMetaClassType+","+classMetaFeatureType+","+
                    classMetaDatasetName+","+classMetaAliasName+","+classMetaOidName+","+
                    classMetaSubtypeName+","+classMetaScale+","+classMetaUsage;
            // MessageFormat turns each '''' into '', so the SQL receives quoted empty-text
            // literals for dataset_name, oid_name, subtype_name and usage, while the ?s stay in
            // place for binding.
            String classSql= MessageFormat.format("INSERT INTO {0} ({1}) VALUES (?,?,?,'''',?,'''','''',0,'''')",classMetaTable,strFields);
            // Binds the name, class type 3 and feature type 99, with the name reused as the alias.
            doSql(classSql,name,3,99,name);

            //添加空间元数据
            insertSpatialRefMetadata(name,spatialReferenceSystem);

            //提交事务
            commitTransaction();

            //detail:尚未添加或重新添加子类，没有空间计算
            return new JdbcFeatureDataset(this,name,name,spatialReferenceSystem);
        }catch (Throwable exp){
            rollbackTransaction();
            throw exp;
        }
    }

    @Override
    public IFeatureClass openFeatureClass(String name) {
        String where = "where "+String.format("%s=4 and lower(%s.%s)=?",classMetaClassType,classMetaTable,classMetaClassName);
        List<IDataset> list=queryDatasets(where,name.toLowerCase());
        if (list.size()>0){
            return (IFeatureClass) list.get(0);
        }
        return null;
    }

    @Override
    public IFeatureClass createFeatureClass(String name, IFields fields, String idField, String shapeField) {
        // A feature class created here has a null parent, so it is stored with an empty
        // dataset_name and treated as top-level by queryDatasets.
        return createFeatureClassWithParent(name,fields,idField,shapeField,null);
    }

    protected final IFeatureClass createFeatureClassWithParent(String name, IFields fields, String idField, String shapeField, String parentName){
        //判断是否存在
        if (tableExists(name)){
            throw  new RuntimeException(name+"已存在");
        }

        //判断fields中是否包含id字段
        IField oidFieldObj=Arrays.stream(fields.toArray()).filter(field->field.getName().equalsIgnoreCase(idField)).findFirst().orElse(null);

        // The oid and shape fields are found by case-insensitive name. Both must be present in
        // fields before the transaction starts.
        if(oidFieldObj==null){
            throw new RuntimeException("不包含oid字段！");
        }

        //判断fields中是否包含shape字段
        GeometryField shapeFieldObj=(GeometryField)Arrays.stream(fields.toArray()).filter(field->field.getName().equalsIgnoreCase(shapeField)).findFirst().orElse(null);

        // The field whose name matches shapeField must be a GeometryField, otherwise the cast just
        // above throws ClassCastException.
        if(shapeFieldObj==null){
            throw new RuntimeException("不包含几何字段！");
        }

        //开启事务
        beginTransaction();

        try{
            // The metadata inserts and CREATE TABLE run inside one transaction. Any throwable
            // rolls all of them back and is rethrown unchanged.
            IFeatureClass featureclass =createFeatureClassTables(name,fields,oidFieldObj,shapeFieldObj,parentName);

            //提交事务
            commitTransaction();

            //detail:尚未添加或重新添加子类，没有空间计算
            return featureclass;
        }catch (Throwable exp){
            rollbackTransaction();
            throw exp;
        }
    }

    /**
     * Writes the class, geometry, spatial-reference and field metadata rows first, then creates
     * the PostGIS table. It opens no transaction of its own, so callers must wrap it in one, as
     * createFeatureClassWithParent and createMosaicDataset do.
     */
    private IFeatureClass createFeatureClassTables(String name,IFields fields,IField idField,GeometryField shapeField,String parentName){
        try {
            //计算要素类型 feature_type，空间基准srid，自动生成参数
            FeatureType featureType=FeatureType.Unknown;
            String geometryTypeString="GEOMETRY";
            // The feature type is derived from the geometry type: point kinds become Point, line
            // kinds become Polyline, and polygon kinds, including Envelope, become Polygon. Any
            // other geometry type leaves Unknown.
            switch (shapeField.getGeometryType()) {
                case Point:
                case MultiPoint:
                    featureType = FeatureType.Point;
                    break;
                case LineString:
                case Polyline:
                case LinearRing:
                    featureType = FeatureType.Polyline;
                    break;
                case Polygon:
                case MultiPolygon:
                case Envelope:
                    featureType = FeatureType.Polygon;
                    break;
            }
            // Builds the PostGIS type modifier. A shape with Z but no M gives GEOMETRYZ, so the
            // column is declared as geometry(GEOMETRYZ,4326) when the srid is 4326.
            if (shapeField.getHasZ() && shapeField.getHasM())
            {
                geometryTypeString += "ZM";
            }
            else if (shapeField.getHasZ())
            {
                geometryTypeString += "Z";
            }
            else if (shapeField.getHasM())
            {
                geometryTypeString += "M";
            }

            //1.添加class元数据
            String strFields=classMetaClassName+","+classMetaClassType+","+classMetaFeatureType+","+
                    classMetaDatasetName+","+classMetaAliasName+","+classMetaOidName+","+
                    classMetaSubtypeName+","+classMetaScale+","+classMetaUsage;
            String classSql=MessageFormat.format("INSERT INTO {0} ({1}) VALUES (?,?,?,?,?,?,?,?,?)",classMetaTable,strFields);
            List<Object> values=new ArrayList<>();
            values.add(name);
            // Class type 4 marks a feature class. A null parent is stored as an empty string,
            // which queryDatasets reads as top-level.
            values.add(4);
            values.add(featureType.getValue());
            values.add(parentName==null?"":parentName);
            values.add(name);
            values.add(idField.getName());
            values.add("");
            values.add(0);
            values.add("");
            doSql(classSql,values.toArray());

            //2.添加几何元数据
            insertGeomMetadata(name,shapeField.getGeometryType());

            //3.添加空间参考
            insertSpatialRefMetadata(name,shapeField.getSpatialReferenceSystem());

            //4.添加field元数据
            for(IField field:fields){
                // Every field gets a metadata row, and its role comes from a case-insensitive
                // comparison with the oid and shape names. Fields whose type gets no column below
                // still get a row here.
                insertFieldMetadata(name,field,field.getName().equalsIgnoreCase(idField.getName()),field.getName().equalsIgnoreCase(shapeField.getName()));
            }

            int srid=0;
            if(shapeField.getSpatialReferenceSystem() != null){
                srid=shapeField.getSpatialReferenceSystem().getSrid();
            }

            //不支持的类型不建列
            StringBuilder sql=new StringBuilder();
            sql.append( "CREATE TABLE " + name + "(\n");
            // The oid column is always SERIAL PRIMARY KEY, whatever FieldType the oid field
            // declares, so the database fills it in.
            sql.append( idField.getName() + " SERIAL PRIMARY KEY,\n");
            // The shape column always follows the oid column. Every CREATE TABLE built here
            // therefore ends with at least one line ending ",\n" for the trim below.
            sql.append( String.format("%s geometry(%s,%s),\n",shapeField.getName(),geometryTypeString,srid));
            for(IField field:fields){
                if(field.getName().equalsIgnoreCase(idField.getName()) || field.getName().equalsIgnoreCase(shapeField.getName()))
                {
                    continue;
                }

                // Types that are not listed here, such as Boolean, Unknown or Geometry, fall
                // through without adding a column.
                switch(field.getFieldType()){
                    case Short:
                        sql.append( field.getName() + " int2,\n");
                        break;
                    case Int:
                        sql.append( field.getName() + " int4,\n");
                        break;
                    case Long:
                        sql.append( field.getName() + " int8,\n");
                        break;
                    case Float:
                        sql.append( field.getName() + " float4,\n");
                        break;
                    case Double:
                        sql.append( field.getName() + " float8,\n");
                        break;
                    case String:
                        sql.append(String.format("%s varchar(%s),\n",field.getName(),field.getLength()));
                        break;
                    case DateTime:
                        sql.append( field.getName() + " timestamp(6),\n");
                        break;
                    case Blob:
                        sql.append( field.getName() + " bytea,\n");
                        break;
                    case Text:
                        sql.append( field.getName() + " text,\n");
                        break;
                }
            }
            // Deletes the comma before the final newline. "...shape geometry(GEOMETRY,0),\n"
            // becomes "...shape geometry(GEOMETRY,0)\n", and the closing parenthesis is then
            // appended.
            sql.deleteCharAt(sql.length()-2);
            sql.append( ")");

            //执行sql
            doSql(sql.toString());

            //设置featureclass返回
            JdbcFeatureClass featuretable= new JdbcFeatureClass(this,name,name,featureType);
            // A new class has no extent yet; the stored metadata holds the inverted placeholder
            // bounds.
            featuretable.setExtent((IEnvelope) null);

            featuretable.setSpatialReference(shapeField.getSpatialReferenceSystem());
            featuretable.setOidFieldName(idField.getName());
            featuretable.setShapeField(shapeField.getName());
            featuretable.setGeometryType(shapeField.getGeometryType());
            // Uses the same tolerance rule as insertSpatialRefMetadata, so the returned object
            // matches what openFeatureClass would read back.
            featuretable.setTolerance(getSrsTolerance(shapeField.getSpatialReferenceSystem()));
            featuretable.setFeatureDatasetName(parentName);
            featuretable.setFields(fields);

            return featuretable;
        } catch (Exception exception) {
            throw exception;
        }
    }

    @Override
    public ITable openTable(String name) {
        String where = "where "+String.format("%s=8 and lower(%s.%s)=?",classMetaClassType,classMetaTable,classMetaClassName);
        List<IDataset> list=queryDatasets(where,name.toLowerCase());
        if (list.size()>0){
            return (ITable) list.get(0);
        }
        return null;
    }

    @Override
    public ITable creatTable(String name, IFields fields, String idField) {
        // An oid name that matches no field gives a null oidFieldObj. The table is then created
        // without a primary-key column, and oid_name is stored as an empty string.
        beginTransaction();
        //判断fields中是否包含id字段
        IField oidFieldObj = Arrays.stream(fields.toArray()).filter(field->field.getName().equalsIgnoreCase(idField)).findFirst().orElse(null);
        try{
            ITable table = createTableInternal(name, fields, oidFieldObj, null);
            //提交事务
            commitTransaction();
            return table;
        }catch (Throwable exp){
            rollbackTransaction();
            throw exp;
        }
    }

    /**
     * Like createFeatureClassTables but without geometry. It writes class type 8 with feature type
     * 99, writes field rows with no shape role, and creates a plain table. It opens no transaction
     * of its own.
     */
    private ITable createTableInternal(String name,IFields fields,IField idField, String parentName) {
        //1.添加class元数据
        String strFields=classMetaClassName+","+classMetaClassType+","+classMetaFeatureType+","+
                classMetaDatasetName+","+classMetaAliasName+","+classMetaOidName+","+
                classMetaSubtypeName+","+classMetaScale+","+classMetaUsage;
        String classSql= MessageFormat.format("INSERT INTO {0} ({1}) VALUES (?,?,?,?,?,?,?,?,?)", classMetaTable,strFields);
        List<Object> values=new ArrayList<>();
        values.add(name);
        values.add(8);
        values.add(99);
        values.add(parentName == null ? "" : parentName);
        values.add(name);
        values.add(idField == null ? "" : idField.getName());
        values.add("");
        values.add(0);
        values.add("");
        doSql(classSql,values.toArray());

        //5.添加field元数据
        for(IField field:fields){
            insertFieldMetadata(name,field,idField != null && field.getName().equalsIgnoreCase(idField.getName()),false);
        }

        StringBuilder sql=new StringBuilder();
        sql.append( "CREATE TABLE " + name + "(\n");
        // Only a present oid field becomes the SERIAL PRIMARY KEY column. All other fields follow
        // in the order of fields.
        if(idField != null){
            sql.append( idField.getName() + " SERIAL PRIMARY KEY,\n");
        }

        for(IField field:fields){
            if(idField != null && field.getName().equalsIgnoreCase(idField.getName())){
                continue;
            }

            switch(field.getFieldType()){
                case Short:
                    sql.append( field.getName() + " int2,\n");
                    break;
                case Int:
                    sql.append( field.getName() + " int4,\n");
                    break;
                case Long:
                    sql.append( field.getName() + " int8,\n");
                    break;
                case Float:
                    sql.append( field.getName() + " float4,\n");
                    break;
                case Double:
                    sql.append( field.getName() + " float8,\n");
                    break;
                case String:
                    sql.append( String.format("%s varchar(%s),\n",field.getName(),field.getLength()));
                    break;
                case DateTime:
                    sql.append( field.getName() + " timestamp(6),\n");
                    break;
                case Text:
                    sql.append( field.getName() + " text,\n");
                    break;
                case Blob:
                    sql.append( field.getName() + " bytea,\n");
                    break;
            }
        }
        // Removes the trailing comma in the same way as in createFeatureClassTables.
        sql.deleteCharAt(sql.length() - 2);
        sql.append( ")");
        doSql(sql.toString());

        //设置table返回
        JdbcTable table= new JdbcTable(this,name,name);
        // A missing oid field is set as null here even though the metadata row stored an empty
        // string.
        table.setOidFieldName(idField == null ? null : idField.getName());
        table.setFields(fields);

        return table;
    }

    @Override
    public IMosaicDataset openMosaicDataset(String name) {
        // Same pattern as openFeatureDataset: the OR pulls in the mosaic's GWMD_ child tables so
        // that queryDatasets can attach them and find the catalog and boundary.
        String where = "where "+String.format("%s=30 and lower(%s.%s)=?",classMetaClassType,classMetaTable,classMetaClassName) +
                " or "+String.format("lower(%s.%s)=?",classMetaTable,classMetaDatasetName);
        List<IDataset> list=queryDatasets(where,name.toLowerCase(),name.toLowerCase());
        if (list.size()>0){
            return (IMosaicDataset) list.get(0);
        }
        return null;
    }

    @Override
    public IMosaicDataset createMosaicDataset(String name, ISpatialReferenceSystem spatialReferenceSystem, int nBandCount, PixelDataType nPixelDataType) {
        // The XML is built before the transaction starts. If building it fails, buildMosaicInfoXml
        // logs the error and returns null, and the reserved column is then written as null.
        String mosaicInfo = buildMosaicInfoXml(name, spatialReferenceSystem, nBandCount, nPixelDataType);

        beginTransaction();
        try {
            //添加class元数据
            String strFields = classMetaClassName + "," + classMetaClassType + "," + classMetaFeatureType + "," +
                    classMetaDatasetName + "," + classMetaAliasName + "," + classMetaOidName + "," +
                    classMetaSubtypeName + "," + classMetaScale + "," + classMetaUsage + "," + classMetaReserved;
            // String.format is used here instead of MessageFormat, so '' goes into the SQL
            // literally as an empty-text literal. Class type 30 marks a mosaic, and the XML is
            // bound into the reserved column.
            String classSql = String.format("INSERT INTO %s (%s) VALUES (?,?,?,'',?,'','',0,'',?)", classMetaTable, strFields);
            List<Object> values = new ArrayList<>();
            values.add(name);
            values.add(30);
            values.add(99);
            values.add(name);
            values.add(mosaicInfo);
            doSql(classSql, values.toArray());

            //添加空间元数据
            insertSpatialRefMetadata(name, spatialReferenceSystem);

            // The same oid and shape field objects are reused in all three child field lists. The
            // shape is a polygon in the mosaic's spatial reference.
            Field oidFieldObj=new Field("objectid","objectid",FieldType.Int);
            GeometryField shapeFieldObj=new GeometryField("Shape","Shape",GeometryType.Polygon,spatialReferenceSystem);
            //创建影像表
            IFields fields=new Fields();
            fields.addField(oidFieldObj);
            fields.addField(shapeFieldObj);
            fields.addField(new Field("raster","raster",FieldType.String,2000));
            fields.addField(new Field("name","name",FieldType.String,512));
            fields.addField(new Field("minps","minps",FieldType.Double));
            fields.addField(new Field("maxps","maxps",FieldType.Double));
            fields.addField(new Field("lowps","lowps",FieldType.Double));
            fields.addField(new Field("highps","highps",FieldType.Double));
            fields.addField(new Field("category","category",FieldType.Int));
            fields.addField(new Field("tag","tag",FieldType.String,20));
            fields.addField(new Field("groupname","groupname",FieldType.String,50));
            fields.addField(new Field("productname","productname",FieldType.String,50));
            fields.addField(new Field("centerx","centerx",FieldType.Double));
            fields.addField(new Field("centery","centery",FieldType.Double));
            fields.addField(new Field("sorder","sorder",FieldType.Int));
            fields.addField(new Field("zorder","zorder",FieldType.Int));
            fields.addField(new Field("typeid","typeid",FieldType.Int));
            fields.addField(new Field("itemts","itemts",FieldType.Double));
            fields.addField(new Field("uri","uri",FieldType.Blob));
            fields.addField(new Field("urihash","urihash",FieldType.String,1024));
            fields.addField(new Field("rasterdata","rasterdata",FieldType.Blob));

            // The child tables are registered with the mosaic's name as their parent, and their
            // names follow the GWMD_<name>_CAT, _BND and _ART pattern that queryDatasets and
            // buildMosaicInfoXml rely on. These calls skip the tableExists check made by
            // createFeatureClassWithParent.
            String className="GWMD_"+name+"_CAT";
            IFeatureClass catClass=createFeatureClassTables(className,fields,oidFieldObj,shapeFieldObj,name);

            //边界表
            className="GWMD_"+name+"_BND";
            fields=new Fields();
            fields.addField(oidFieldObj);
            fields.addField(shapeFieldObj);
            IFeatureClass bndClass=createFeatureClassTables(className,fields,oidFieldObj,shapeFieldObj,name);

            //多属性表
            className="GWMD_"+name+"_ART";
            fields=new Fields();
            fields.addField(oidFieldObj);
            fields.addField(new Field("typename","typename",FieldType.String,50));
            fields.addField(new Field("rastertype","rastertype",FieldType.Blob));
            fields.addField(new Field("description","description",FieldType.String,50));
            fields.addField(new Field("firstadd","firstadd",FieldType.DateTime));
            fields.addField(new Field("lastadd","lastadd",FieldType.DateTime));
            fields.addField(new Field("lastsync","lastsync",FieldType.DateTime));
            // The attribute table has the oid field but no geometry, so it goes through
            // createTableInternal.
            ITable artTable=createTableInternal(className,fields,oidFieldObj,name);

            //提交事务
            commitTransaction();

            // The returned object is assembled from the created children directly, not read back
            // from the metadata.
            JdbcMosaicDataset mosaicDataset=new JdbcMosaicDataset(this,name,name);
            mosaicDataset.setSpatialReference(spatialReferenceSystem);
            //设置表
            mosaicDataset.setCatalog(catClass);
            mosaicDataset.setBoundary(bndClass);
            List<IDataset> subsets=Arrays.asList(catClass,bndClass,artTable);
            mosaicDataset.setSubsets(Collections.unmodifiableList(subsets));

            //detail:尚未添加或重新添加子类，没有空间计算
            return mosaicDataset;
        } catch (Throwable exp) {
            rollbackTransaction();
            throw exp;
        }
    }

    /**
     * Builds the XML that createMosaicDataset stores in the reserved column. The envelope puts the
     * huge positive value in Bottom and Left and the huge negative value in Top and Right, so it
     * starts out inverted. Any exception is logged and gives null instead of being thrown.
     */
    private String buildMosaicInfoXml(String name, ISpatialReferenceSystem spatialReferenceSystem, int nBandCount, PixelDataType nPixelDataType) {
        try {
            //生成建立影像集的xml
            Document document = XmlUtil.createDocument();
            Element rootEle = document.createElement("MosaicDatainfo");
            document.appendChild(rootEle);

            XmlUtil.appendElement(rootEle, "Name", name);
            XmlUtil.appendElement(rootEle, "CatalogPath", "");
            XmlUtil.appendElement(rootEle, "Version", "1");
            Element extentEle = XmlUtil.appendElement(rootEle, "Envelope", null);
            XmlUtil.appendElement(extentEle, "Bottom", maxCoordText);
            XmlUtil.appendElement(extentEle, "Left", maxCoordText);
            XmlUtil.appendElement(extentEle, "Top", minCoordText);
            XmlUtil.appendElement(extentEle, "Right", minCoordText);
            XmlUtil.appendElement(rootEle, "Srid", spatialReferenceSystem == null ? "0" : String.valueOf(spatialReferenceSystem.getSrid()));
            XmlUtil.appendElement(rootEle, "CellSize", "-1");
            XmlUtil.appendElement(rootEle, "BandCount", String.valueOf(nBandCount));
            XmlUtil.appendElement(rootEle, "PixelType", String.valueOf(nPixelDataType.getValue()));
            XmlUtil.appendElement(rootEle, "NoDataValue", "0");
            XmlUtil.appendElement(rootEle, "OrderField", "");
            XmlUtil.appendElement(rootEle, "EnableOverViews", "1");
            // These table names must stay in step with the GWMD_ class names that
            // createMosaicDataset creates.
            XmlUtil.appendElement(rootEle, "CatalogTable", "GWMD_" + name + "_CAT");

            Element childrenEle = XmlUtil.appendElement(rootEle, "ChildrenNames",null);
            XmlUtil.appendElement(childrenEle, "TableName", "GWMD_" + name + "_CAT");
            XmlUtil.appendElement(childrenEle, "TableName", "GWMD_" + name + "_BND");
            XmlUtil.appendElement(childrenEle, "TableName", "GWMD_" + name + "_ART");

            XmlUtil.appendElement(rootEle, "AuxiliaryTables", "");

            Element ovrEle = XmlUtil.appendElement(rootEle,"DefineOverview",null);
            XmlUtil.appendElement(ovrEle, "OverViewPath", "");
            XmlUtil.appendElement(ovrEle, "ResamplingMethod", "3");
            XmlUtil.appendElement(ovrEle, "CompressMethod", "0");
            XmlUtil.appendElement(ovrEle, "CompressQuality", "0");
            XmlUtil.appendElement(ovrEle, "StoreInDB", "0");

            XmlUtil.appendElement(rootEle, "StaticsticInfo", "");

            return XmlUtil.toXmlString(document);
        } catch (Exception ex) {
            logger.error("生成镶嵌数据集xml失败", ex);
            return null;
        }
    }

    @Override
    public String getSelectFieldStr(ITable table, IQueryFilter filter) {
        String[] fieldList;
        // A null filter, null subFields or "*" selects every field, taken by splitting the text of
        // table.getFields() on commas. Otherwise the filter's subFields are split on commas. The
        // pieces are not trimmed, so a name written after ", " keeps its leading space.
        if (filter == null || filter.getSubFields() == null || filter.getSubFields().equals("*")) {
            fieldList = table.getFields().toString().split(",");
        } else {
            fieldList = filter.getSubFields().split(",");
        }

        if (table instanceof IFeatureClass) {
            for (int i = 0; i < fieldList.length; i++) {
                if (fieldList[i].equalsIgnoreCase(((IFeatureClass) table).getShapeFieldName())) {
                    // Wraps the shape column so the driver returns its binary form under the
                    // original name; objectid,Shape becomes objectid,ST_AsBinary(Shape) as Shape.
                    // paraseGeometryValue handles that result in its byte[] branch.
                    fieldList[i] = String.format("ST_AsBinary(%s) as %s", fieldList[i], fieldList[i]);
                }
            }
        }
        return String.join(",", fieldList);
    }

    @Override
    public String getWhereClause(ITable table, IQueryFilter filter) {
        // Returns an empty string when there is nothing to filter. Otherwise it returns the
        // condition prefixed with " where ", ready to be appended after a FROM clause.
        String whereClause = "";
        if (filter != null) {
            if (filter.getWhereClause() != null && filter.getWhereClause().trim().length() > 0) {
                whereClause = filter.getWhereClause();
            }

            if (filter instanceof ISpatialFilter) {
                ISpatialFilter spatialFilter = (ISpatialFilter) filter;
                if (spatialFilter.getGeometry() != null) {
                    String shapeField = spatialFilter.getGeometryField();
                    int srid = 0;
                    // Falls back to the feature class's own shape field when the filter names
                    // none, and uses the class's srid for the filter geometry. Tables that are not
                    // feature classes keep srid 0.
                    if (table.getType() == DatasetType.FeatureClass && (shapeField == null || shapeField.trim().length() == 0)) {
                        shapeField = ((IFeatureClass) table).getShapeFieldName();
                    }
                    if (table.getType() == DatasetType.FeatureClass && ((IFeatureClass) table).getSpatialReference() != null) {
                        srid = ((IFeatureClass) table).getSpatialReference().getSrid();
                    }

                    // If no shape field can be found, the spatial part is left out, and only the
                    // attribute condition, if any, is applied.
                    if (shapeField != null && shapeField.trim().length() > 0) {
                        String strRel = null;
                        switch (spatialFilter.getSpatialRel()) {
                            case Equals:
                                strRel = "ST_Equals";
                                break;
                            case Intersects:
                                strRel = "ST_Intersects";
                                break;
                            case Contains:
                                strRel = "ST_Contains";
                                break;
                            case Crosses:
                                strRel = "ST_Crosses";
                                break;
                            case Disjoint:
                                strRel = "ST_Disjoint";
                                break;
                            case Overlaps:
                                strRel = "ST_Overlaps";
                                break;
                            case Touches:
                                strRel = "ST_Touches";
                                break;
                            case Within:
                                strRel = "ST_Within";
                                break;
                            default:
                                throw new RuntimeException("不支持的空间关系：" + spatialFilter.getSpatialRel());
                        }

                        if (whereClause == null || whereClause.trim().length() == 0) {
                            // The filter geometry is the first argument and the shape column the
                            // second, so Contains means the filter geometry contains the row's
                            // shape. For example, where code>1 combined with Intersects of POINT(1
                            // 2) at srid 4326 on shape gives code>1 and
                            // ST_Intersects(st_geomfromtext('POINT(1 2)',  4326),  shape).
                            whereClause = String.format("%s(st_geomfromtext('%s',  %d),  %s)", strRel, spatialFilter.getGeometry().toWkt(), srid, shapeField);
                        } else {
                            whereClause += String.format(" and %s(st_geomfromtext('%s',  %d),  %s)", strRel, spatialFilter.getGeometry().toWkt(), srid, shapeField);
                        }
                    }
                }

            }
        }
        return whereClause.trim().length() == 0 ? "" : " where " + whereClause;
    }

    @Override
    public IGeometry paraseGeometryValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return GeometryFactory.createGeometry((byte[]) value);
        } else if (value instanceof String) {
            return GeometryFactory.createGeometry((String) value);
        }
        return null;
    }

    @Override
    public Object toGeometryValue(IGeometry geometry) {
        try {
            // Null and empty geometries become SQL NULL rather than an empty PostGIS geometry.
            if (geometry == null || geometry.isEmpty()) {
                return null;
            }

            // Converts through WKT text using the PostGIS JDBC parser, so the geometry's SRID is
            // not carried over unless its WKT text includes one.
            return PGgeometry.geomFromString(geometry.toWkt());
        } catch (Throwable exp) {

            throw sneakyThrow(exp);
        }
    }

    //不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Java erases the type parameter, so this cast checks nothing and the original throwable
        // is thrown as-is without being declared. The RuntimeException return type exists only so
        // callers can write throw sneakyThrow(e); the method never returns.
        throw (T) thrown;
    }
}
