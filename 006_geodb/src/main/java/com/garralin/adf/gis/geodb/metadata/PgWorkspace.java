/*
 * Connects the geodatabase layer to PostgreSQL. On open it detects PostGIS and the metadata
 * tables, then serves dataset lookups and creation. Lookups first ask the metadata store held in
 * datasetCache; when that misses, or metadata is off, they read information_schema and
 * geometry_columns and build table, view or feature class objects from the rows. Creation methods
 * check names, write CREATE TABLE or CREATE VIEW text from the field list, and save the new object
 * to the metadata store inside one transaction that is rolled back and rethrown on any error.
 * Names are split by QualifiedName, which falls back to the shared static default schema, and
 * open() must run first because it sets the two flags that steer lookups.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.LicChecker;
import com.garralin.adf.gis.basic.RefObject;
import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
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
import com.garralin.adf.gis.geodb.IPgWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.ISpatialFilter;
import com.garralin.adf.gis.geodb.postgresql.PgWorkspaceFactory;
import com.garralin.adf.gis.raster.info.PixelDataType;
import com.garralin.adf.gis.raster.info.RasterInfo;
import com.garralin.atlas.web.api.v2.license.authorize.LicenseCheck;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.postgis.jdbc.PGgeometry;
import net.postgis.jdbc.geometry.binary.BinaryWriter;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Adds PostgreSQL-specific SQL on top of JdbcWorkspace, which supplies the connection, the
 * transaction calls and the query helpers used here (queryList, queryOne, queryScalar, dataExist,
 * excuteSql).
 */
public class PgWorkspace extends JdbcWorkspace implements IPgWorkspace {
    /**
     * Shared by every instance and by QualifiedName, so any name without a dot resolves to this
     * schema; the static block sets it to "public" and nothing in this class changes it
     * afterwards.
     */
    protected  static String defaultSchema;
    /**
     * Stays false until open() finds the postgis extension. It decides whether catalog scans join
     * geometry_columns and build feature classes or only plain tables.
     */
    protected boolean postgisEnabled = false;        //是否启用Postgis
    /**
     * True on construction, but open() resets it from whether gw_class_metadata exists. When it is
     * false, lookups bypass datasetCache, and the feature, mosaic and group dataset open methods
     * return null.
     */
    protected boolean metadataEnabled = true;        //是否启用元数据表
    /**
     * Metadata store bound to this workspace. open() calls its createMetaTables, and every create
     * method saves its result through it.
     */
    protected PgMetadataStore datasetCache = new PgMetadataStore(this);
    /**
     * Accepts a first character that is an ASCII letter, an underscore or a CJK ideograph in
     * U+4E00..U+9FA5, followed by any of those or digits. For example, "road_2" and "道路1" match,
     * while "2road" and "my-road" do not.
     */
    private Pattern namePattern = Pattern.compile("^[a-zA-Z_\\u4e00-\\u9fa5][a-zA-Z0-9_\\u4e00-\\u9fa5]*$");

    static {
        // The module license check runs once, when the class is initialized and before any
        // instance exists. Holding the LicenseCheck class lock keeps it from overlapping other
        // code that synchronizes on that class.
        synchronized (LicenseCheck.class) {
            LicenseCheck.checkModule(LicChecker.EnumModule.modGIS.value);
        }
        defaultSchema = "public";
    }

    public PgWorkspace(IWorkspaceFactory workspaceFactory, String url, String userName, String password, Map options) {
        super(workspaceFactory, url, userName, password, options);
    }

    @Override
    public String getDriverClassName() {
        return "org.postgresql.Driver";
    }
    @Override
    public String getJdbcUrl() {
        String connectString="jdbc:postgresql://" + url;
        if(options!=null && options.size()>0){
            connectString+="?"+getConnectOptionsStr();
        }
        return connectString;
    }


    @Override
    public String getConnectionString() {
        return String.format("postgresql://%s:%s@%s", userName, password, url);
    }

    @Override
    public boolean open() {
        // If the base open fails, both flags keep their previous values and no metadata setup
        // happens.
        boolean isSuccess=super.open();
        if(!isSuccess){
            return false;
        }
        // PostGIS counts as present only when the extension is installed in the connected
        // database.
        postgisEnabled = dataExist("select extname from pg_catalog.pg_extension where extname='postgis'");
        // Runs before the existence check below, so the flag reflects the table state after the
        // store has set up its tables.
        datasetCache.createMetaTables();
        // The check looks in schema public and lowercases only the table part.
        if(!tableExists("public.gw_class_metadata"))
        {
            metadataEnabled=false;
        }
        else{
            metadataEnabled=true;
        }
        return true;
    }

    @Override
    public IFeatureWorkspace clone() {
        // Opens a new workspace through a fresh factory with the same url, credentials and
        // options, so the copy shares none of this object's fields.
        return new PgWorkspaceFactory().openWorkspace(url,userName,password,options);
    }

    @Override
    public List<String> getDatabaseNames() {
        // Lists databases that are not templates and that accept connections, sorted by name.
        String sql="select datname from pg_database where datistemplate='f' and datallowconn='t' order by datname";
        List<Map<String, Object>> list=queryList(sql);
        return list.stream().map(m->m.get("datname").toString()).collect(Collectors.toList());
    }

    @Override
    public List<String> getSchemaNames() {
        // Skips schemas whose names start with pg, and information_schema. The CASE gives the
        // current schema key -1 so it comes first; the rest follow in oid order.
        String sql="select nspname as schema_name from pg_catalog.pg_namespace N " +
                "where nspname not like 'pg%' and nspname not like 'information_schema' order by case when nspname = current_schema then -1::bigint else N.oid::bigint end";
        List<Map<String, Object>> list=queryList(sql);
        return list.stream().map(m->m.get("schema_name").toString()).collect(Collectors.toList());
    }

    @Override
    public void synchronize(String schema) {
        MetadataSynchronizer synchronizer = new MetadataSynchronizer(this);
        synchronizer.syncSchema(schema);
    }

    /**
     * 同步单个图层
     * @param datasetName
     */
    @Override
    public void synchronizeDataset(String datasetName) {
        MetadataSynchronizer synchronizer = new MetadataSynchronizer(this);
        // Container datasets (feature, mosaic and group) are synchronized through each subset's
        // table. Any other dataset is synchronized by name directly. Only the table part is
        // lowercased, e.g. "GIS.Roads" syncs schema "GIS", table "roads".
        IGeoDataset dataset = openGeoDataset(datasetName);
        if (dataset != null) {
            if (dataset.getType() == GeoDatasetType.FeatureDataset
                    || dataset.getType() == GeoDatasetType.MosaicDataset
                    || dataset.getType() == GeoDatasetType.GroupDataset) {
                // A container whose subset list is null is skipped without error.
                if (dataset.getSubsets() != null) {
                    for (IGeoDataset subset : dataset.getSubsets()) {
                        QualifiedName qualifiedName = new QualifiedName(subset.getFullName());
                        synchronizer.syncTable(qualifiedName.schemaName, qualifiedName.tableName.toLowerCase());
                    }
                }
            } else {
                QualifiedName qualifiedName = new QualifiedName(datasetName);
                synchronizer.syncTable(qualifiedName.schemaName, qualifiedName.tableName.toLowerCase());
            }
        } else {
            // A name that cannot be opened is still passed on, leaving it to the synchronizer to
            // handle a table neither lookup returned.
            QualifiedName qualifiedName = new QualifiedName(datasetName);
            synchronizer.syncTable(qualifiedName.schemaName, qualifiedName.tableName.toLowerCase());
        }
    }

    @Override
    public void synchronize() {
        MetadataSynchronizer synchronizer = new MetadataSynchronizer(this);
        synchronizer.syncAll();
    }

