/*
 * Opens an mdb geodatabase file through the UCanAccess JDBC driver and exposes its tables as geo
 * datasets. Table discovery goes through JDBC DatabaseMetaData. System tables (GDB_ prefix,
 * _SHAPE_INDEX suffix, SelectedObjects, Selections) are hidden, and if any are present they
 * trigger a query that joins GDB_GeomColumns with GDB_SpatialRefs. createDataset turns one
 * metadata row into an MdbFeatureClass, or into an MdbTable when the row has no shape field, and
 * loadFields then fills that dataset's field list from column metadata. getDatasets and
 * openGeoDataset both use the inherited connection field, and create, view, mosaic and group
 * operations throw UnsupportedOperationException.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.LicChecker;
import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureDataset;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.IGroupDataset;
import com.garralin.adf.gis.geodb.IMosaicDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.ISpatialFilter;
import com.garralin.adf.gis.geodb.mdb.MDBWorkspaceFactory;
import com.garralin.adf.gis.raster.info.PixelDataType;
import com.garralin.atlas.web.api.v2.license.authorize.LicenseCheck;

import lombok.SneakyThrows;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class AccessWorkspace extends JdbcWorkspace {

    static {
        // Runs once, when the class is first initialised and before any workspace exists. The lock
        // serialises this module check with any other code that locks the LicenseCheck class
        // object.
        synchronized (LicenseCheck.class) {
            LicenseCheck.checkModule(LicChecker.EnumModule.modGIS.value);
        }
    }

    /**
     * The url is the database file path: getJdbcUrl embeds it in the driver URL and clone reuses
     * it.
     */
    public AccessWorkspace(IWorkspaceFactory workspaceFactory, String url, String userName, String password, Map options) {
        super(workspaceFactory, url, userName, password, options);
    }

    /**
     * Loads the driver class by name, then connects with a charset property plus credentials.
     * SneakyThrows lets ClassNotFoundException and SQLException escape unchanged even though the
     * signature declares neither, and the catch blocks only rethrow them.
     */
    @SneakyThrows
    @Override
    public Connection createConnection() {
        String jdbcUrl = getJdbcUrl();
        try {
            Class.forName(getDriverClassName());
            Properties props = new Properties();
            props.put("charset", "utf-8");

            // Null or empty credentials are left out entirely, so a file without a password
            // connects with only the charset property set.
            if (userName != null && userName.length() > 0) {
                props.put("user", userName);
            }
            if (password != null && password.length() > 0) {
                props.put("password", password);
            }
            Connection conn = DriverManager.getConnection(jdbcUrl, props);

            return conn;
        } catch (ClassNotFoundException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    @Override
    public String getDriverClassName() {
        return "net.ucanaccess.jdbc.UcanaccessDriver";
    }

    @Override
    public String getJdbcUrl() {
        return String.format("jdbc:ucanaccess://%s;memory=true;Skipindexes=true;immediatelyReleaseResources=true;", url);
    }

    @Override
    public String getConnectionString() {
        // Returns the bare file path rather than the JDBC URL.
        return url;
    }


    @Override
    public void close() {
        // Close errors are only logged, never thrown, and the finally block nulls the connection
        // whether or not close succeeded, so a repeated call does nothing.
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        } finally {
            connection = null;
        }
    }

    @Override
    public IFeatureWorkspace clone() {
        // Builds a separate workspace object from the same file path, credentials and options
        // instead of copying this one's state.
        return new MDBWorkspaceFactory().openWorkspace(this.url, this.userName, this.password, this.options);
    }

    @Override
    public void synchronize() {
        //mdb不需要做任何操作
    }

    /**
     * mdb，一个库就是一个文件，不需要同步
     */
    @Override
    public void synchronizeDataset(String datasetName) {

    }


    /**
     * Yields one row per entry in GDB_GeomColumns. Because the join is a left join, a geometry
     * column whose SRID has no match in GDB_SpatialRefs still appears, with SRID and SRTEXT null.
     * openGeoDataset appends a where clause to this text, so it must end without where, group or
     * order clauses.
     */
    private String layerMetaSql = "select GDB_GeomColumns.TableName, " +
            "      GDB_GeomColumns.FieldName,GDB_GeomColumns.ShapeType,GDB_GeomColumns.ExtentLeft," +
            "GDB_GeomColumns.ExtentBottom,GDB_GeomColumns.ExtentRight,GDB_GeomColumns.ExtentTop," +
            "GDB_GeomColumns.HasZ,GDB_GeomColumns.HasM,\n       GDB_SpatialRefs.SRID," +
            "GDB_SpatialRefs.SRTEXT\n    from GDB_GeomColumns\n" +
            "    left join GDB_SpatialRefs on GDB_GeomColumns.SRID=GDB_SpatialRefs.SRID";

    /**
     * Works in three passes: list all table names, read the geometry metadata once if system
     * tables were seen, then build and load each user table. A table that fails to open is logged
     * and left out of the result instead of failing the whole list.
     */
    @SneakyThrows
    @Override
    public List<IGeoDataset> getDatasets() {
        try {
            ResultSet rs = null;
            DatabaseMetaData metaData = connection.getMetaData();
            List<IGeoDataset> gdss = new ArrayList<IGeoDataset>();

            List<String> tblNames = new ArrayList<>();
            boolean isLoadGdb = false;
            try {
                // The "%" pattern matches every table name; column 3 of the result is TABLE_NAME.
                rs = metaData.getTables(null, null, "%", null);
                while (rs.next()) {
                    String name = rs.getString(3);
                    // Tables matching these system patterns are hidden from the result, but seeing
                    // any one of them is what enables the metadata query below.
                    if (name.toUpperCase().startsWith("GDB_") ||
                            name.toUpperCase().endsWith("_SHAPE_INDEX") ||
                            name.equalsIgnoreCase("SelectedObjects") || name.equalsIgnoreCase("Selections")) {
                        isLoadGdb = true;
                    } else {
                        tblNames.add(rs.getString(3));
                    }
                }
            } finally {
                closeObject(rs);
            }

            List<Map<String, Object>> gdbMetas = null;
            try {
                // A failed metadata query is only logged; gdbMetas stays null and every table is
                // then opened as a plain MdbTable.
                if (isLoadGdb) {
                    gdbMetas = super.queryList(layerMetaSql);
                }
            } catch (Exception e) {
                log.warn(url + "读取gdb元数据失败");
            }

            for (String table : tblNames) {
                IGeoDataset gds = null;
                try {
                    if (gdbMetas != null) {
                        // Names are compared case-insensitively, and the first matching metadata
                        // row wins.
                        for (Map<String, Object> gdbMeta : gdbMetas) {
                            String tn = gdbMeta.get("TableName").toString();
                            if (table.equalsIgnoreCase(tn)) {
                                gds = createDataset(gdbMeta);
                                break;
                            }
                        }
                    }

                    if (gds == null) {
                        gds = new MdbTable(this, table, table);
                    }
                    // The cast expects every dataset built here to be an MdbTable. Any exception
                    // for this table, including one thrown by loadFields, drops only this table
                    // and the loop goes on.
                    loadFields(metaData, (MdbTable) gds);
                } catch (Exception ex) {
                    log.error(table + "打开失败", ex);
                    gds = null;
                }
                if (gds != null) {
                    gdss.add(gds);
                }
            }

            return gdss;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * The table name serves as both name and alias.
     */
    private IGeoDataset createDataset(Map<String, Object> gdbMeta) {
        String tn = gdbMeta.get("TableName").toString();
        String aliasName = tn;
        String field = (String) gdbMeta.get("FieldName");
        //灰色背景的图层的FieldName是没有值的，这样的图层只有属性，没有任何图形数据
        if (field == null) {
            return new MdbTable(this, tn, aliasName);
        }
        // Most values are unboxed without a null check. A null ShapeType, HasZ or HasM throws
        // NullPointerException, which the callers catch or let propagate.
        Integer shapeType = (Integer) gdbMeta.get("ShapeType");
        Boolean hasZ = (Boolean) gdbMeta.get("HasZ");
        Boolean hasM = (Boolean) gdbMeta.get("HasM");
        Double left = (Double) gdbMeta.get("ExtentLeft");
        Double bottom = (Double) gdbMeta.get("ExtentBottom");
        Double right = (Double) gdbMeta.get("ExtentRight");
        Double top = (Double) gdbMeta.get("ExtentTop");
        Integer srid = (Integer) gdbMeta.get("SRID");
        String srtext = (String) gdbMeta.get("SRTEXT");

        CoordinateType cst = CoordinateType.XY;
        GeometryType gmt = GeometryType.Unknown;
        FeatureType fst = FeatureType.Unknown;
        //shapeType:1:gpPoint,2:gpMultiPoint，3:gpPolyline，4:gpPolygon
        if (shapeType == 1) {
            fst = FeatureType.Point;
            gmt = GeometryType.Point;
        } else if (shapeType == 2) {
            fst = FeatureType.Point;
            gmt = GeometryType.MultiPoint;
        } else if (shapeType == 3) {
            fst = FeatureType.Polyline;
            gmt = GeometryType.Polyline;
        } else if (shapeType == 4) {
            fst = FeatureType.Polygon;
            gmt = GeometryType.Polygon;
        }

        // HasZ true with HasM false gives Z, and both true gives ZM. Both false matches no branch
        // and keeps the XY default.
        if (hasZ && !hasM) {
            cst = CoordinateType.Z;
        } else if (hasM && !hasZ) {
            cst = CoordinateType.M;
        } else if (hasZ && hasM) {
            cst = CoordinateType.ZM;
        }
        MdbFeatureClass fc = new MdbFeatureClass(this, tn, aliasName, fst);
        fc.setGeometryType(gmt);
        fc.setCoordinateType(cst);
        fc.setShapeFieldName(field);

        // A null SRID, or SRID 0 or below, means no spatial reference is set. The SRTEXT comes from
        // the left join and may be null even when the SRID is positive.
        if (srid != null && srid > 0) {
            // The SRTEXT text is handed to createSpatialReference as is.
            ISpatialReferenceSystem sr = SpatialReferenceSystemFunc.createSpatialReference(srtext);
            fc.setSpatialReferenceSystem(sr);
        }
        // Only ExtentLeft is null-checked; the other three bounds are assumed to be present
        // whenever it is.
        if (left != null) {
            fc.setExtent(GeometryFunc.createEnvelope(left, bottom, right, top));
        }

        return fc;
    }

    @SneakyThrows
    private void loadFields(DatabaseMetaData dbmd, MdbTable table) {
        try {
            List itemFields = new ArrayList<>();
            Statement statement = connection.createStatement();
            ResultSet rs = null;
            try {
                // The result set and the statement are both closed in the finally block.
                rs = dbmd.getColumns(null, null, table.getName(), null);
                while (rs.next()) {
                    String fname = rs.getString("COLUMN_NAME");
                    int fieldSize = rs.getInt("COLUMN_SIZE");
                    int valueType = rs.getInt("DATA_TYPE");
                    // An autoincrement column becomes the OID field. If a table has several, each
                    // call to setOidField replaces the last, so the final one wins.
                    boolean isIdentity = rs.getString("IS_AUTOINCREMENT").equalsIgnoreCase("YES");
                    // The JDBC NULLABLE value 1 means the column accepts nulls; any other value
                    // makes the field non-nullable.
                    boolean nullable = rs.getObject("NULLABLE").toString().equalsIgnoreCase("1");
                    Object defaultValue = rs.getObject("COLUMN_DEF");

                    FieldType fieldType = convertFieldType(valueType);
                    Field field = null;
                    if (table instanceof IFeatureClass) {
                        IFeatureClass fc = (IFeatureClass) table;
                        if (fname.equalsIgnoreCase(fc.getShapeFieldName())) {
                            GeometryField gf = new GeometryField();
                            gf.setFieldType(FieldType.Shape);
                            gf.setGeometryType(fc.getGeometryType());
                            gf.setCoordinateType(fc.getCoordinateType());
                            gf.setSpatialReferenceSystem(fc.getSpatialReferenceSystem());
                            field = gf;
                        } else {
                            field = new Field();
                            field.setFieldType(fieldType);
                        }
                    } else {
                        field = new Field();
                        field.setFieldType(fieldType);
                    }

                    field.setName(fname);
                    field.setAliasName(fname);
                    field.setNullable(nullable);
                    field.setDefaultValue(defaultValue);
                    field.setLength(fieldSize);

                    // The OID type overrides whatever type convertFieldType chose, including
                    // Shape.
                    if (isIdentity) {
                        field.setFieldType(FieldType.OID);
                        table.setOidField(fname);
                    }

                    // A String column with COLUMN_SIZE 100000 becomes a Text field with length 0;
                    // one with size 255 stays a String of length 255.
                    if (field.getFieldType() == FieldType.String && field.getLength() > 65536) {
                        field.setFieldType(FieldType.Text);
                        field.setLength(0);
                    }
                    itemFields.add(field);
                }
                // The field list is replaced as a whole, so calling this twice does not duplicate
                // fields.
                table.fields = new Fields(itemFields);
            } finally {
                closeObject(rs);
                statement.close();
            }
        } catch (SQLException ex) {
            throw ex;
        }
    }

    @Override
    public List<IGeoDataset> getDatasets(GeoDatasetType... types) {
        List<IGeoDataset> results = getDatasets();

        if (types != null) {
            List<GeoDatasetType> tps = Arrays.asList(types);
            results = results.stream().filter(table -> tps.contains(table.getType())).collect(Collectors.toList());
        }
        return results;
    }

    @Override
    public List<String> getDatasetNames(GeoDatasetType eType) {
        List<IGeoDataset> gdss = getDatasets(eType);
        List<String> results = new ArrayList<>();
        for (int i = 0; i < gdss.size(); i++) {
            results.add(gdss.get(i).getName());
        }
        return results;
    }

    @SneakyThrows
    @Override
    public boolean datasetExist(String name) {
        try {
            ResultSet rs = null;
            DatabaseMetaData metaData = connection.getMetaData();
            try {
                // The name is a JDBC table-name pattern, so "%" and "_" inside it act as
                // wildcards. The loop returns true on the first row found.
                rs = metaData.getTables(null, null, name, null);
                while (rs.next()) {
                    return true;
                }
            } finally {
                closeObject(rs);
            }
            return false;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    @SneakyThrows
    @Override
    public IGeoDataset openGeoDataset(String name) {
        try {
            ResultSet rs = null;
            DatabaseMetaData metaData = connection.getMetaData();

            IGeoDataset gds = null;
            try {
                rs = metaData.getTables(null, null, name, null);
                if (!rs.next()) {
                    return null;
                }

                Map<String, Object> gdbMeta = null;
                try {
                    // Matching ignores case and doubles single quotes, so "o'hara" produces where
                    // upper(TableName)='O''HARA'.
                    gdbMeta = super.queryOne(String.format("%s where upper(TableName)='%s'", layerMetaSql, name.toUpperCase().replace("'", "''")));
                } catch (Exception e) {
                    // If the metadata query fails, the dataset falls back to a plain MdbTable
                    // below.
                    log.warn(url + "读取gdb元数据失败");
                }

                if (gdbMeta != null) {
                    gds = createDataset(gdbMeta);
                }

                if (gds == null) {
                    gds = new MdbTable(this, name, name);
                }
                loadFields(metaData, (MdbTable) gds);

                return gds;
            } finally {
                closeObject(rs);
            }
        } catch (SQLException ex) {
            throw ex;
        }
    }

    @Override
    public ICursor excuteQuerySql(String sql) {
        return new QueryCursor(this, sql);
    }

    @Override
    public IFeatureDataset openFeatureDataset(String name) {
        return null;
    }

    @Override
    public IFeatureDataset createFeatureDataset(String name, ISpatialReferenceSystem spatialReferenceSystem) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IFeatureClass openFeatureClass(String name) {
        IGeoDataset gds = openGeoDataset(name);
        if (gds instanceof IFeatureClass) {
            return (IFeatureClass) gds;
        } else {
            return null;
        }
    }

    @Override
    public IFeatureClass createFeatureClass(String name, IFields fields, FeatureType eType, String shapeFieldName, String subtypeName) {
        throw new UnsupportedOperationException();
    }


    @Override
    public ITable openTable(String name) {
        IGeoDataset gds = openGeoDataset(name);
        if (gds instanceof ITable) {
            return (ITable) gds;
        } else {
            return null;
        }
    }

    @Override
    public ITable createTable(String name, IFields fields) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ITableView openTableView(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ITableView createTableView(String name, String createViewSql) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IMosaicDataset openMosaicDataset(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IMosaicDataset createMosaicDataset(String name, IFields exFields, ISpatialReferenceSystem spatialReferenceSystem, int nBandCount, PixelDataType nPixelDataType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IGroupDataset createGroupDataset(String name, String aliasName) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IGroupDataset openGroupDataset(String table) {
        throw new UnsupportedOperationException("不支持的操作");
    }


    /**
     * Uses the filter's sub-fields unless they are null or "*", otherwise the table's field list
     * as text. Splitting and rejoining on commas keeps the list as given, so "NAME,AREA" comes
     * back as "NAME,AREA".
     */
    protected String buildSelectFields(ITable table, IQueryFilter filter) {
        String[] keyFields = null;
        if (filter != null && filter.getSubFields() != null && !filter.getSubFields().equals("*")) {
            keyFields = filter.getSubFields().split(",");
        } else {
            keyFields = table.getFields().toString().split(",");
        }
        return String.join(",", keyFields);
    }

    /**
     * A null filter, or a null or blank where clause, returns an empty string. Otherwise the
     * clause is prefixed, so "POP > 100" becomes " where POP > 100".
     */
    protected String buildWhereClause(ITable table, IQueryFilter filter) {
        if (filter == null) {
            return "";
        }

        String where = "";
        if (filter.getWhereClause() != null && filter.getWhereClause().trim().length() > 0) {
            where = filter.getWhereClause();
        }
        if (filter instanceof ISpatialFilter) {
            ISpatialFilter sf = (ISpatialFilter) filter;
            if (sf.getGeometry() != null) {
            }
        }
        if (where != null && where.trim().length() > 0) {
            where = " where " + where;
        }
        return where;
    }

    @SneakyThrows
    protected IGeometry toGeometry(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            return ShapeGeometryParser.parse(bytes);
        }
        if (value instanceof Blob) {
            Blob blb = (Blob) value;
            return ShapeGeometryParser.parse(blobToBytes(blb));
        }
        return null;
    }
}
