/*
 * Exposes a Microsoft Access database file, read through the Jackcess library, as a feature
 * workspace. open() loads the file named by the connection URL into the shared database field,
 * which the dataset, metadata and table-creation methods all read, so a workspace must be opened
 * before use and close() clears it again. Listing and opening skip geodatabase system tables, and
 * a table becomes a feature class only when a GDB_GeomColumns row names it; otherwise it is a
 * plain table. Column types are mapped to workspace field types when tables are loaded and mapped
 * back when createTable builds one. Transactions do nothing and the SQL, view, mosaic, feature
 * dataset and group operations throw UnsupportedOperationException.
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
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.mdb.MDBJackessWorkspaceFactory;
import com.garralin.adf.gis.raster.info.PixelDataType;
import com.garralin.atlas.web.api.v2.license.authorize.LicenseCheck;
import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one Jackcess Database at a time, and the AccessTable and AccessFeatureClass objects it
 * hands out keep a reference back to this workspace.
 */
public class JackessWorkspace implements IFeatureWorkspace {
    protected final Logger log = LoggerFactory.getLogger(getClass());

    private IWorkspaceFactory workspaceFactory;
    private String connectionUrl;
    protected String userName;
    protected String password;
    /**
     * Null until open() succeeds and set back to null by close(); getOpened() reports exactly this
     * state.
     */
    public Database database;


    //许可校验
    static {
        // Runs once, when the class is first loaded, before any instance exists; the check is made
        // while holding the LicenseCheck class lock.
        synchronized (LicenseCheck.class) {
            LicenseCheck.checkModule(LicChecker.EnumModule.modGIS.value);
        }
    }


    /**
     * Only stores the arguments; the options map is ignored and no file is touched until open() is
     * called.
     */
    public JackessWorkspace(IWorkspaceFactory workspaceFactory, String url, String userName, String password, Map options) {
        this.workspaceFactory = workspaceFactory;
        this.connectionUrl = url;
        this.userName = userName;
        this.password = password;
    }


    @Override
    public String getConnectionString() {
        return connectionUrl;
    }


    @Override
    public IWorkspaceFactory getWorkspaceFactory() {
        return workspaceFactory;
    }


    @Override
    public boolean getOpened() {
        if (database == null) {
            return false;
        }
        return true;
    }

    @SneakyThrows
    @Override
    public boolean open() {
        try {
            DatabaseBuilder builder = new DatabaseBuilder(new File(connectionUrl));
            builder.setAutoSync(false);
            // setAutoSync(false) means writes are not forced to disk after every change, so the
            // file is only fully up to date once the database is closed.
            database = builder.open();
            return database != null;
        } catch (IOException e) {
            // The IOException is rethrown unchanged; @SneakyThrows lets it leave a method whose
            // interface signature declares no checked exception.
            throw e;
        }
    }

    @Override
    public void close() {
        // Errors while closing are only logged, and the finally block still clears the field so
        // the workspace reads as closed even when the close itself failed.
        try {
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            database = null;
        }
    }

    @Override
    public IFeatureWorkspace clone() {
        // Builds a fresh factory and reopens the same path with the same credentials, so the copy
        // gets its own Database object instead of sharing this one.
        MDBJackessWorkspaceFactory factory = new MDBJackessWorkspaceFactory();
        return factory.openWorkspace(connectionUrl, userName, password, null);
    }

    /**
     * Both synchronize methods are empty because there is no cached state here to refresh.
     */
    @Override
    public void synchronize() {
    }

    @Override
    public void synchronizeDataset(String datasetName) {
    }