    @Override
    public List<IGeoDataset> getDatasets(String schema, GeoDatasetType... eTypes) {
        // With metadata on, the store answers. Otherwise the schema's tables are scanned and
        // filtered by type. A null type array returns everything, but an empty one (a call with no
        // types) matches nothing and returns an empty list.
        if (metadataEnabled) {
            return datasetCache.listDatasetsInSchema(schema, eTypes);
        }
        List<IGeoDataset> temp = listDatasets(schema);
        if (eTypes == null)
            return temp;
        return temp.stream().filter(d -> Arrays.asList(eTypes).contains(d.getType())).collect(Collectors.toList());
    }

    //判断表是否存在，不指定默认名空间，小写名称
    protected boolean tableExists(String tableName) {
        // The schema part keeps its case while the table part is lowercased, e.g. "Gis.Roads"
        // checks schema "Gis", table "roads". A null scalar is taken to mean no matching row.
        if (connection != null) {
            QualifiedName qualifiedName = new QualifiedName(tableName);
            String sql = "select table_name from information_schema.tables where table_name=? and table_schema =?";
            Object obj = super.queryScalar(sql, qualifiedName.tableName.toLowerCase(), qualifiedName.schemaName);
            if (obj == null) {
                return false;
            } else {
                return true;
            }
        } else {
            throw new RuntimeException("连接未打开！");
        }
    }

    //判断字段是否存在，不指定默认名空间，小写名称
    protected boolean fieldExists(String tableName, String fieldName) {
        // Lowercases the table and column names but not the schema, and throws when no connection
        // is held.
        if (connection != null) {
            QualifiedName qualifiedName = new QualifiedName(tableName);
            return super.dataExist("SELECT * FROM information_schema.COLUMNS where table_schema=? and table_name=? and column_name=?",
                    qualifiedName.schemaName, qualifiedName.tableName.toLowerCase(), fieldName.toLowerCase());
        } else {
            throw new RuntimeException("连接未打开！");
        }
    }

    @Override
    public List<IGeoDataset> getDatasets() {
        if (metadataEnabled) {
            return datasetCache.listAllDatasets();
        } else {
            // Without metadata, listDatasets(null) scans every schema that survives its SQL
            // filters.
            return listDatasets(null);
        }
    }

    @Override
    public List<IGeoDataset> getDatasets(GeoDatasetType... eTypes) {
        if (metadataEnabled) {
            return datasetCache.listDatasets(eTypes);
        }
        List<IGeoDataset> temp = listDatasets(null);
        if (eTypes == null)
            return temp;
        return temp.stream().filter(d -> Arrays.asList(eTypes).contains(d.getType())).collect(Collectors.toList());
    }

    @Override
    public List<String> getDatasetNames(GeoDatasetType eType) {
        return null;
    }

    @Override
    public boolean datasetExist(String name) {
        // A miss in the metadata store is not final. The table catalog is checked too, so a plain
        // table created outside this class also counts.
        if (metadataEnabled && datasetCache.existsDataset(name)) {
            return true;
        }
        return tableExists(name);
    }

    @Override
    public IGeoDataset openGeoDataset(String name) {
        IGeoDataset dataset = null;
        if (metadataEnabled) {
            // The metadata store is tried first, then information_schema through queryDataset, so
            // unregistered tables and views are still found. queryDataset builds only tables,
            // views and feature classes, so container datasets come only from metadata.
            dataset = datasetCache.findDatasetByName(name);
        }
        if (dataset == null) {
            dataset = queryDataset(name);
        }
        return dataset;
    }

    @Override
    public ICursor excuteQuerySql(String sql) {
        return new PgCursor(this, sql);
    }

    @Override
    public IFeatureDataset openFeatureDataset(String name) {
        if (metadataEnabled) {
            // Feature datasets are reachable only through metadata, so with metadata off this
            // always returns null.
            return (IFeatureDataset) datasetCache.findDatasetByType(GeoDatasetType.FeatureDataset, name);
        }
        return null;
    }

    @Override
    public synchronized IFeatureDataset createFeatureDataset(String name, ISpatialReferenceSystem spatialReferenceSystem) {
        IFeatureDataset rsDataset = null;
        try {
            this.beginTransaction();
            QualifiedName qualifiedName = new QualifiedName(name);
            DbFeatureDataset featureDataset = new DbFeatureDataset(this, qualifiedName.tableName, qualifiedName.tableName, spatialReferenceSystem);
            featureDataset.setFullName(qualifiedName.fullName);
            datasetCache.saveDataset(featureDataset);
            rsDataset = featureDataset;
            this.commitTransaction();
            return rsDataset;
        } catch (Exception ex) {
            this.rollbackTransaction();
            throw ex;
        }
    }

    @Override
    public IFeatureClass openFeatureClass(String name) {
        IGeoDataset dataset = null;
        if (metadataEnabled) {
            dataset = datasetCache.findDatasetByType(GeoDatasetType.FeatureClass, name);
        }
        if (dataset == null) {
            dataset = queryDataset(name);
        }
        // If metadata has no feature class of this name, the catalog lookup may find a table or
        // view instead; then the instanceof test yields null.
        if (dataset instanceof IFeatureClass)
            return (IFeatureClass) dataset;
        return null;
    }

    @Override
    public IFeatureClass createFeatureClass(String name, IFields fields, FeatureType eType, String shapeFieldName, String subtypeName) {
        // A null parent means the name keeps its own schema.
        return validateAndCreateFeatureClass(name, fields, eType, shapeFieldName, subtypeName, null);
    }

    protected IFeatureClass validateAndCreateFeatureClass(String name, IFields fields, FeatureType eType, String shapeField,
                                                          String subtypeName, String parentName) {
        // With a parent, the new class goes into the parent's schema and only the table part of
        // name is kept, e.g. name "x.roads" with parent "gis.transport" becomes "gis.roads".
        if (parentName != null && parentName.length() > 0) {
            QualifiedName parentTable = new QualifiedName(parentName);
            QualifiedName qualifiedName = new QualifiedName(name);
            name = parentTable.schemaName + "." + qualifiedName.tableName;
        }
        // These checks run before the transaction starts, so their failures leave nothing to roll
        // back.
        if (datasetExist(name))
            throw new RuntimeException(name + "已存在");
        // Only the first OID-typed field becomes the key column. Any further OID field reaches
        // fieldDefinition, which has no case for OID and throws.
        IField oidFieldObj = Arrays.stream(fields.toArray()).filter(t -> t.getFieldType() == FieldType.OID).findFirst().orElse(null);
        if (oidFieldObj == null)
            throw new RuntimeException("不包含oid字段！");
        IField[] fieldArray = fields.toArray();
        // The shape field is found by name, ignoring case. If the matching field is not a
        // GeometryField, the cast throws ClassCastException.
        GeometryField shapeFieldObj = (GeometryField) Arrays.stream(fieldArray).filter(t -> t.getName().equalsIgnoreCase(shapeField)).findFirst().orElse(null);
        if (shapeFieldObj == null)
            throw new RuntimeException("不包含几何字段！");
        // The table DDL and the metadata record share one transaction. DDL is transactional in
        // PostgreSQL, so a rollback also removes the new table.
        try {
            this.beginTransaction();
            IFeatureClass rsFc = buildFeatureClass(name, fields, eType, oidFieldObj, shapeFieldObj, subtypeName, parentName);
            datasetCache.saveDataset(rsFc);
            this.commitTransaction();
            return rsFc;
        } catch (Exception ex) {
            this.rollbackTransaction();
            throw ex;
        }
    }

