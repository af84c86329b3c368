/*
 * Bulk-loads rows into a PostgreSQL table with COPY FROM STDIN in text format instead of issuing
 * one INSERT per row. The constructor unwraps the workspace connection to the driver's own
 * connection and asks information_schema whether the OID column must be written. It then builds
 * the COPY column list. Each insertRow appends one tab-separated, CRLF-terminated line to an
 * in-memory buffer. flushCopyBuffer sends the whole buffer through the driver's CopyManager once
 * the buffer passes a size limit, and release sends whatever is left. Rows only reach the table on
 * a flush, so release must be called after the last row.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.alibaba.druid.pool.DruidPooledConnection;
import com.alibaba.druid.proxy.jdbc.ConnectionProxy;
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

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import lombok.SneakyThrows;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PgCopyCursor implements ICursor, IFeatureCursor {
    protected final Logger logger= LoggerFactory.getLogger(getClass());
    /**
     * Per-instance pattern with milliseconds, written as text that the PostgreSQL timestamp input
     * accepts.
     */
    protected final SimpleDateFormat dateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    protected Connection connection;
    protected JdbcWorkspace workspace;
    protected ITable table;
    protected IFeatureClass featureClass;
    protected IFields fields;
    protected int srid= 0;
    protected String copySql;

    protected StringBuilder copyBuffer;
    protected PgCopyCursor(JdbcWorkspace jdbcWorkspace, ITable table){
        workspace=jdbcWorkspace;
        // The pooled connection and its proxy are unwrapped because flushCopyBuffer casts the
        // connection to the driver's BaseConnection, which a pool wrapper does not implement.
        if(jdbcWorkspace.getConnection() instanceof DruidPooledConnection){
            DruidPooledConnection druidPooledConnection=(DruidPooledConnection)jdbcWorkspace.getConnection();
            Connection conn=druidPooledConnection.getConnection();
            if(conn instanceof ConnectionProxy){
                connection=((ConnectionProxy) conn).getRawObject();
            }else{
                connection=conn;
            }
        }else{
            connection=jdbcWorkspace.getConnection();
        }
        this.table=table;
        if(table instanceof IFeatureClass){
            featureClass=(IFeatureClass)table;
            if(featureClass.getSpatialReferenceSystem()!=null) {
                srid= featureClass.getSpatialReferenceSystem().getSrid();
            }
        }
        // Must run before the column list is built, since it sets includeOid and oidCharVarying,
        // which decide whether the OID column is listed and how it is filled.
        initOidInfo();
        fields=table.getFields();

        List<String> fields=new ArrayList<>();
        for(IField field:table.getFields()){
            if(field.getName().equalsIgnoreCase(table.getOidFieldName())){
                // The OID column is listed only when includeOid is set. insertRow makes the same
                // choice per field so line columns match the COPY list.
                if(includeOid==true)
                    fields.add(field.getName());
            }else{
                fields.add(field.getName());
            }
        }
        copySql=String.format("COPY %s (%s) from STDIN",table.getFullName(),String.join(",",fields));
        // Initial capacity of 10M characters, to limit regrowth while rows accumulate.
        copyBuffer=new StringBuilder(10*1024*1024);
    }

    private boolean includeOid=false;
    private boolean oidCharVarying =false;
    private void initOidInfo(){
        try{
            PgWorkspace.QualifiedName qualifiedName=new PgWorkspace.QualifiedName(this.table.getFullName());
            // Schema, table and column names are lowercased to match how PostgreSQL stores
            // unquoted identifiers in information_schema.
            Map<String,Object> oidInfo=this.workspace.queryOne("select column_default,data_type from information_schema.columns col where col.table_schema=? and col.table_name=? and col.column_name=?",
                    qualifiedName.schemaName.toLowerCase(),
                    qualifiedName.tableName.toLowerCase(),
                    this.table.getOidFieldName().toLowerCase());

            // 由序列生成的主键不写入，交给数据库填充

            if(oidInfo!=null){
                if(oidInfo.get("column_default")!=null&&oidInfo.get("column_default").toString().startsWith("nextval")){
                    includeOid=false;
                }else{
                    includeOid=true;
                    // A character varying OID is written but not taken from the row: insertRow
                    // fills it with a random UUID.
                    if(oidInfo.get("data_type").toString().contains("character varying")){
                        oidCharVarying=true;
                    }
                }
            }else{
                includeOid=false;
            }

        }catch (Exception e){
            logger.error("主键字段信息读取异常",e);
            // Any failure in the lookup falls back to leaving the OID column out of the COPY.
            includeOid=false;
        }
    }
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
           // Only a non-empty buffer is flushed. Afterwards copyBuffer is null, so the cursor
           // cannot take more rows.
           if(copyBuffer!=null&&copyBuffer.length()>0){
               flushCopyBuffer();
           }
       }finally {
           copyBuffer=null;
       }
    }
    @Override
    @SneakyThrows
    public boolean insertRow(IRow buffer) {
        // Fields are walked by index in table order, which matches the COPY column list built in
        // the constructor.
        for (int i = 0; i < table.getFields().getFieldCount(); i++) {
            if(table.getFields().getField(i).getName().equalsIgnoreCase(table.getOidFieldName())){
                if(includeOid==false){
                    // When the skipped OID is the last field, the previous field already appended
                    // a tab. For example, with fields NAME and OID the line "abc\t" is trimmed to
                    // "abc" and then ends with CRLF. If OID is the only field, nothing is trimmed.
                    if(i==table.getFields().getFieldCount()-1){
                        if(i>0){
                            copyBuffer.setLength(copyBuffer.length()-1);
                        }
                        copyBuffer.append("\r\n");
                    }
                    continue;
                }
                //把oid varchar 转化 补充上
                if(oidCharVarying==true){
                    // The row's own OID value is ignored; each inserted line gets a fresh UUID
                    // string followed by the usual separator.
                    copyBuffer.append(UUID.randomUUID());
                    if(i==table.getFields().getFieldCount()-1){
                        copyBuffer.append("\r\n");
                    }else {
                        copyBuffer.append("\t");
                    }
                    continue;
                }
            }
            if(buffer.getValue(i)==null){
                // \N is the COPY text-format null marker.
                copyBuffer.append("\\N");
            }else {
                if(table.getFields().getField(i).getFieldType()== FieldType.DateTime) {
                    // Date values are formatted with milliseconds. Any other value in a DateTime
                    // field is appended as its toString without escaping.
                    if(buffer.getValue(i) instanceof Date)
                        copyBuffer.append(dateTimeFormat.format((Date)(buffer.getValue(i))));
                    else
                        copyBuffer.append(buffer.getValue(i));
                }else if(table.getFields().getField(i).getFieldType()==FieldType.String||
                        table.getFields().getField(i).getFieldType()==FieldType.Text||
                        table.getFields().getField(i).getFieldType()==FieldType.Byte) {
                    // String, Text and Byte values are escaped so embedded tabs, newlines or
                    // backslashes cannot break the line or column layout.
                    appendEscaped(copyBuffer,buffer.getValue(i).toString());
                }else if(table.getFields().getField(i).getFieldType()==FieldType.Blob){
                   //pg二进制传输前两位\\x 其余转成16进制
                    byte[] bytes;
                    if(buffer.getValue(i) instanceof byte[]){
                        bytes=(byte[])buffer.getValue(i);
                    }else if(buffer.getValue(i) instanceof Blob){
                        Blob blob=(Blob)buffer.getValue(i);
                        bytes=workspace.blobToBytes(blob);
                    }else{
                        bytes=String.valueOf(buffer.getValue(i)).getBytes(StandardCharsets.UTF_8);
                    }
                    // The Java literal is two backslashes and an x. COPY text unescapes the pair
                    // to one backslash, giving bytea hex input. Bytes {1, -1} are written as
                    // \\x01ff.
                    copyBuffer.append("\\\\x"+toHex(bytes));

                } else {
                    // The shape field is written as hex EWKB carrying the SRID, after matching the
                    // feature class's coordinate type.
                    if(featureClass!=null&&table.getFields().getField(i).getName().equalsIgnoreCase(featureClass.getShapeFieldName())) {
                        IGeometry geometry=(IGeometry) buffer.getValue(i);
                        if(geometry.getCoordinateType()!=featureClass.getCoordinateType()) {
                            geometry.changeDimension(featureClass.getCoordinateType());
                        }
                        copyBuffer.append(toHex(geometry.toEWkb(srid)));
                    }else{
                        copyBuffer.append(buffer.getValue(i));
                    }
                }
            }
            if(i== table.getFields().getFieldCount() -1){
                copyBuffer.append("\r\n");
            }else {
                copyBuffer.append("\t");
            }
        }
       // The limit is 100M characters, checked only after a full row is appended, so a flush never
       // splits a row.
       if(copyBuffer.length()>=100*1024*1024){
           flushCopyBuffer();
       }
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

    @SneakyThrows
    protected boolean flushCopyBuffer(){
        // The buffered text is encoded as UTF-8 before COPY reads it as a byte stream.
        byte[] bytesTmp = copyBuffer.toString().getBytes(StandardCharsets.UTF_8);
        copyBuffer=null;
        CopyManager copyManager = new CopyManager((BaseConnection)connection);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytesTmp);
        // copyIn streams the whole buffer in one COPY and returns the number of rows loaded, which
        // is only logged.
        long lCount = copyManager.copyIn(copySql, byteArrayInputStream);
        logger.debug(table.getName()+" copy总数："+lCount);
        // A fresh buffer of the same initial capacity replaces the flushed one.
        copyBuffer=new StringBuilder(10*1024*1024);
        return true;
    }

    /**
     * Hex-encodes bytes as lowercase, two digits per byte, with no prefix.
     */
    static String toHex(byte[] buf) {
        StringBuilder strBuf = new StringBuilder();
        IntStream.range(0,buf.length).forEach((i) -> {
            // Masking with 255 turns a signed byte into 0..255, so -1 gives "ff". Single digits
            // are zero-padded, so 10 gives "0a".
            String s = Integer.toHexString(buf[i] & 255);
            if(s.length() == 1) {
                s = "0" + s;
            }
            strBuf.append(s);
        });
        return strBuf.toString();
    }
    private static void appendEscaped(StringBuilder stringBuilder,String strValue) {
        for (int i = 0; i < strValue.length(); i++) {
            char c = strValue.charAt(i);
            // Backslash and control characters are replaced with their COPY text-format escape
            // sequences. A raw tab or newline would otherwise be read as a column or row
            // separator.
            switch (c) {
            case '\\':
                stringBuilder.append("\\\\");
                break;
            case '\r':
                stringBuilder.append("\\r");
                break;
            case '\n':
                stringBuilder.append("\\n");
                break;
            case '\t':
                stringBuilder.append("\\t");
                break;
            case '\b':
                stringBuilder.append("\\b");
                break;
            case '\f':
                stringBuilder.append("\\f");
                break;
            default:
                stringBuilder.append(c);
            }
        }
    }
}