    @SneakyThrows
    @Override
    public List<IGeoDataset> getDatasets() {
        try {
            // Needs an opened workspace, since database is null before open() and after close().
            Set<String> tableSet = database.getTableNames();
            List<IGeoDataset> datasetList = new ArrayList<IGeoDataset>();

            List<String> fcTableList = new ArrayList<String>();
            boolean bHasGeo = false;
            for (String tableName : tableSet) {
                // System-table names are matched case-insensitively and never listed; seeing any
                // one of them marks the file as a geodatabase. Example: tables GDB_GeomColumns,
                // Roads and Roads_Shape_Index list only Roads, and metadata is read.
                if (tableName.toUpperCase().startsWith("GDB_")
                        || tableName.toUpperCase().endsWith("_SHAPE_INDEX")
                        || tableName.equalsIgnoreCase("SelectedObjects")
                        || tableName.equalsIgnoreCase("Selections")) {
                    bHasGeo = true;
                } else {
                    fcTableList.add(tableName);
                }
            }

            //存在系统表时才读取gdb元数据
            List<Map<String, Object>> gdbMetaList = null;
            if (bHasGeo) {
                // readGdbMetadata returns null on any failure, which leaves every table to be
                // listed as a plain AccessTable.
                gdbMetaList = readGdbMetadata();
            }

            for (String tableName : fcTableList) {
                IGeoDataset dataset = null;
                try {
                    if (gdbMetaList != null) {
                        for (Map<String, Object> gdbMeta : gdbMetaList) {
                            // Linear scan of the metadata rows for each table; the first row whose
                            // TableName matches case-insensitively decides the dataset.
                            if (tableName.equalsIgnoreCase(gdbMeta.get("TableName").toString())) {
                                dataset = createGeoDataset(tableName, gdbMeta);
                                break;
                            }
                        }
                    }

                    // Reached when no metadata row matches; createGeoDataset itself may also
                    // return a plain AccessTable when the row has no shape field.
                    if (dataset == null) {
                        AccessTable accessTable = new AccessTable(this, tableName, tableName);
                        accessTable.table = database.getTable(tableName);
                        dataset = accessTable;
                    }
                    // Any failure while building a dataset or loading its fields is logged and
                    // only that table is left out, so one bad table does not abort the whole
                    // listing.
                    loadFields((AccessTable) dataset);
                } catch (Exception exx) {
                    log.error(tableName + "打开失败", exx);
                    dataset = null;
                }

                if (dataset != null) {
                    datasetList.add(dataset);
                }
            }
            return datasetList;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * The dataset name and alias are both the stored table name; the decision rests only on
     * whether the metadata row has a FieldName value.
     */
    private IGeoDataset createGeoDataset(String tableName, Map<String, Object> gdbMeta) throws IOException {
        Table table = database.getTable(tableName);
        String name = tableName;
        String aliasName = name;

        String shapeField = (String) gdbMeta.get("FieldName");
        if (shapeField == null) {
            AccessTable accessTable = new AccessTable(this, name, aliasName);
            accessTable.table = table;
            return accessTable;
        } else {
            //读取
            Integer shapeType = (Integer) gdbMeta.get("ShapeType");
            Boolean hasZ = (Boolean) gdbMeta.get("HasZ");
            Boolean hasM = (Boolean) gdbMeta.get("HasM");
            Double xMin = (Double) gdbMeta.get("ExtentLeft");
            Double yMin = (Double) gdbMeta.get("ExtentBottom");
            Double xMax = (Double) gdbMeta.get("ExtentRight");
            Double yMax = (Double) gdbMeta.get("ExtentTop");
            Integer sRSID = (Integer) gdbMeta.get("SRID");
            String srsText = (String) gdbMeta.get("SRTEXT");

            //判断
            CoordinateType coordinateType = CoordinateType.XY;
            GeometryType geometryType = GeometryType.Unknown;
            FeatureType featureType = FeatureType.Unknown;
            // shapeType is unboxed here, so the row must carry a value. 1 gives a point class, 2 a
            // point class with multipoint geometry, 3 a polyline and 4 a polygon; any other value
            // keeps both types Unknown.
            if (shapeType == 1) {
                featureType = FeatureType.Point;
                geometryType = GeometryType.Point;
            } else if (shapeType == 2) {
                featureType = FeatureType.Point;
                geometryType = GeometryType.MultiPoint;
            } else if (shapeType == 3) {
                featureType = FeatureType.Polyline;
                geometryType = GeometryType.Polyline;
            } else if (shapeType == 4) {
                featureType = FeatureType.Polygon;
                geometryType = GeometryType.Polygon;
            }

            // HasZ and HasM are unboxed and must both be present; neither flag set leaves the
            // default XY, e.g. HasZ true and HasM false gives Z.
            if (hasZ && !hasM) {
                coordinateType = CoordinateType.Z;
            } else if (!hasZ && hasM) {
                coordinateType = CoordinateType.M;
            } else if (hasZ && hasM) {
                coordinateType = CoordinateType.ZM;
            }

            AccessFeatureClass accessFC = new AccessFeatureClass(this, name, aliasName, featureType);
            accessFC.table = table;
            accessFC.setGeometryType(geometryType);
            accessFC.setCoordinateType(coordinateType);
            accessFC.setShapeFieldName(shapeField);
            // A spatial reference is built from the joined SRTEXT only when the SRID is positive,
            // so SRID 0 leaves the class without one.
            if (sRSID > 0) {
                accessFC.setSpatialReferenceSystem(SpatialReferenceSystemFunc.createSpatialReference(srsText));
            }
            // Only xMin is tested, so a row with ExtentLeft set is expected to have the other
            // three extent values as well.
            if (xMin != null) {
                accessFC.setExtent(GeometryFunc.createEnvelope(xMin, yMin, xMax, yMax));
            }
            return accessFC;
        }
    }

    @SneakyThrows
    private void loadFields(AccessTable accessTable) {
        try {
            List<IField> fieldList = new ArrayList<IField>();
            List<? extends Column> columns = accessTable.table.getColumns();
            for (Column column : columns) {
                String name = column.getName();
                // Jackcess reports the column length in bytes, which is halved below when it is
                // stored on the field.
                short length = column.getLength();
                column.getSQLType();
                boolean isAutoNumber = column.isAutoNumber();
                FieldType fieldType = FieldType.Unknown;
                // Every loaded field is reported as nullable with no default value; neither is
                // read from the column.
                boolean isNullable = true;
                Object defaultValue = null;
                // Several Access types share a target: MONEY and NUMERIC become Decimal, BINARY
                // and OLE become Blob, GUID becomes String, and BIG_INT becomes Long. Unlisted
                // types are logged and keep FieldType.Unknown.
                switch (column.getType()) {
                    case BOOLEAN:
                        fieldType = FieldType.Boolean;
                        break;
                    case BYTE:
                        fieldType = FieldType.Byte;
                        break;
                    case INT:
                        fieldType = FieldType.Int;
                        break;
                    case LONG:
                        fieldType = FieldType.Long;
                        break;
                    case MONEY:
                        fieldType = FieldType.Decimal;
                        break;
                    case FLOAT:
                        fieldType = FieldType.Float;
                        break;
                    case DOUBLE:
                        fieldType = FieldType.Double;
                        break;
                    case SHORT_DATE_TIME:
                        fieldType = FieldType.DateTime;
                        break;
                    case BINARY:
                        fieldType = FieldType.Blob;
                        break;
                    case TEXT:
                        fieldType = FieldType.String;
                        break;
                    case OLE:
                        fieldType = FieldType.Blob;
                        break;
                    case MEMO:
                        fieldType = FieldType.Text;
                        break;
                    case GUID:
                        fieldType = FieldType.String;
                        break;
                    case NUMERIC:
                        fieldType = FieldType.Decimal;
                        break;
                    case BIG_INT:
                        fieldType = FieldType.Long;
                        break;
                    default:
                        log.info(name + "不支持的字段类型：" + column.getType());
                }

                Field field;

                if (accessTable instanceof IFeatureClass) {
                    IFeatureClass fc = (IFeatureClass) accessTable;
                    // The shape column is found by a case-insensitive name match, and its
                    // geometry, coordinate type and spatial reference come from the feature class
                    // rather than from the column's Access type.
                    if (name.equalsIgnoreCase(fc.getShapeFieldName())) {
                        GeometryField geoField = new GeometryField();
                        geoField.setFieldType(FieldType.Shape);
                        geoField.setGeometryType(fc.getGeometryType());
                        geoField.setCoordinateType(fc.getCoordinateType());
                        geoField.setSpatialReferenceSystem(fc.getSpatialReferenceSystem());
                        field = geoField;
                    } else {
                        field = new Field();
                        field.setFieldType(fieldType);
                    }
                } else {
                    field = new Field();
                    field.setFieldType(fieldType);
                }

                field.setName(name);
                field.setAliasName(name);
                field.setNullable(isNullable);
                field.setDefaultValue(defaultValue);
                // Example: a TEXT column of 510 bytes becomes a field of length 255.
                field.setLength(length / 2);  //长度按每个字符两个字节换算为字符数
                // The autonumber flag overrides the mapped type; if several columns are
                // autonumbered, the last one processed becomes the table's OID field.
                if (isAutoNumber) {
                    //如果是自增的，则认为是oid字段
                    field.setFieldType(FieldType.OID);
                    accessTable.setOidFieldName(name);
                }
                if (field.getFieldType() == FieldType.String && field.getLength() > 65536) {
                    //如果超出字段最大长度，作为Text字段处理
                    field.setFieldType(FieldType.Text);
                    field.setLength(0);
                }
                fieldList.add(field);
            }
            accessTable.fields = new Fields(fieldList);
        } catch (SQLException e) {
            throw e;
        }
    }

    @Override
    public List<IGeoDataset> getDatasets(GeoDatasetType... eTypes) {
        List<IGeoDataset> tmpList = getDatasets();
        if (eTypes == null) {
            return tmpList;
        }
        List<GeoDatasetType> datasetTypes = Arrays.asList(eTypes);
        return tmpList.stream().filter(p -> datasetTypes.contains(p.getType())).collect(Collectors.toList());
    }


    @Override
    public List<String> getDatasetNames(GeoDatasetType eType) {
        // Lists full datasets of the one type and keeps only their names, so every matching table
        // is opened and its fields loaded.
        List<IGeoDataset> list = getDatasets(eType);
        List<String> rList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            IGeoDataset dataset = list.get(i);
            rList.add(dataset.getName());
        }
        return rList;
    }


    @SneakyThrows
    @Override
    public boolean datasetExist(String name) {
        try {
            // Applies the same system-table filter as getDatasets, so a system table's name
            // reports false even though the table exists.
            for (String tableName : database.getTableNames()) {
                if (tableName.toUpperCase().startsWith("GDB_") || tableName.toUpperCase().endsWith("_SHAPE_INDEX") || tableName.equalsIgnoreCase("SelectedObjects") || tableName.equalsIgnoreCase("Selections")) {
                    continue;
                }
                if (tableName.equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw e;
        }
    }

    @SneakyThrows
    @Override
    public IGeoDataset openGeoDataset(String name) {
        try {
            String tableName = null;
            // Resolves the stored table name case-insensitively, so opening "roads" finds a table
            // stored as "Roads"; a missing table returns null.
            for (String tn : database.getTableNames()) {
                if (tn.equalsIgnoreCase(name)) {
                    tableName = tn;
                    break;
                }
            }
            if (tableName == null) {
                return null;
            }

            IGeoDataset dataset = null;
            Map<String, Object> gdbMeta = null;
            try {
                // Metadata is always tried here, even if the file has no system tables; a failed
                // read or a row without TableName only logs a warning and the table opens as a
                // plain table.
                List<Map<String, Object>> gdbMetaList = readGdbMetadata();
                if (gdbMetaList != null) {
                    for (Map<String, Object> gdbMeta2 : gdbMetaList) {
                        if (gdbMeta2.get("TableName").toString().equalsIgnoreCase(name)) {
                            gdbMeta = gdbMeta2;
                            break;
                        }
                    }
                }
            } catch (Exception exx) {
                log.warn(connectionUrl + "读取gdb元数据失败");
            }

            if (gdbMeta != null) {
                dataset = createGeoDataset(tableName, gdbMeta);
            }

            if (dataset == null) {
                // The dataset keeps the name as the caller passed it, while the Jackcess table is
                // looked up under its stored spelling.
                AccessTable accessTable = new AccessTable(this, name, name);
                accessTable.table = database.getTable(tableName);
                dataset = accessTable;
            }
            // Unlike getDatasets, a failure while loading fields here is not caught and reaches
            // the caller.
            loadFields((AccessTable) dataset);
            return dataset;
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public boolean getInTransaction() {
        return false;
    }

    @Override
    public void beginTransaction() {

    }

    @Override
    public void commitTransaction() {

    }

    @Override
    public void rollbackTransaction() {

    }


    @Override
    public int excuteSql(String sql) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int excuteSql(String sql, Object... args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICursor excuteQuerySql(String sql) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object queryScalar(String sql, Object... args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, Object> queryOne(String sql, Object... args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Map<String, Object>> queryList(String sql, Object... args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean dataExist(String sql, Object... args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IFeatureDataset openFeatureDataset(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IFeatureDataset createFeatureDataset(String name, ISpatialReferenceSystem spatialReferenceSystem) {
        throw new UnsupportedOperationException();
    }


    @Override
    public IFeatureClass openFeatureClass(String name) {
        // Returns null both when the name matches no table and when the table opens as something
        // other than a feature class.
        IGeoDataset dataset = openGeoDataset(name);
        if (dataset instanceof IFeatureClass) {
            return (IFeatureClass) dataset;
        } else {
            return null;
        }
    }

    @Override
    public IFeatureClass createFeatureClass(String name, IFields fields, FeatureType eType, String shapeFieldName,
                                            String subtypeName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ITable openTable(String name) {
        // Returns null when the table is missing or the opened dataset is not an ITable.
        IGeoDataset dataset = openGeoDataset(name);
        if (dataset instanceof ITable) {
            return (ITable) dataset;
        } else {
            return null;
        }
    }

    @SneakyThrows
    @Override
    public ITable createTable(String name, IFields fields) {
        try {
            // Each field becomes a Jackcess column through toColumnBuilder, and toTable writes the
            // new table into the opened database.
            TableBuilder tableBuilder = new TableBuilder(name);
            for (IField field : fields) {
                ColumnBuilder columnBuilder = toColumnBuilder(field);
                tableBuilder.addColumn(columnBuilder);
            }
            Table table = tableBuilder.toTable(database);

            AccessTable accessTable = new AccessTable(this, name, name);
            accessTable.table = table;
            // The caller's field list is kept as given instead of being reloaded from the new
            // columns, so no OID field name is recorded on the returned table.
            accessTable.fields = fields;
            return accessTable;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Maps a workspace field back to a Jackcess column, the reverse of the mapping in loadFields.
     */
    private ColumnBuilder toColumnBuilder(IField field) {
        // Unmatched field types fall through to TEXT after being logged. Short becomes INT, Int
        // becomes LONG, and Shape and Blob both become BINARY.
        DataType dataType = DataType.TEXT;
        Integer length = null;
        switch (field.getFieldType()) {
            case Boolean:
                dataType = DataType.BOOLEAN;
                break;
            case Byte:
                dataType = DataType.BYTE;
                break;
            case Short:
                dataType = DataType.INT;
                break;
            case Int:
                dataType = DataType.LONG;
                break;
            case Long:
                dataType = DataType.LONG;
                break;
            case Float:
                dataType = DataType.FLOAT;
                break;
            case Double:
                dataType = DataType.DOUBLE;
                break;
            case DateTime:
                dataType = DataType.SHORT_DATE_TIME;
                break;
            case Blob:
                dataType = DataType.BINARY;
                break;
            case String:
                dataType = DataType.TEXT;
                length = field.getLength();
                break;
            case Text:
                dataType = DataType.MEMO;
                break;
            case Decimal:
                dataType = DataType.NUMERIC;
                break;
            case Shape:
                dataType = DataType.BINARY;
                break;
            case OID:
                dataType = DataType.LONG;
                break;
            default:
                log.info(field.getName() + "不支持的字段类型：" + field.getFieldType());
        }

        ColumnBuilder columnBuilder = new ColumnBuilder(field.getName(), dataType);
        // An OID field becomes an autonumbered LONG column, which loadFields will later read back
        // as the OID field.
        if (field.getFieldType() == FieldType.OID) {
            columnBuilder.setAutoNumber(true);
        }
        if (length != null) {
            // Character length is doubled to bytes, the inverse of loadFields: a String field of
            // length 100 gives a 200-byte TEXT column, which reloads as length 100.
            columnBuilder.setLength(length * 2);
        }
        return columnBuilder;
    }

    @Override
    public ITableView openTableView(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ITableView createTableView(String name, String createViewSql) {
        //不支持创建
        throw new UnsupportedOperationException();
    }

    @Override
    public IMosaicDataset openMosaicDataset(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IMosaicDataset createMosaicDataset(String name, IFields exFields,
                                              ISpatialReferenceSystem spatialReferenceSystem, int nBandCount, PixelDataType nPixelDataType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IGroupDataset createGroupDataset(String name, String aliasName) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IGroupDataset openGroupDataset(String name) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    protected IGeometry toGeometry(Object dbValue) {
        // Only byte arrays are treated as shape data; null or any other stored value gives a null
        // geometry.
        if (dbValue == null || !(dbValue instanceof byte[])) {
            return null;
        }
        return ShapeGeometryParser.parse((byte[]) dbValue);
    }

    /**
     * Reads GDB_SpatialRefs into an SRID-to-text map, then copies each GDB_GeomColumns row into a
     * map keyed by column name and adds SRTEXT where the SRID is known. Any failure is logged and
     * null returned, which callers treat as having no metadata.
     */
    private List<Map<String, Object>> readGdbMetadata() {
        try {
            List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
            Table spatialRefsTable = database.getTable("GDB_SpatialRefs");
            Map<Integer, String> srsTextMap = new HashMap<>();
            for (Row row : spatialRefsTable) {
                // If two rows share an SRID, the later row's text replaces the earlier one.
                srsTextMap.put(row.getInt("SRID"), row.getString("SRTEXT"));
            }

            Table gdbMetaTable = database.getTable("GDB_GeomColumns");
            for (Row row : gdbMetaTable) {
                Map<String, Object> values = new HashMap<>();
                List<? extends Column> columns = gdbMetaTable.getColumns();
                for (Column column : columns) {
                    values.put(column.getName(), row.get(column.getName()));
                }
                Integer sRSID = row.getInt("SRID");
                // A row whose SRID has no entry in GDB_SpatialRefs gets no SRTEXT key, so
                // createGeoDataset reads null for it.
                if (srsTextMap.containsKey(sRSID)) {
                    values.put("SRTEXT", srsTextMap.get(sRSID));
                }
                result.add(values);
            }
            return result;
        } catch (Exception exx) {
            log.error(connectionUrl + "读取gdb元数据失败", exx);
            return null;
        }
    }
}