    protected IFeatureClass buildFeatureClass(String name, IFields fields, FeatureType featureType, IField oidFieldObj,
                                              GeometryField shapeFieldObj, String subtypeName, String parentName) {
        // The column type always starts as the generic GEOMETRY and only gains a dimension suffix,
        // so the column accepts any geometry kind whatever featureType ends up being.
        String featureTypeName = "GEOMETRY";
        // An Unknown feature type is derived from the shape field's geometry type, e.g.
        // MultiPolygon gives Polygon. Geometry types not listed leave it Unknown.
        if (featureType == FeatureType.Unknown) {
            switch (shapeFieldObj.getGeometryType()) {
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
        }
        // ZM, Z and M append their own suffix; plain XY stays "GEOMETRY".
        if (shapeFieldObj.getCoordinateType() == CoordinateType.ZM) {
            featureTypeName = featureTypeName + "ZM";
        } else if (shapeFieldObj.getCoordinateType() == CoordinateType.Z) {
            featureTypeName = featureTypeName + "Z";
        } else if (shapeFieldObj.getCoordinateType() == CoordinateType.M) {
            featureTypeName = featureTypeName + "M";
        }
        // With no spatial reference, SRID 0 is written into the column definition.
        int srid = 0;
        if (shapeFieldObj.getSpatialReferenceSystem() != null) {
            srid = shapeFieldObj.getSpatialReferenceSystem().getSrid();
        }
        QualifiedName qualifiedName = new QualifiedName(name);
        String tableName = qualifiedName.tableName;
        String fullTableName = qualifiedName.fullName;
        // Both parts must pass isValidTableName because they are spliced into the DDL unquoted,
        // which also means PostgreSQL folds them to lower case.
        if (!isValidTableName(tableName) || !isValidTableName(qualifiedName.schemaName))
            throw new IllegalArgumentException(String.format("[%s]名称只能包含大小写字母、数字、下划线、中文，且不以数字开头，长度小于63", name));

        StringBuilder sbSql = new StringBuilder();
        // Example: shape field "shape" with CoordinateType.Z and SRID 4326 gives "shape
        // geometry(GEOMETRYZ,4326),". The OID column is SERIAL PRIMARY KEY, so the database
        // assigns its values.
        sbSql.append("CREATE TABLE " + fullTableName + "(\n");
        sbSql.append(oidFieldObj.getName() + " SERIAL PRIMARY KEY,\n");
        sbSql.append(String.format("%s geometry(%s,%s),\n", shapeFieldObj.getName(), featureTypeName, srid));

        // The OID and shape columns were already written, so they are skipped here by
        // case-insensitive name. fieldDefinition also rewrites length and scale on the field
        // objects it receives.
        for (IField field : fields) {
            if (field.getName().equalsIgnoreCase(oidFieldObj.getName()))
                continue;
            if (field.getName().equalsIgnoreCase(shapeFieldObj.getName()))
                continue;
            sbSql.append(fieldDefinition(field) + ",\n");
        }
        // Every column line ends with ",\n", so deleting the character at length-2 removes the
        // last comma and keeps the newline before ")".
        sbSql.deleteCharAt(sbSql.length() - 2);
        sbSql.append(")");
        // The table is created before the object is built. DbFeatureClass then stores the same
        // fields instance, including the lengths fieldDefinition just set.
        excuteSql(sbSql.toString());
        DbFeatureClass featureClass = new DbFeatureClass(this, tableName, tableName, featureType);
        featureClass.setFullName(fullTableName);
        featureClass.setExtent((IEnvelope) null);
        featureClass.setSpatialReferenceSystem2(shapeFieldObj.getSpatialReferenceSystem());
        featureClass.setOidFieldName(oidFieldObj.getName());
        featureClass.setShapeFieldName(shapeFieldObj.getName());
        featureClass.setGeometryType(shapeFieldObj.getGeometryType());
        featureClass.setCoordinateType(shapeFieldObj.getCoordinateType());
        // The extent starts null, and the tolerance is derived from the shape field's spatial
        // reference.
        featureClass.setTolerance(PgSpatialRefMetadata.toleranceOf(shapeFieldObj.getSpatialReferenceSystem()));
        featureClass.setParentDatasetName(parentName);
        featureClass.setSubTypeFieldName(subtypeName);
        featureClass.setFields(fields);
        return featureClass;
    }

    @Override
    public ITable openTable(String name) {
        IGeoDataset dataset = null;
        if (metadataEnabled) {
            dataset = datasetCache.findDatasetByType(GeoDatasetType.Table, name);
        }
        if (dataset == null) {
            dataset = queryDataset(name);
        }
        // Whatever the catalog fallback returns is used only if it implements ITable.
        if (dataset instanceof ITable)
            return (ITable) dataset;
        return null;
    }

    @Override
    public ITable createTable(String name, IFields fields) {
        // Unlike feature classes, an OID field is optional here. Without one, the table gets no
        // SERIAL key and its OID field name is null.
        if (datasetExist(name))
            throw new RuntimeException(name + "已存在");
        ITable rsTable = null;
        try {
            this.beginTransaction();
            IField oidFieldObj = Arrays.stream(fields.toArray()).filter(t -> t.getFieldType() == FieldType.OID).findFirst().orElse(null);
            ITable table = buildTable(name, fields, oidFieldObj, null);
            datasetCache.saveDataset(table);
            rsTable = table;
            this.commitTransaction();
            return rsTable;
        } catch (Exception ex) {
            this.rollbackTransaction();
            throw ex;
        }

    }

    /**
     * Used by createTable and for the mosaic ART table. parentName does not affect the SQL; it is
     * only recorded on the returned PgTable.
     */
    protected ITable buildTable(String name, IFields fields, IField oidFieldObj, String parentName) {
        QualifiedName qualifiedName = new QualifiedName(name);
        String tableName = qualifiedName.tableName;
        String fullTableName = qualifiedName.fullName;
        if (!isValidTableName(tableName) || !isValidTableName(qualifiedName.schemaName))
            throw new IllegalArgumentException(String.format("[%s]名称只能包含大小写字母、数字、下划线、中文，且不以数字开头，长度小于63", name));
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + fullTableName + "(\n");
        // Columns follow field order after the optional key column. The final trailing comma is
        // removed the same way as in buildFeatureClass.
        if (oidFieldObj != null) {
            sb.append(oidFieldObj.getName() + " SERIAL PRIMARY KEY,\n");
        }

        for (IField field : fields) {
            if (oidFieldObj != null && field.getName().equalsIgnoreCase(oidFieldObj.getName()))
                continue;
            sb.append(fieldDefinition(field) + ",\n");
        }
        sb.deleteCharAt(sb.length() - 2);
        sb.append(")");
        excuteSql(sb.toString());
        PgTable table = new PgTable(this, tableName, tableName);
        table.setFullName(fullTableName);
        table.setOidFieldName(oidFieldObj == null ? null : oidFieldObj.getName());
        table.setFields(fields);
        table.setParentDatasetName(parentName);
        return table;
    }

    @Override
    public ITableView openTableView(String name) {
        IGeoDataset dataset = null;
        if (metadataEnabled) {
            dataset = datasetCache.findDatasetByType(GeoDatasetType.TableView, name);
        }
        if (dataset == null) {
            dataset = queryDataset(name);
        }
        if (dataset instanceof ITableView)
            return (ITableView) dataset;
        return null;
    }

    @Override
    public ITableView createTableView(String name, String createViewSql) {
        ITableView rsTable = null;
        try {
            // Name checks run before beginTransaction. The view body is appended verbatim after
            // AS: name "gis.v_roads" with "select * from gis.roads" runs "CREATE VIEW gis.v_roads
            // AS select * from gis.roads", and the same SQL is stored as the view definition.
            QualifiedName qualifiedName = new QualifiedName(name);
            String tableName = qualifiedName.tableName;
            String fullTableName = qualifiedName.fullName;
            if (!isValidTableName(tableName) || !isValidTableName(qualifiedName.schemaName))
                throw new IllegalArgumentException(String.format("[%s]名称只能包含大小写字母、数字、下划线、中文，且不以数字开头，长度小于63", name));
            if (datasetExist(name))
                throw new RuntimeException(name + "已存在");
            this.beginTransaction();
            excuteSql("CREATE VIEW " + fullTableName + " AS " + createViewSql);
            PgTableView tableView = new PgTableView(this, tableName, tableName);
            tableView.setFullName(fullTableName);
            tableView.setDefinitionSql(createViewSql);
            datasetCache.saveDataset(tableView);
            rsTable = tableView;
            this.commitTransaction();
            return rsTable;
        } catch (Exception ex) {
            this.rollbackTransaction();
            throw ex;
        }
    }

    @Override
    public IMosaicDataset openMosaicDataset(String name) {
        if (metadataEnabled) {
            // Mosaic datasets are reachable only through metadata.
            return (IMosaicDataset) datasetCache.findDatasetByType(GeoDatasetType.MosaicDataset, name);
        }
        return null;
    }

    @Override
    public IMosaicDataset createMosaicDataset(String name, IFields exFields,
                                              ISpatialReferenceSystem spatialReferenceSystem,
                                              int nBandCount,
                                              PixelDataType nPixelDataType) {
        IMosaicDataset rs;
        try {
            // For "gis.dem" the dataset is named "dem", and its backing tables are
            // gis.GWMD_dem_CAT (catalog), gis.GWMD_dem_BND (boundary) and gis.GWMD_dem_ART.
            // PostgreSQL stores these in lower case because the DDL leaves them unquoted.
            QualifiedName qualifiedName = new QualifiedName(name);
            String rsName = qualifiedName.tableName;
            String rsFullName = qualifiedName.fullName;
            // Only the base name is checked here. The suffixed names are checked again in
            // buildFeatureClass and buildTable, so a 55-byte base name passes this test, but the
            // 64-byte catalog name fails later and the transaction rolls back.
            if (!isValidTableName(rsName) || !isValidTableName(qualifiedName.schemaName)) {
                throw new IllegalArgumentException(String.format("[%s]名称只能包含大小写字母、数字、下划线、中文，且不以数字开头，长度小于63", name));
            }

            this.beginTransaction();
            // The key and Polygon shape field objects created here are reused in the boundary and
            // ART field lists.
            Field oidField = new Field("objectid", "objectid", FieldType.OID);
            GeometryField shapeField = new GeometryField("Shape", "Shape", GeometryType.Polygon, spatialReferenceSystem);
            IFields fields = new Fields();
            fields.addField(oidField);
            fields.addField(shapeField);
            fields.addField(new Field("raster", "raster", FieldType.String, 2000));
            fields.addField(new Field("name", "name", FieldType.String, 512));
            fields.addField(new Field("minps", "minps", FieldType.Double));
            fields.addField(new Field("maxps", "maxps", FieldType.Double));
            fields.addField(new Field("lowps", "lowps", FieldType.Double));
            fields.addField(new Field("highps", "highps", FieldType.Double));
            fields.addField(new Field("category", "category", FieldType.Int));
            fields.addField(new Field("tag", "tag", FieldType.String, 20));
            fields.addField(new Field("groupname", "groupname", FieldType.String, 50));
            fields.addField(new Field("productname", "productname", FieldType.String, 50));
            fields.addField(new Field("centerx", "centerx", FieldType.Double));
            fields.addField(new Field("centery", "centery", FieldType.Double));
            fields.addField(new Field("sorder", "sorder", FieldType.Int));
            fields.addField(new Field("zorder", "zorder", FieldType.Int));
            fields.addField(new Field("typeid", "typeid", FieldType.Int));
            fields.addField(new Field("itemts", "itemts", FieldType.Double));
            fields.addField(new Field("uri", "uri", FieldType.Blob));
            fields.addField(new Field("urihash", "urihash", FieldType.String, 1024));
            fields.addField(new Field("rasterdata", "rasterdata", FieldType.Blob));
            fields.addField(new Field("datasize", "datasize", FieldType.Long));
            // Extra fields are appended after the fixed catalog columns. One named like objectid
            // or Shape (ignoring case) is skipped by buildFeatureClass; any other repeated name
            // makes PostgreSQL reject the CREATE TABLE.
            if (exFields != null) {
                for (IField exField : exFields) {
                    fields.addField(exField);
                }
            }
            //catalog
            IFeatureClass catalog = buildFeatureClass(qualifiedName.schemaName + ".GWMD_" + rsName + "_CAT", fields, FeatureType.Unknown, oidField, shapeField, "", name);
            //boundary
            String boundaryFullName = qualifiedName.schemaName + ".GWMD_" + rsName + "_BND";
            IFields boundaryFields = new Fields();
            boundaryFields.addField(oidField);
            boundaryFields.addField(shapeField);
            // The boundary table holds only the key and the Polygon shape.
            IFeatureClass boundary = buildFeatureClass(boundaryFullName, boundaryFields, FeatureType.Unknown, oidField, shapeField, "", name);
            //art
            String artFullName = qualifiedName.schemaName + ".GWMD_" + rsName + "_ART";
            IFields artFields = new Fields();
            artFields.addField(oidField);
            artFields.addField(new Field("typename", "typename", FieldType.String, 50));
            artFields.addField(new Field("rastertype", "rastertype", FieldType.Blob));
            artFields.addField(new Field("description", "description", FieldType.String, 50));
            artFields.addField(new Field("firstadd", "firstadd", FieldType.DateTime));
            artFields.addField(new Field("lastadd", "lastadd", FieldType.DateTime));
            artFields.addField(new Field("lastsync", "lastsync", FieldType.DateTime));
            // The ART table has no geometry, so it is built as a plain table with the same key
            // field.
            ITable artTable = buildTable(artFullName, artFields, oidField, name);
            RasterMosaicDataset rsDataset = new RasterMosaicDataset(this, rsName, rsName);
            rsDataset.setFullName(rsFullName);
            rsDataset.setSpatialReference(spatialReferenceSystem);
            rsDataset.setCatalog(catalog);
            rsDataset.setBoundary(boundary);
            RasterInfo rasterInfo = new RasterInfo();
            rasterInfo.setBandCount(nBandCount);
            rasterInfo.setPixelDataType(nPixelDataType);
            rasterInfo.setXResolution(-1.0);
            rasterInfo.setYResolution(-1.0);
            rasterInfo.setHasInvalidValue(true);
            // One invalid value per band, each 0.0, with at least one slot: 3 bands give {0.0,
            // 0.0, 0.0}, and 0 or a negative count gives {0.0}.
            rasterInfo.setInvalidValue(new Double[nBandCount > 0 ? nBandCount : 1]);
            Arrays.fill(rasterInfo.getInvalidValue(), 0.0);
            rasterInfo.setExtent(GeometryFunc.createEnvelope(PgGeomMetadata.MAX_COORDINATE, PgGeomMetadata.MAX_COORDINATE, PgGeomMetadata.MIN_COORDINATE, PgGeomMetadata.MIN_COORDINATE));
            rasterInfo.setSpatialReferenceSystem(spatialReferenceSystem);
            rsDataset.setRasterInfo(rasterInfo);
            // Subsets are fixed in the order catalog, boundary, ART and cannot be modified
            // afterwards; synchronizeDataset walks this list.
            rsDataset.setSubsets(Collections.unmodifiableList(Arrays.asList(new IGeoDataset[]{catalog, boundary, artTable})));
            //保存元数据
            datasetCache.saveDataset(rsDataset);
            // The three tables and the metadata record commit together; any failure above rolls
            // back all of them.
            this.commitTransaction();
            rs = rsDataset;
            return rs;
        } catch (Exception ex) {
            this.rollbackTransaction();
            throw ex;
        }
    }

    @Override
    public IGroupDataset createGroupDataset(String name, String aliasName) {
        IGroupDataset rs;
        try {
            this.beginTransaction();
            QualifiedName qualifiedName = new QualifiedName(name);
            DbGroupDataset groupDataset = new DbGroupDataset(this, qualifiedName.tableName, aliasName);
            groupDataset.setFullName(qualifiedName.fullName);
            datasetCache.saveDataset(groupDataset);
            rs = groupDataset;
            this.commitTransaction();
            return rs;
        } catch (Exception ex) {
            this.rollbackTransaction();
            throw ex;
        }
    }

    @Override
    public IGroupDataset openGroupDataset(String name) {
        if (metadataEnabled) {
            return (IGroupDataset) datasetCache.findDatasetByType(GeoDatasetType.GroupDataset, name);
        }
        return null;
    }

    /**
     * The pattern is checked first, then the UTF-8 byte length, because the PostgreSQL identifier
     * limit counts bytes. Each CJK ideograph takes 3 bytes, so 21 of them (63 bytes) pass and 22
     * (66 bytes) fail, while 63 ASCII letters pass.
     */
    protected boolean isValidTableName(String tableName) {
        Matcher matcher = namePattern.matcher(tableName);
        if (!matcher.matches()) {
            return false;
        }
        if (tableName.getBytes(StandardCharsets.UTF_8).length > 63)
            return false;
        return true;
    }

    /**
     * Builds one column definition of the form "name type [NOT NULL] [DEFAULT ...]". For
     * fixed-size types it also overwrites the field's length and scale, e.g. an Int field always
     * leaves with length 32 and scale null. Types without a case here, such as OID or Shape,
     * throw.
     */
    protected String fieldDefinition(IField field) {
        String value = field.getName();
        switch (field.getFieldType()) {
            case Boolean: {
                field.setLength(1);
                field.setScale(null);
                value = value + " bool";
                if (!field.getNullable())
                    value = value + " NOT NULL";
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0) {
                    // Any default other than a case-insensitive "true" becomes 'f', e.g. "1" or
                    // "yes" give DEFAULT 'f'.
                    if (Boolean.parseBoolean(field.getDefaultValue().toString())) {
                        value = value + " DEFAULT 't'";
                    } else {
                        value = value + " DEFAULT 'f'";
                    }
                }
                break;
            }
            case Byte: {
                // Byte maps to char(n) when the length is at least 1, otherwise to bare char. Its
                // default is quoted as a text literal.
                if (field.getLength() != null && field.getLength() >= 1)
                    value = value + String.format(" char(%d)", field.getLength());
                else
                    value = value + " char";
                field.setScale(null);
                if (!field.getNullable())
                    value = value + " NOT NULL";
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0) {
                    value = value + " DEFAULT " + defaultLiteral(field.getDefaultValue());
                }
                break;
            }
            case Decimal: {
                // numeric(p,s) needs both a length of at least 1 and a non-negative scale, e.g.
                // length 10 and scale 2 give numeric(10,2). Otherwise the column is unconstrained
                // numeric.
                if (field.getLength() != null && field.getLength() >= 1 && field.getScale() != null && field.getScale() >= 0)
                    value = value + String.format(" numeric(%d,%d)", field.getLength(), field.getScale());
                else
                    value = value + " numeric";
                if (!field.getNullable())
                    value = value + " NOT NULL";
                // Numeric defaults are written unquoted and only when NumberUtils.isCreatable
                // accepts them, so "abc" is dropped silently while "1.5" gives DEFAULT 1.5.
                // Double, Short, Int, Long and Float below use the same rule.
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 && NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    value = value + " DEFAULT " + field.getDefaultValue().toString();
                }
                break;
            }
            case Double: {
                field.setLength(53);
                field.setScale(null);
                value = value + " float8";
                if (!field.getNullable())
                    value = value + " NOT NULL";
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 && NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    value = value + " DEFAULT " + field.getDefaultValue().toString();
                }
                break;
            }
            case Short: {
                field.setLength(16);
                field.setScale(null);
                value = value + " int2";
                if (!field.getNullable())
                    value = value + " NOT NULL";
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 && NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    value = value + " DEFAULT " + field.getDefaultValue().toString();
                }
                break;
            }
            case String: {
                if (field.getLength() != null && field.getLength() >= 1)
                    value = value + String.format(" varchar(%s)", field.getLength());
                else
                    value = value + " varchar";
                if (!field.getNullable())
                    value = value + " NOT NULL";
                // Unlike the other cases, an empty String default is not skipped: "" becomes
                // DEFAULT ''.
                if (field.getDefaultValue() != null) {
                    value = value + " DEFAULT " + defaultLiteral(field.getDefaultValue());
                }
                break;
            }
            case Int: {
                field.setLength(32);
                field.setScale(null);
                value = value + " int4";
                if (!field.getNullable())
                    value = value + " NOT NULL";
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 && NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    value = value + " DEFAULT " + field.getDefaultValue().toString();
                }
                break;
            }
            case Long: {
                field.setLength(64);
                field.setScale(null);
                value = value + " int8";
                if (!field.getNullable())
                    value = value + " NOT NULL";
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 && NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    value = value + " DEFAULT " + field.getDefaultValue().toString();
                }
                break;
            }
            case Float: {
                field.setLength(24);
                field.setScale(null);
                value = value + " float4";
                if (!field.getNullable())
                    value = value + " NOT NULL";
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 && NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    value = value + " DEFAULT " + field.getDefaultValue().toString();
                }
                break;
            }
            case DateTime: {
                field.setLength(6);
                field.setScale(null);
                value = value + " timestamp(6)";
                if (!field.getNullable())
                    value = value + " NOT NULL";
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0) {
                    // Only the exact text "NULL" becomes an unquoted DEFAULT NULL; anything else
                    // is quoted as a literal by defaultLiteral.
                    if (field.getDefaultValue().toString().equals("NULL")) {
                        value = value + " DEFAULT NULL";
                    } else {
                        value = value + " DEFAULT " + defaultLiteral(field.getDefaultValue());
                    }
                }
                break;
            }
            case Blob: {
                // Blob maps to bytea and never gets a default clause.
                field.setLength(0);
                field.setScale(null);
                value = value + " bytea";
                if (!field.getNullable())
                    value = value + " NOT NULL";
                break;
            }
            case Text: {
                field.setLength(0);
                field.setScale(null);
                value = value + " text";
                if (!field.getNullable())
                    value = value + " NOT NULL";
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0) {
                    value = value + " DEFAULT " + defaultLiteral(field.getDefaultValue());
                }
                break;
            }
            default: {
                throw new RuntimeException(field.getName()+"不支持的字段类型："+field.getFieldType());
            }
        }
        return value;
    }

    private String defaultLiteral(Object defaultValue) {
        // Strips one surrounding quote pair, then doubles every remaining quote: "'abc'" gives
        // 'abc' and "it's" gives 'it''s'.
        return "'" + trimQuotes(defaultValue.toString(), "'").replace("'", "''") + "'";
    }

    protected String trimQuotes(String value, String quotes) {
        // Removes at most one leading and one trailing occurrence, each independently. So "'abc"
        // gives "abc", and a lone "'" gives an empty string because the prefix removal leaves
        // nothing to end with a quote.
        String rs = value;
        if (value.startsWith(quotes))
            rs = value.substring(quotes.length());
        if (rs.endsWith(quotes))
            rs = rs.substring(0, rs.length() - quotes.length());
        return rs;
    }

    protected String selectFields(ITable table, IQueryFilter queryFilter) {
        // A null filter, blank sub-fields or "*" select the table's own field text. Splitting and
        // rejoining on commas returns that string unchanged apart from dropped trailing empty
        // parts. Any other sub-field text is used verbatim.
        if (queryFilter == null || queryFilter.getSubFields() == null
                || queryFilter.getSubFields().trim().length() == 0
                || queryFilter.getSubFields().trim().equals("*")) {
            return String.join(",", table.getFields().toString().split(","));
        } else {
            return queryFilter.getSubFields();
        }
    }

    protected String whereClause(ITable table, IQueryFilter queryFilter) {
        // Returns either an empty string or text beginning with " where ", ready to append to a
        // SELECT.
        if (queryFilter == null)
            return "";
        String rsWhere = "";
        if (queryFilter.getWhereClause() != null && queryFilter.getWhereClause().trim().length() > 0) {
            rsWhere = queryFilter.getWhereClause();
        }
        // The spatial part applies only to an ISpatialFilter with a geometry and a known column:
        // the filter's own column or, for a feature class with none given, its shape field.
        if (queryFilter instanceof ISpatialFilter) {
            ISpatialFilter spatialFilter = (ISpatialFilter) queryFilter;
            if (spatialFilter.getGeometry() != null) {
                String geomField = spatialFilter.getGeometryField();
                // Tables other than feature classes keep SRID 0 in st_geomfromtext.
                int srid = 0;
                if (table.getType() == GeoDatasetType.FeatureClass) {
                    if (geomField == null || geomField.trim().length() == 0)
                        geomField = ((IFeatureClass) table).getShapeFieldName();
                    if (((IFeatureClass) table).getSpatialReferenceSystem() != null)
                        srid = ((IFeatureClass) table).getSpatialReferenceSystem().getSrid();
                }
                if (geomField != null && geomField.trim().length() > 0) {
                    String spatialRel = "";
                    // Relations not listed throw rather than being ignored.
                    switch (spatialFilter.getSpatialRel()) {
                        case Equals:
                            spatialRel = "ST_Equals";
                            break;
                        case Intersects:
                            spatialRel = "ST_Intersects";
                            break;
                        case Contains:
                            spatialRel = "ST_Contains";
                            break;
                        case Crosses:
                            spatialRel = "ST_Crosses";
                            break;
                        case Disjoint:
                            spatialRel = "ST_Disjoint";
                            break;
                        case Overlaps:
                            spatialRel = "ST_Overlaps";
                            break;
                        case Touches:
                            spatialRel = "ST_Touches";
                            break;
                        case Within:
                            spatialRel = "ST_Within";
                            break;
                        default:
                            throw new RuntimeException("不支持的空间关系：" + spatialFilter.getSpatialRel());
                    }
                    // The geometry is written as WKT inside quotes and joined to any attribute
                    // clause with "and". Clause "type=1", Intersects, SRID 4326 and column shape
                    // give " where type=1 and ST_Intersects(st_geomfromtext('POINT (1 2)',  4326),
                    // shape)".
                    if (rsWhere != null && rsWhere.trim().length() > 0)
                        rsWhere += String.format(" and %s(st_geomfromtext('%s',  %d),  %s)", spatialRel,
                                spatialFilter.getGeometry().toWkt(), srid, geomField);
                    else
                        rsWhere = String.format("%s(st_geomfromtext('%s',  %d),  %s)", spatialRel,
                                spatialFilter.getGeometry().toWkt(), srid, geomField);
                }
            }
        }
        if (rsWhere != null && rsWhere.trim().length() > 0)
            rsWhere = " where " + rsWhere;
        return rsWhere;
    }

    protected IGeometry toGeometry(Object obj) {
        // Accepts binary handed to GeometryFunc as bytes, text, or a PostGIS PGgeometry; null or
        // any other object gives null.
        if (obj == null)
            return null;
        if (obj instanceof byte[]) {
            return GeometryFunc.createGeometry((byte[]) obj);
        } else if (obj instanceof String) {
            return GeometryFunc.createGeometry((String) obj);
        } else if (obj instanceof PGgeometry) {
            PGgeometry pGgeometry = (PGgeometry) obj;
            // The SRID is cleared on the PGgeometry itself, which changes the caller's object, so
            // BinaryWriter emits binary without an SRID before it is parsed again.
            pGgeometry.getGeometry().setSrid(0);
            BinaryWriter writer = new BinaryWriter();
            return GeometryFunc.createGeometry(writer.writeBinary(pGgeometry.getGeometry()));
        } else {
            return null;
        }
    }

    protected ICursor openCursor(ITable table) {
        return new PgCopyCursor(this, table);
    }

    @Override
    public FieldType convertFieldType(int columnType) {
        // Only a code the base mapping leaves Unknown is reconsidered: 1111 becomes Shape, and
        // anything else stays Unknown.
        FieldType rs = super.convertFieldType(columnType);
        if (rs == FieldType.Unknown) {
            if (columnType == 1111)
                rs = FieldType.Shape;
        }
        return rs;
    }

    /**
     * Builds dataset objects straight from information_schema without reading columns. It is
     * called only when metadata is off, and a null schema lists all schemas.
     */
    private List<IGeoDataset> listDatasets(String schemaName) {
        // Tables with these exact names are skipped even when they pass the SQL filters. The check
        // uses contains, so a repeated entry has no effect.
        List<String> filterTableNamesList = new ArrayList<String>() {{
            add("spatial_ref_sys");
            add("geography_columns");
            add("geometry_columns");
            add("pointcloud_columns");
            add("raster_columns");
            add("raster_overviews");
            add("dbtune");
            add("gdb_itemrelationships");
            add("gdb_itemrelationshiptypes");
            add("gdb_items");
            add("gdb_itemtypes");
            add("gdb_replicalog");
            add("gdb_tables_last_modified");
            add("spatial_ref_sys");
            add("st_geometry_columns");
            add("st_spatial_references");
        }};
        String sql = null;
        List<IGeoDataset> datasets = new ArrayList<>();
        if (postgisEnabled) {
            // With PostGIS, each table is left-joined to geometry_columns, so a table with several
            // geometry columns yields one row, and one feature class, per column.
            sql = "select table_schema,table_name,table_type,geometry_columns.* from information_schema.tables " +
                    "left join geometry_columns on table_schema=geometry_columns.f_table_schema and table_name=geometry_columns.f_table_name";
        } else {
            sql = "select table_schema,table_name,table_type from information_schema.tables";
        }
        // System schemas, and tables whose names start with the listed prefixes or contain $, are
        // excluded in SQL.
        sql += " where table_schema not like 'pg%' and table_schema not like 'information_schema' and table_name not like 'gw_%' and table_name not like 'sde_%' and table_name not like '%$%' " +
                "and table_name not like 'keyset_%' and table_name not like 'amd_%' ";
        if (schemaName != null) {
            // 转义单引号，防止SQL注入
            sql = String.format("with meta as (%s)  select * from meta where table_schema='%s'", sql, schemaName.replace("'", "''"));
        }
        sql += " ORDER BY table_name";
        List<Map<String, Object>> mapList = this.queryList(sql);
        for (Map<String, Object> kv : mapList) {
            String tableSchema = kv.get("table_schema").toString();
            String tableName = kv.get("table_name").toString();
            String tableType = kv.get("table_type").toString();
            String fullName = tableSchema + "." + tableName;
            // An error on one row is logged and that row is skipped, so one unreadable table does
            // not stop the listing.
            try {
                // Names that fail namePattern, such as "2020_roads" or ones with a hyphen, are
                // left out.
                if (filterTableNamesList.contains(tableName)
                        || !namePattern.matcher(tableName).matches())
                    continue;
                // Only VIEW and BASE TABLE rows produce datasets; other table types add nothing.
                if (tableType.equals("VIEW")) {
                    PgTableView tableView = new PgTableView(this, tableName, tableName);
                    tableView.setFullName(fullName);
                    datasets.add(tableView);
                } else if (tableType.equals("BASE TABLE")) {
                    if (postgisEnabled) {
                        Object obj = kv.get("f_geometry_column");
                        if (obj == null) {
                            PgTable pgTable = new PgTable(this, tableName, tableName);
                            pgTable.setFullName(fullName);
                            datasets.add(pgTable);
                        } else {
                            String geomCol = kv.get("f_geometry_column").toString();
                            int srid = (int) kv.get("srid");
                            RefObject<FeatureType> refType = new RefObject<>();
                            RefObject<GeometryType> refGeomType = new RefObject<>();
                            RefObject<CoordinateType> refCoordinateType = new RefObject<>();
                            parseGeometryColumn(kv, fullName, refType, refGeomType, refCoordinateType);
                            DbFeatureClass featureClass = new DbFeatureClass(this, tableName, tableName, refType.get());
                            featureClass.setFullName(fullName);
                            featureClass.setGeometryType(refGeomType.get());
                            featureClass.setCoordinateType(refCoordinateType.get());
                            featureClass.setShapeFieldName(geomCol);
                            // An SRID of 0 or less leaves the feature class without a spatial
                            // reference.
                            if (srid > 0) {
                                featureClass.setSpatialReferenceSystem2(SpatialReferenceSystemFunc.createSpatialReference(srid));
                            }
                            datasets.add(featureClass);
                        }
                    } else {
                        PgTable pgTable = new PgTable(this, tableName, tableName);
                        pgTable.setFullName(fullName);
                        datasets.add(pgTable);
                    }
                }
            } catch (Exception ex) {
                this.log.error(fullName+"读取失败",ex);
            }
        }
        return datasets;
    }

    protected IGeoDataset queryDataset(String name) {
        String schema = "";
        String tableName = name;
        Map<String, Object> kv = null;
        // Splits at the first dot. "gis.roads" must match both schema and table, while "roads"
        // matches that table name in any schema and uses whichever row queryOne returns. Matching
        // is exact-case, and the schema is then taken from the row.
        int index = name.indexOf(".");
        if (index > 0) {
            schema = name.substring(0, index);
            tableName = name.substring(index + 1);
            kv = queryOne("select table_schema,table_name,table_type from information_schema.tables where table_schema=? and table_name=?", schema, tableName);
        } else {
            kv = queryOne("select table_schema,table_name,table_type from information_schema.tables where table_name=?", tableName);
        }
        if (kv == null)
            return null;
        return buildDataset(kv.get("table_schema").toString(), tableName, kv.get("table_type").toString());
    }

    /**
     * Unlike listDatasets, this fills in the column list and OID field from queryFields for tables
     * and feature classes. It returns null for table types other than VIEW and BASE TABLE.
     */
    protected IGeoDataset buildDataset(String schema, String tableName, String tableType) {
        String fullName = schema + "." + tableName;
        if (tableType.equals("VIEW")) {
            PgTableView tableView = new PgTableView(this, tableName, tableName);
            tableView.setFullName(fullName);
            // The definition text is requested here and the returned value discarded.
            tableView.getDefinitionSql();
            return tableView;
        } else if (tableType.equals("BASE TABLE")) {
            if (postgisEnabled) {
                Map<String, Object> kv = queryOne("select * from geometry_columns where f_table_schema=? and f_table_name=?", schema, tableName);
                if (kv == null) {
                    PgTable pgTable = new PgTable(this, tableName, tableName);
                    pgTable.setFullName(fullName);
                    List<IField> fields = queryFields(schema, tableName);
                    Fields rsFields = new Fields(fields);
                    pgTable.setFields(rsFields);
                    // The OID field is the one queryFields marked from a single-column primary
                    // key; tables without one get a null OID field name.
                    IField oidField = fields.stream().filter(t -> t.getFieldType() == FieldType.OID).findFirst().orElse(null);
                    pgTable.setOidFieldName(oidField == null ? null : oidField.getName());
                    return pgTable;
                } else {
                    String geomCol = kv.get("f_geometry_column").toString();
                    int srid = (int) kv.get("srid");
                    RefObject<FeatureType> refType = new RefObject<>();
                    RefObject<GeometryType> refGeomType = new RefObject<>();
                    RefObject<CoordinateType> refCoordinateType = new RefObject<>();
                    parseGeometryColumn(kv, fullName, refType, refGeomType, refCoordinateType);
                    DbFeatureClass featureClass = new DbFeatureClass(this, tableName, tableName, refType.get());
                    featureClass.setFullName(fullName);
                    featureClass.setGeometryType(refGeomType.get());
                    featureClass.setCoordinateType(refCoordinateType.get());
                    featureClass.setShapeFieldName(geomCol);
                    if (srid > 0) {
                        featureClass.setSpatialReferenceSystem2(SpatialReferenceSystemFunc.createSpatialReference(srid));
                    }
                    List<IField> fields = queryFields(schema, tableName);
                    Fields rsFields = new Fields(fields);
                    featureClass.setFields(rsFields);
                    IField oidField = fields.stream().filter(t -> t.getFieldType() == FieldType.OID).findFirst().orElse(null);
                    featureClass.setOidFieldName(oidField == null ? null : oidField.getName());
                    return featureClass;
                }
            } else {
                PgTable pgTable = new PgTable(this, tableName, tableName);
                pgTable.setFullName(fullName);
                List<IField> fields = queryFields(schema, tableName);
                Fields rsFields = new Fields(fields);
                pgTable.setFields(rsFields);
                IField oidField = fields.stream().filter(t -> t.getFieldType() == FieldType.OID).findFirst().orElse(null);
                pgTable.setOidFieldName(oidField == null ? null : oidField.getName());
                return pgTable;
            }
        }
        return null;
    }

    protected List<IField> queryFields(String schema, String tableName) {
        PreparedStatement stat1 = null;
        ResultSet resultSet = null;
        List<IField> fields = new ArrayList<>();
        try {
            String sql = "SELECT\n" +
                            "\tcol.table_schema,\n" +
                            "\tcol.table_name,\n" +
                            "\tcol.ordinal_position,\n" +
                            "\tcol.column_name,\n" +
                            "\tcol.data_type,\n" +
                            "\tcol.udt_name,\n" +
                            "\tcol.character_maximum_length,\n" +
                            "\tcol.numeric_precision,\n" +
                            "\tcol.numeric_scale,\n" +
                            "\tcol.datetime_precision,\n" +
                            "\tcol.is_nullable,\n" +
                            "\tcol.column_default \n" +
                            "FROM\n" +
                            "\tinformation_schema.columns col\n" +
                            " WHERE\n" +
                            "\tcol.table_schema = ? and \n" +
                            "\tcol.table_name = ? \n" +
                            "ORDER BY\n" +
                            "\tcol.ordinal_position";
            stat1 = this.getConnection().prepareStatement(sql);
            stat1.setString(1, schema);
            stat1.setString(2, tableName);
            resultSet = stat1.executeQuery();
            while (resultSet.next()) {
                Field field = new Field();
                String name = resultSet.getString("column_name");
                field.setName(name);
                field.setAliasName(name);
                field.setNullable(resultSet.getBoolean("is_nullable"));
                Object defaultValue=resultSet.getObject("column_default");
                if(defaultValue!=null){
                    // Sequence defaults such as "nextval('roads_id_seq'::regclass)" are dropped,
                    // so SERIAL keys carry no default. Other defaults are cut at the last "::" and
                    // lose one quote pair, e.g. "'open'::character varying" becomes "open", while
                    // "0" stays "0".
                    if(defaultValue.toString().startsWith("nextval")){
                        defaultValue=null;
                    }
                    else{
                        int index=defaultValue.toString().lastIndexOf("::");
                        if(index>0){
                            defaultValue=trimQuotes(defaultValue.toString().substring(0,index),"'");
                        }
                    }
                }
                field.setDefaultValue(defaultValue);
                String sqlType = resultSet.getString("data_type");
                // Geometry and other extension types report USER-DEFINED, so their udt_name (such
                // as "geometry") is matched instead.
                if ("USER-DEFINED".equalsIgnoreCase(sqlType)) {
                    sqlType = resultSet.getString("udt_name");
                }
                FieldType fieldType = FieldType.Unknown;
                // Tests run in order and the first match wins. Any type name containing "date" is
                // DateTime before later tests are reached, and unmatched types are logged and stay
                // Unknown.
                if (sqlType.equals("smallint") || sqlType.equals("int2")) {
                    fieldType = FieldType.Short;
                } else if (sqlType.equals("integer") || sqlType.equals("int4")) {
                    fieldType = FieldType.Int;
                } else if (sqlType.equals("bigint") || sqlType.equals("int8")) {
                    fieldType = FieldType.Long;
                } else if (sqlType.contains("character varying") || sqlType.equals("varchar") || sqlType.equals("name")) {
                    fieldType = FieldType.String;
                } else if (sqlType.contains("date")) {
                    fieldType = FieldType.DateTime;
                } else if (sqlType.contains("time with")) {
                    fieldType = FieldType.DateTime;
                } else if (sqlType.contains("timestamp")) {
                    fieldType = FieldType.DateTime;
                } else if (sqlType.contains("bytea")) {
                    fieldType = FieldType.Blob;
                } else if (sqlType.equals("real") || sqlType.equals("float4")) {
                    fieldType = FieldType.Float;
                } else if (sqlType.contains("double") || sqlType.equals("float8")) {
                    fieldType = FieldType.Double;
                } else if (sqlType.contains("geometry")) {
                    fieldType = FieldType.Shape;
                } else if (sqlType.contains("text")) {
                    fieldType = FieldType.Text;
                } else if (sqlType.contains("boolean")) {
                    fieldType = FieldType.Boolean;
                } else if (sqlType.contains("numeric")) {
                    fieldType = FieldType.Decimal;
                } else {
                    log.error("不支持的字段类型："+sqlType);
                }
                field.setFieldType(fieldType);
                String characterLen = resultSet.getString("character_maximum_length");
                String scale = resultSet.getString("numeric_scale");
                String numericLen = resultSet.getString("numeric_precision");
                String datetimeLen = resultSet.getString("datetime_precision");
                // Length sources overwrite in turn: character length, then numeric precision, then
                // datetime precision. So numeric(10,2) ends with length 10 and scale 2,
                // timestamp(6) with length 6, and a column with none of them gets 0.
                if (characterLen != null)
                    field.setLength(Integer.valueOf(characterLen));
                if (numericLen != null)
                    field.setLength(Integer.valueOf(numericLen));
                if (datetimeLen != null)
                    field.setLength(Integer.valueOf(datetimeLen));
                if (field.getLength() == null)
                    field.setLength(0);
                field.setScale(scale == null ? null : Integer.valueOf(scale));
                fields.add(field);
            }
            //修改OId字段
            if (fields.size() > 0) {
                // Primary-key columns are read from pg_constraint joined to the table and schema,
                // with quotes in the names doubled before they are spliced in.
                List<Map<String, Object>> pkColumnList = queryList(String.format("SELECT pg_attribute.attname as column_name FROM pg_constraint\n" +
                        "INNER JOIN pg_class ON pg_constraint.conrelid = pg_class.oid\n" +
                        "INNER JOIN pg_namespace ON pg_namespace.oid = pg_class.relnamespace\n" +
                        "INNER JOIN pg_attribute ON pg_attribute.attrelid = pg_class.oid AND pg_attribute.attnum = any(pg_constraint.conkey)\n" +
                        "WHERE pg_namespace.nspname='%s' and pg_class.relname = '%s' AND pg_constraint.contype = 'p'",
                        schema.replace("'", "''"), tableName.toLowerCase().replace("'", "''")));
                // Only a single-column key becomes OID; a two-column key leaves every field with
                // its SQL-derived type.
                if (pkColumnList != null && pkColumnList.size() == 1) {
                    String pkColumn = pkColumnList.get(0).get("column_name").toString();
                    fields.forEach(t -> {
                        if (t.getName().equals(pkColumn)) {
                            t.setFieldType(FieldType.OID);
                        }
                    });
                }
            }
        } catch (SQLException ex) {
            // SQL errors are rethrown unchecked, and the finally block closes the result set and
            // statement either way.
            throw new RuntimeException("查询字段信息失败", ex);
        } finally {
            closeObject(resultSet);
            closeObject(stat1);
        }
        return fields;
    }

    /**
     * Turns a geometry_columns row into geometry, feature and coordinate types through the three
     * RefObject outputs, which start as Unknown, Unknown and XY.
     */
    private void parseGeometryColumn(Map<String, Object> kv,
                                     String fullTableName,
                                     RefObject<FeatureType> refType,
                                     RefObject<GeometryType> refGeomType,
                                     RefObject<CoordinateType> refCoordinateType) {
        String column = kv.get("f_geometry_column").toString();
        String geometryType = kv.get("type").toString();
        String coordDimension = kv.get("coord_dimension").toString();
        int srid = (int) kv.get("srid");
        refGeomType.set(GeometryType.Unknown);
        refCoordinateType.set(CoordinateType.XY);
        refType.set(FeatureType.Unknown);
        // A generic GEOMETRY column is resolved by sampling one row's geometrytype(). An empty
        // table keeps "GEOMETRY", which matches none of the tests below.
        if ("GEOMETRY".equalsIgnoreCase(geometryType)) {
            Object typeObj = queryScalar(String.format("select geometrytype(%s) from %s limit 1", column, fullTableName));
            if (typeObj != null) {
                geometryType = typeObj.toString().toUpperCase();
            }
        }
        if (geometryType != null) {
            // Order matters: MULTIPOINT is tested before POINT and MULTILINESTRING before
            // LINESTRING, because the plainer name is contained in the multi one. MULTILINESTRING
            // maps to Polyline.
            if (geometryType.startsWith("MULTIPOINT")) {
                refGeomType.set(GeometryType.MultiPoint);
                refType.set(FeatureType.Point);
            } else if (geometryType.startsWith("POINT")) {
                refGeomType.set(GeometryType.Point);
                refType.set(FeatureType.Point);
            } else if (geometryType.contains("MULTILINESTRING")) {
                refGeomType.set(GeometryType.Polyline);
                refType.set(FeatureType.Polyline);
            } else if (geometryType.contains("LINESTRING")) {
                refGeomType.set(GeometryType.LineString);
                refType.set(FeatureType.Polyline);
            } else if (geometryType.contains("LINEARRING")) {
                refGeomType.set(GeometryType.LinearRing);
                refType.set(FeatureType.Polyline);
            } else if (geometryType.contains("MULTIPOLYGON")) {
                refGeomType.set(GeometryType.MultiPolygon);
                refType.set(FeatureType.Polygon);
            } else if (geometryType.contains("POLYGON")) {
                refGeomType.set(GeometryType.Polygon);
                refType.set(FeatureType.Polygon);
            }
            // Coordinates follow coord_dimension: 3 with a type ending in M (e.g. "POINTM") gives
            // M, any other 3 gives Z, 4 gives ZM, and 2 stays XY.
            if (coordDimension.equals("3") && geometryType.endsWith("M")) {
                refCoordinateType.set(CoordinateType.M);
            } else if (coordDimension.equals("3")) {
                refCoordinateType.set(CoordinateType.Z);
            } else if (coordDimension.equals("4")) {
                refCoordinateType.set(CoordinateType.ZM);
            }
        }
    }

    /**
     * Splits a name at its first dot into schema and table without changing case, using the static
     * defaultSchema when the dot is missing or first. "roads" gives public, roads, public.roads;
     * "gis.a.b" gives schema "gis", table "a.b"; ".roads" gives schema public, table ".roads".
     */
    static class QualifiedName {
        public String tableName;
        public String schemaName;
        public String fullName;

        public QualifiedName(String name) {
            int index = name.indexOf(".");
            if (index > 0) {
                schemaName = name.substring(0, index);
                tableName = name.substring(index + 1);
            } else {
                schemaName = defaultSchema;
                tableName = name;
            }
            fullName = schemaName + "." + tableName;
        }
    }
}
