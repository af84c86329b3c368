/*
 * Exposes an Oracle schema, including the sde geodatabase catalog tables it can see, as a
 * workspace of feature datasets, feature classes and plain tables for reading. Listing datasets
 * takes two passes. First, rows of the sde item catalog supply feature datasets, alias names,
 * extents and geometry subtypes. Then user_tables, joined with primary keys and
 * mdsys.user_sdo_geom_metadata, decides which tables are spatial, and the results are nested under
 * their parent dataset and sorted by type. Field lists come from user_tab_columns with aliases
 * taken from the definition XML, and queries are plain SQL text using SDO_RELATE for spatial
 * filters, with geometries decoded from WKB bytes, blobs or Oracle STRUCT values. Every create
 * operation throws UnsupportedOperationException.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.LicChecker;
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
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.ISpatialFilter;
import com.garralin.adf.gis.geodb.oracle.OracleWorkspaceFactory;
import com.garralin.adf.gis.raster.info.PixelDataType;
import com.garralin.atlas.web.api.v2.license.authorize.LicenseCheck;

import java.io.BufferedReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import oracle.jdbc.internal.OracleStruct;
import oracle.spatial.util.WKB;
import oracle.sql.STRUCT;

public class SdeOracleWorkspace extends JdbcWorkspace {
    /**
     * Catalog query over sde.GDB_ITEMS for items whose NAME starts with the connecting user's name
     * and a dot. It ends without ORDER BY, so callers append "order by PATH" or extra " and ..."
     * predicates directly after the trailing space.
     */
    private final String sdeItemsSql;
    /**
     * Spatial metadata of the user's tables, with F_OID holding the primary key columns joined by
     * commas in constraint column order, for example "ID" or "ID,PART" for a two-column key.
     * Callers append their own where clause.
     */
    private final String geoMetadataSql;
    /**
     * One row per user table with its key list and, through a left join, its spatial metadata. A
     * non-null GEO_TABLE_NAME is what marks a table as spatial for loadDatasets and
     * loadGeoDataset. The filter drops names containing $, the KEYSET_ and AMD_ patterns, and
     * tables whose key includes SDE_STATE_ID.
     */
    private final String userTablesSql;

    /**
     * Runs once, when the class is first loaded, so the GIS module licence is checked before any
     * workspace can be built. The lock on LicenseCheck.class serialises this with other code that
     * locks the same class.
     */
    static
    {
        //首次load该类时初始化授权检测信息
        synchronized (LicenseCheck.class) {
            LicenseCheck.checkModule(LicChecker.EnumModule.modGIS.value);
        }
    }

    public SdeOracleWorkspace(IWorkspaceFactory workspaceFactory, String url, String userName, String password, Map options) {
        super(workspaceFactory, url, userName, password, options);

        this.workspaceFactory = workspaceFactory;

        sdeItemsSql = "SELECT typ.NAME as type,ii.NAME,ii.PATH,tt.CONFIG_KEYWORD,tt.ROWID_COLUMN as F_OID,ii.DATASETSUBTYPE2 as GEOMETRYTYPE,ii.SHAPE.minx as MINX,ii.SHAPE.miny as MINY,ii.SHAPE.maxx as MAXX,ii.SHAPE.maxy as MAXY,dd.XML_DOC_VAL\n" +
                "FROM sde.GDB_ITEMS ii\n" +
                "join sde.gdb_itemtypes typ on typ.uuid=ii.type\n" +
                "join sde.SDE_XML_DOC1 dd on ii.definition=dd.sde_xml_id\n" +
                "left join sde.TABLE_REGISTRY tt on tt.OWNER||'.'||tt.TABLE_NAME=ii.PHYSICALNAME\n" +
                "where upper(ii.NAME) like '" + userName.toUpperCase().replace("'", "''") + ".%'\n" +
                "and upper(ii.physicalname) NOT LIKE '%%_CSL' AND upper(ii.physicalname) NOT LIKE '%%_BND' ";
        geoMetadataSql = "select meta.*,tt.F_OID from mdsys.user_sdo_geom_metadata meta left join " +
                "(select col.TABLE_NAME,(listagg(col.COLUMN_NAME,',') within group (order by rownum)) as F_OID from user_constraints con,user_cons_columns col " +
                "where con.constraint_name=col.constraint_name and con.constraint_type='P' group by col.table_name) " +
                "tt on meta.TABLE_NAME=tt.table_name ";
        userTablesSql = "select user_tables.TABLE_NAME,tt.F_OID,geo_meta.TABLE_NAME as geo_table_name,geo_meta.COLUMN_NAME,geo_meta.SRID,geo_meta.DIMINFO from user_tables\n" +
                "    left join\n" +
                "        (select col.TABLE_NAME,(listagg(col.COLUMN_NAME,',') within group (order by rownum)) as F_OID from user_constraints con,user_cons_columns col\n" +
                "        where con.constraint_name=col.constraint_name and con.constraint_type='P' group by col.table_name) tt\n" +
                "        on user_tables.TABLE_NAME=tt.table_name\n" +
                "    left join mdsys.user_sdo_geom_metadata geo_meta on geo_meta.TABLE_NAME=user_tables.TABLE_NAME\n" +
                "where user_tables.TABLE_NAME not like '%$%' and user_tables.TABLE_NAME not like 'KEYSET_%' and user_tables.TABLE_NAME not like 'AMD_%' and (F_OID is null or F_OID not like '%SDE_STATE_ID%') ";
    }

    @Override
    public String getDriverClassName() {
       return "oracle.jdbc.OracleDriver";
    }

    @Override
    public String getJdbcUrl() {
        // The url is the part after the @ in a thin-driver URL; for example "dbhost:1521/orcl"
        // becomes "jdbc:oracle:thin:@dbhost:1521/orcl".
        return String.format("jdbc:oracle:thin:@%s", url);
    }

    @Override
    public String getConnectionString() {
        // Builds the connection string by placing the user name and password before the @ and the
        // url after it.
        return String.format("oracle://%s:%s@%s", userName, password, url);
    }

    @Override
    public IFeatureWorkspace clone() {
        // Opens a separate workspace with the same url, credentials and options through a fresh
        // factory, rather than sharing this object's state.
        OracleWorkspaceFactory factory = new OracleWorkspaceFactory();
        return factory.openWorkspace(url, userName, password, options);
    }

    @Override
    public List<IGeoDataset> getDatasets() {
        // Each call queries the database again; nothing is cached between calls.
        return loadDatasets();
    }

    @Override
    public List<IGeoDataset> getDatasets(GeoDatasetType... eTypes) {
        List<IGeoDataset> datasets = getDatasets();
        // A null type list returns everything. An empty array returns an empty list, because no
        // type is contained in it.
        if (eTypes == null) {
            return datasets;
        }
        List<GeoDatasetType> types = Arrays.asList(eTypes);
        return datasets.stream().filter(d -> types.contains(d.getType())).collect(Collectors.toList());
    }

    @Override
    public List<String> getDatasetNames(GeoDatasetType eType) {
        return null;
    }

    @Override
    public boolean datasetExist(String name) {
        // Checks user_tables only, so an sde feature dataset that has no table of its own reports
        // false.
        return tableExists(name);
    }

    @Override
    public IGeoDataset openGeoDataset(String name) {
        IGeoDataset ds = loadGeoDataset(name);
        return  ds;
    }

    @Override
    public ICursor excuteQuerySql(String sql) {
        return new JdbcCursor(this, sql);
    }

    @Override
    public void synchronize() {

    }

    @Override
    public void synchronizeDataset(String datasetName) {

    }

    @Override
    public IFeatureDataset openFeatureDataset(String name) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IFeatureDataset createFeatureDataset(String name, ISpatialReferenceSystem spatialReferenceSystem) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IFeatureClass openFeatureClass(String name) {
        // The cast throws ClassCastException when the name resolves to a plain table or a feature
        // dataset. A null result, for an unknown name, passes through as null.
        return (IFeatureClass)openGeoDataset(name);
    }

    @Override
    public IFeatureClass createFeatureClass(String name, IFields fields, FeatureType eType, String shapeFieldName, String subtypeName) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public ITable openTable(String name) {
        // Feature classes satisfy this cast as well as plain tables, while a feature dataset
        // result throws ClassCastException.
        return (ITable)openGeoDataset(name);
    }

    @Override
    public ITable createTable(String name, IFields fields) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public ITableView openTableView(String name) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public ITableView createTableView(String name, String createViewSql) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IMosaicDataset openMosaicDataset(String name) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IMosaicDataset createMosaicDataset(String name, IFields fields, ISpatialReferenceSystem spatialReferenceSystem, int nBandCount, PixelDataType nPixelDataType) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IGroupDataset createGroupDataset(String name, String aliasName){
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IGroupDataset openGroupDataset(String name){
        throw new UnsupportedOperationException("不支持的操作");
    }

    /**
     * The name is upper-cased and bound as a parameter, matching Oracle's storage of unquoted
     * identifiers in upper case. A null connection is an error rather than a false result.
     */
    protected boolean tableExists(String tableName) {
        if (connection != null) {
            Object obj = super.queryScalar("select t.table_name from user_tables t where t.table_name =?", tableName.toUpperCase());
            if (obj != null) {
                return true;
            } else {
                return false;
            }
        } else {
            throw new RuntimeException("连接未打开！");
        }
    }

    /**
     * Reads the CLOB line by line and concatenates the lines without separators, so "a\nb" becomes
     * "ab". The XML parsers below search for markers and are unaffected by this. A null CLOB or
     * any read error yields null, and errors are logged.
     */
    protected String clobToString(Clob xmlClob) {
        try {
            if (xmlClob == null) {
                return null;
            }
            String xmlStr = "";
            BufferedReader br = null;
            Reader reader = xmlClob.getCharacterStream();
            br = new BufferedReader(reader);
            String xmlText = br.readLine();
            StringBuffer sb = new StringBuffer();
            while (xmlText != null) {
                sb.append(xmlText);
                xmlText = br.readLine();
            }
            br.close();
            xmlStr = sb.toString();
            return xmlStr;
        } catch (Exception ex) {
            log.error("clob读取失败", ex);
            return null;
        }
    }

    /**
     * Builds the full dataset tree. Any failure in the sde pass is logged and leaves sdeItems null
     * or partly used, so plain Oracle tables are still listed without sde aliases, extents or
     * nesting.
     */
    private List<IGeoDataset> loadDatasets() {
        List<IGeoDataset> datasets = new ArrayList<>();

        List<Map<String, Object>> sdeItems = null;
        try {
            // Only items of type "Feature Dataset" become containers here. All other rows are kept
            // in sdeItems for matching against user tables below.
            sdeItems = queryList(sdeItemsSql + "order by PATH");
            for (Map<String, Object> item : sdeItems) {
                if (!item.get("TYPE").toString().equals("Feature Dataset")){
                    continue;
                }
                JdbcFeatureDataset dataset = buildSdeDataset(item);
                if (dataset != null){
                    datasets.add(dataset);
                }
            }
        } catch (Exception ex) {
            log.error("读取sde元数据表失败", ex);
        }

        // Unlike the sde pass, a failure of this query is not caught and propagates to the caller.
        List<Map<String, Object>> geoMetaData = queryList(userTablesSql + "ORDER BY user_tables.TABLE_NAME");
        for (Map<String, Object> metaDataMap : geoMetaData) {
            String tableName = metaDataMap.get("TABLE_NAME").toString();
            if (metaDataMap.get("GEO_TABLE_NAME") != null) {
                Map<String, Object> item = null;
                if (sdeItems != null){
                    // The sde NAME is "<USER>.<TABLE>" and is matched ignoring case; when several
                    // rows match, the first one is used.
                    item = sdeItems.stream().filter(x -> x.get("NAME").toString().equalsIgnoreCase(userName.toUpperCase() + "." + tableName)).findFirst().orElse(null);
                }
                IGeoDataset dataset = buildGeoDataset(metaDataMap, item);
                if (dataset != null){
                    datasets.add(dataset);
                }
            }else{
                Map<String, Object> item = null;
                if (sdeItems != null){
                    // A non-spatial table is skipped when a matching sde item has a
                    // CONFIG_KEYWORD, which comes from the TABLE_REGISTRY left join.
                    item = sdeItems.stream().filter(x -> x.get("NAME").toString().equalsIgnoreCase(userName.toUpperCase() + "." + tableName) && x.get("CONFIG_KEYWORD") != null).findFirst().orElse(null);
                    if (item != null) {
                        continue;
                    }
                }
                JdbcTable table = buildTable(metaDataMap);
                if (table != null) {
                    datasets.add(table);
                }
            }
        }
        // Only roots come back from attachChildDatasets, so feature classes appear inside their
        // feature datasets rather than at the top level.
        List<IGeoDataset> result = attachChildDatasets(datasets);
        // List.sort is stable, so within one type value the earlier order is kept: feature
        // datasets by PATH, then tables by name.
        result.sort(Comparator.comparingInt(d -> d.getType().getValue()));
        return result;
    }

    /**
     * Resolves one name. It first tries the sde catalog as "<USER>.<NAME>" compared in upper case.
     * A feature dataset is returned with its children, even when that result is null because no
     * coordinate system was parsed; in that case the table lookup is not tried.
     */
    private IGeoDataset loadGeoDataset(String datasetName) {
        Map<String, Object> sdeDataset = null;
        try {
            sdeDataset = queryOne(String.format("%s and upper(ii.NAME)='%s.%s'", sdeItemsSql, userName.toUpperCase().replace("'", "''"), datasetName.toUpperCase().replace("'", "''")));
            if (sdeDataset != null && sdeDataset.get("TYPE").toString().equals("Feature Dataset")) {
                JdbcFeatureDataset dataset = buildSdeDataset(sdeDataset);
                if (dataset != null){
                    List<IGeoDataset> datasets = new ArrayList<>();
                    String sdeName = sdeDataset.get("NAME").toString();
                    // The Java literal produces the pattern '\<NAME>\%', so this selects every sde
                    // item whose PATH lies under this dataset's path.
                    List<Map<String, Object>> children = queryList(String.format("%s and ii.PATH like '\\%s\\%%'", sdeItemsSql, sdeName.replace("'", "''")));
                    if (children != null && children.size() > 0) {

                        for (Map<String, Object> child : children) {
                            // Strips the "<USER>." prefix by length. For a user "gis" and NAME
                            // "GIS.ROADS", this leaves "ROADS".
                            String tableName = child.get("NAME").toString().substring(userName.length() + 1);
                            Map<String, Object> metaDataMap = queryOne(geoMetadataSql + "where meta.TABLE_NAME='" + tableName.toUpperCase().replace("'", "''") + "' ");
                            // Children with no row in the spatial metadata view are left out of
                            // the subsets.
                            if (metaDataMap != null) {
                                IGeoDataset dataset_ = buildGeoDataset(metaDataMap, child);
                                if (dataset_ != null){
                                    datasets.add(dataset_);
                                }
                            }
                        }
                        dataset.setSubsets(datasets);
                        if (datasets.size() > 0) {
                            // The dataset takes the spatial reference of its first child. The cast
                            // assumes buildGeoDataset's SdeOracleFeatureClass.
                            dataset.setSpatialReferenceSystem(((SdeOracleFeatureClass) datasets.get(0)).getSpatialReferenceSystem());
                        }
                    }
                }
                return dataset;
            }
        } catch (Exception ex) {
            log.error("读取sde元数据表失败", ex);
        }

        // When the sde row exists but is not a feature dataset, or the sde query failed after
        // assigning it, sdeDataset still carries that row into buildGeoDataset for its alias,
        // extent and subtype.
        Map<String, Object> metaDataMap = queryOne(userTablesSql + "and user_tables.TABLE_NAME='" + datasetName.toUpperCase().replace("'", "''") + "' ");
        if (metaDataMap == null) {
            return null;
        }
        if (metaDataMap.get("GEO_TABLE_NAME") != null) {
            return buildGeoDataset(metaDataMap, sdeDataset);
        } else {
            return buildTable(metaDataMap);
        }
    }
    /**
     * Splits the flat list into roots, which have a null or empty parent name, and children
     * grouped by parent name. Children whose parent name matches no root feature dataset do not
     * appear in the returned list.
     */
    private List<IGeoDataset> attachChildDatasets(List<IGeoDataset> datasets) {
        List<IGeoDataset> roots = new ArrayList<>();
        Map<String, List<IGeoDataset>> mapDataset = new HashMap<>();
        datasets.forEach(x -> {
            if (x.getParentDatasetName() == null || x.getParentDatasetName().length() <= 0) {
                roots.add(x);
            } else {
                if (!mapDataset.containsKey(x.getParentDatasetName())) {
                    mapDataset.put(x.getParentDatasetName(), new ArrayList<>());
                }
                mapDataset.get(x.getParentDatasetName()).add(x);
            }
        });

        for (IGeoDataset dataset : roots) {
            if (dataset.getType() == GeoDatasetType.FeatureDataset) {
                if (mapDataset.containsKey(dataset.getName())) {
                    ((JdbcFeatureDataset) dataset).setSubsets(Collections.unmodifiableList(mapDataset.get(dataset.getName())));
                    if (dataset.getSubsets().size() > 0) {
                        ((JdbcFeatureDataset) dataset).setSpatialReferenceSystem(((SdeOracleFeatureClass) dataset.getSubsets().get(0)).getSpatialReferenceSystem());
                    }
                }
            }
        }

        return roots;
    }

    /**
     * Turns a "Feature Dataset" catalog row into a container named without the owner prefix, with
     * the same text used as its alias. It returns null when the definition XML yields no
     * geographic coordinate system, and callers then drop the dataset.
     */
    private JdbcFeatureDataset buildSdeDataset(Map<String, Object> metaDataMap) {
        String name = metaDataMap.get("NAME").toString().substring(userName.length() + 1);
        String xml = clobToString((Clob) metaDataMap.get("XML_DOC_VAL"));
        String crs = parseGeographicCoordinateSystem(xml);
        if (crs != null && crs.length() > 0) {
            ISpatialReferenceSystem sr = SpatialReferenceSystemFunc.createSpatialReference(crs);
            JdbcFeatureDataset dataset = new JdbcFeatureDataset(this, name, name, sr);
            return dataset;
        }
        return null;
    }

    /**
     * Assembles a feature class from a spatial metadata row and an optional sde item. Any
     * exception is logged and gives null, which every caller skips.
     */
    private IGeoDataset buildGeoDataset(Map<String, Object> metaDataMap, Map<String, Object> sdeItem) {
        try {
            String tableName = metaDataMap.get("TABLE_NAME").toString();
            String aliasName = tableName;
            String shapeFieldName = metaDataMap.get("COLUMN_NAME").toString();
            String oidFieldName = (metaDataMap.get("F_OID") == null ? null : metaDataMap.get("F_OID").toString());
            Integer srid = (metaDataMap.get("SRID") == null ? null : Integer.valueOf(metaDataMap.get("SRID").toString()));
            String subsetName = null;
            CoordinateType coordinateType = CoordinateType.XY;
            FeatureType eType = FeatureType.Unknown;
            GeometryType geometryType = GeometryType.Unknown;
            IEnvelope extent = null;
            if (sdeItem != null) {
                // The sde subtype code is tried first. Codes that toSdeGeometryType does not map
                // leave Unknown and trigger the SDO_GTYPE probe below.
                geometryType = toSdeGeometryType(sdeItem.get("GEOMETRYTYPE").toString());
                // The primary key from Oracle takes precedence; the registry's ROWID_COLUMN is
                // used only when the table has no primary key.
                if (oidFieldName == null && sdeItem.get("F_OID") != null){
                    oidFieldName = sdeItem.get("F_OID").toString();
                }
                aliasName = parseNamesValue(clobToString((Clob) sdeItem.get("XML_DOC_VAL")));
                if (aliasName == null || aliasName.length() == 0){
                    aliasName = tableName;
                }

                // the path is "\<user>.<dataset>\<user>.<table>" when the table belongs to a feature dataset
                String sdeName = sdeItem.get("NAME").toString();
                // Worked example for NAME "GIS.ROADS" and PATH "\GIS.TRANSPORT\GIS.ROADS": without
                // the leading backslash the path is 23 characters long, so substring(4, 23-9-1=13)
                // gives "TRANSPORT". A top-level PATH "\GIS.ROADS" equals the name and leaves
                // subsetName null.
                String sdePath = sdeItem.get("PATH").toString().substring(1);
                if (!sdePath.equals(sdeName)){
                    subsetName = sdePath.substring(userName.length()+1, sdePath.length() - sdeName.length()-1);
                }

                Double xmin = (sdeItem.get("MINX") == null ? null : Double.valueOf(sdeItem.get("MINX").toString()));
                Double ymin = (sdeItem.get("MINY") == null ? null : Double.valueOf(sdeItem.get("MINY").toString()));
                Double xmax = (sdeItem.get("MAXX") == null ? null : Double.valueOf(sdeItem.get("MAXX").toString()));
                Double ymax = (sdeItem.get("MAXY") == null ? null : Double.valueOf(sdeItem.get("MAXY").toString()));
                // An extent is set only when all four bounds are present; otherwise it stays null.
                if (xmin != null && ymin != null && xmax != null && ymax != null) {
                    extent = GeometryFunc.createEnvelope(xmin, ymin, xmax, ymax);
                }
            }

            if (geometryType == GeometryType.Unknown){
                // Samples the first row's SDO_GTYPE. An empty table returns null and leaves both
                // the geometry type and XY unchanged. When the sde subtype was known, this probe
                // is skipped and the coordinate type stays XY.
                Object obj = queryScalar(String.format("select t.%s.SDO_GTYPE from %s t where rownum=1", shapeFieldName, tableName));
                if (obj != null) {
                    String sdoGtype = obj.toString();
                    // SDO_GTYPE is four digits, with the dimension count first. For example, 3003
                    // gives Z here and Polygon from its last digit in toSdoGeometryType.
                    if (sdoGtype.startsWith("2")) {
                        coordinateType = CoordinateType.XY;
                    } else if (sdoGtype.startsWith("3")) {
                        coordinateType = CoordinateType.Z;
                    } else if (sdoGtype.startsWith("4")) {
                        coordinateType = CoordinateType.ZM;
                    }
                    geometryType = toSdoGeometryType(sdoGtype);
                }
            }

            eType = toFeatureType(geometryType);

            double tolerance = 0.0;
            Array diminfo = (Array) metaDataMap.get("DIMINFO");
            // DIMINFO is an SDO_DIM_ARRAY whose elements hold (name, lower bound, upper bound,
            // tolerance). Only the first dimension's tolerance at index 3 is read, and it is 0.0
            // when DIMINFO is absent.
            if (diminfo != null && diminfo.getArray() != null) {
                Object[] dimobj = (Object[]) diminfo.getArray();
                tolerance = ((BigDecimal) ((OracleStruct) dimobj[0]).getObjectArray()[3]).doubleValue();
            }

            SdeOracleFeatureClass shapeFeatureClass = new SdeOracleFeatureClass(this, tableName, aliasName, eType);
            shapeFeatureClass.setGeometryType(geometryType);
            shapeFeatureClass.setCoordinateType(coordinateType);
            shapeFeatureClass.setShapeFieldName(shapeFieldName);
            shapeFeatureClass.setOidFieldName(oidFieldName);
            shapeFeatureClass.setFeatureDatasetName(subsetName);
            shapeFeatureClass.setTolerance(tolerance);
            // An SRID of null or zero or below leaves the spatial reference unset.
            if (srid != null && srid > 0) {
                shapeFeatureClass.setSpatialReferenceSystem(SpatialReferenceSystemFunc.createSpatialReference(srid));
            }
            shapeFeatureClass.setExtent(extent);
            return shapeFeatureClass;
        } catch (Exception ex) {
            log.error("元数据解析失败", ex);
        }
        return null;
    }

    /**
     * A non-spatial table carries only its name, used again as its alias, and its primary key text
     * as the OID field name, which is comma-joined for composite keys.
     */
    private JdbcTable buildTable(Map<String, Object> metaDataMap) {
        String tableName = metaDataMap.get("TABLE_NAME").toString();
        String aliasName = tableName;
        String oidFieldName = (metaDataMap.get("F_OID") == null ? null : metaDataMap.get("F_OID").toString());
        JdbcTable table = new JdbcTable(this, tableName, aliasName);
        table.setOidFieldName(oidFieldName);
        return table;
    }

    /**
     * Builds the field list in column_id order from user_tab_columns, keyed by the upper-cased
     * table name.
     */
    protected List<IField> readFields(ITable table) {
        String aliasName = table.getName().toUpperCase();
        List<IField> fields = new ArrayList<>();
        List<Map<String, Object>> fieldInfos = queryList("select * from user_tab_columns where table_name=? order by column_id", aliasName);
        for (Map<String, Object> fieldInfo : fieldInfos) {
            String type = fieldInfo.get("DATA_TYPE").toString();
            FieldType fieldType = toFieldType(type);
            String name = fieldInfo.get("COLUMN_NAME").toString();
            Field field = null;
            if (table instanceof IFeatureClass) {
                IFeatureClass featureClass = (IFeatureClass) table;
                // The column becomes a GeometryField only if it is both the feature class's shape
                // column and of type SDO_GEOMETRY. The field then copies the class's geometry
                // type, coordinate type and spatial reference.
                if (name.equalsIgnoreCase(featureClass.getShapeFieldName()) && fieldType == FieldType.Shape) {
                    GeometryField shapeField = new GeometryField();
                    shapeField.setFieldType(FieldType.Shape);
                    shapeField.setGeometryType(featureClass.getGeometryType());
                    shapeField.setCoordinateType(featureClass.getCoordinateType());
                    shapeField.setSpatialReferenceSystem(featureClass.getSpatialReferenceSystem());
                    field = shapeField;
                } else {
                    field = new Field();
                }
            } else {
                field = new Field();
            }
            field.setName(name);
            field.setAliasName(name);
            field.setFieldType(fieldType);
            field.setNullable(fieldInfo.get("NULLABLE").toString().equalsIgnoreCase("Y"));
            field.setDefaultValue(fieldInfo.get("DATA_DEFAULT"));
            if (fieldInfo.get("DATA_LENGTH") != null) {
                field.setLength(Integer.valueOf(fieldInfo.get("DATA_LENGTH").toString()));
            }
            if (fieldInfo.get("DATA_SCALE") != null) {
                field.setScale(Integer.valueOf(fieldInfo.get("DATA_SCALE").toString()));
            }
            // Precision is applied after DATA_LENGTH, so for a NUMBER(10,2) column the stored
            // length becomes 10 rather than the byte length.
            if (fieldInfo.get("DATA_PRECISION") != null) {
                field.setLength(Integer.valueOf(fieldInfo.get("DATA_PRECISION").toString()));
            }
            fields.add(field);

            // Compared with the whole OID name, so with a comma-joined composite key no single
            // column is marked as OID.
            if (field.getName().equalsIgnoreCase(table.getOidFieldName())) {
                field.setFieldType(FieldType.OID);
            }
        }
        try {
            // Looks up the table's sde definition by PHYSICALNAME "<USER>.<TABLE>". When there is
            // none, or the lookup fails, the aliases stay equal to the column names and the fields
            // are still returned.
            Object clob = queryScalar("select dd.XML_DOC_VAL FROM sde.SDE_XML_DOC1 dd join sde.GDB_ITEMS ii on ii.definition=dd.sde_xml_id where ii.PHYSICALNAME=?", userName.toUpperCase() + "." + aliasName.toUpperCase());
            if (clob != null) {
                String xml = clobToString((Clob) clob);
                Map<String, String> fieldAliases = parseFieldAliases(xml);
                for (IField field : fields) {
                    // Alias keys are upper-cased by parseFieldAliases, so the lookup upper-cases
                    // the column name too.
                    if (fieldAliases.containsKey(field.getName().toUpperCase())) {
                        field.setAliasName(fieldAliases.get(field.getName().toUpperCase()));
                    }
                }
            }
        } catch (Exception ex) {
            log.error("读取sde元数据表失败", ex);
        }
        return fields;
    }

    /**
     * Maps the last digit of an SDO_GTYPE string. 2001 gives Point, 2002 LineString, 2003 Polygon,
     * 2005 MultiPoint, 2006 Polyline and 2007 MultiPolygon, while 2004 and any other ending give
     * Unknown.
     */
    private GeometryType toSdoGeometryType(String sdoGeometryType){
        if (sdoGeometryType.endsWith("1")) {
            return GeometryType.Point;
        }

        if (sdoGeometryType.endsWith("2")) {
            return GeometryType.LineString;
        }

        if (sdoGeometryType.endsWith("3")) {
            return GeometryType.Polygon;
        }

        if (sdoGeometryType.endsWith("5")) {
            return GeometryType.MultiPoint;
        }

        if (sdoGeometryType.endsWith("6")) {
            return GeometryType.Polyline;
        }

        if (sdoGeometryType.endsWith("7")) {
            return GeometryType.MultiPolygon;
        }
        return GeometryType.Unknown;
    }

    /**
     * Collapses geometry kinds into three feature types: point kinds give Point, line kinds and
     * LinearRing give Polyline, and area kinds with Envelope and Cube give Polygon. Everything
     * else is Unknown.
     */
    private FeatureType toFeatureType(GeometryType geometryType) {
        FeatureType eType;
        switch (geometryType) {
            case Point:
                eType = FeatureType.Point;
                break;
            case LineString:
                eType = FeatureType.Polyline;
                break;
            case Polygon:
                eType = FeatureType.Polygon;
                break;
            case MultiPoint:
                eType = FeatureType.Point;
                break;
            case Polyline:
                eType = FeatureType.Polyline;
                break;
            case MultiPolygon:
                eType = FeatureType.Polygon;
                break;
            case LinearRing:
                eType = FeatureType.Polyline;
                break;
            case Envelope:
                eType = FeatureType.Polygon;
                break;
            case Cube:
                eType = FeatureType.Polygon;
                break;
            default:
                eType = FeatureType.Unknown;
                break;
        }
        return eType;
    }

    /**
     * Matches Oracle DATA_TYPE names exactly. Names not listed, such as "TIMESTAMP(6)", are logged
     * and return Unknown instead of failing.
     */
    private FieldType toFieldType(String type) {
        FieldType fieldType = FieldType.Unknown;
        switch (type) {
            case "VARCHAR2":
                fieldType = FieldType.String;
                break;
            case "CHAR":
                fieldType = FieldType.String;
                break;
            case "NUMBER":
            case "DECIMAL":
                fieldType = FieldType.Decimal;
                break;
            case "BLOB":
                fieldType = FieldType.Blob;
                break;
            case "LONG":
            case "CLOB":
                fieldType = FieldType.Text;
                break;
            case "NCLOB":
                fieldType = FieldType.Text;
                break;
            case "NCHAR":
                fieldType = FieldType.String;
                break;
            case "NVARCHAR2":
                fieldType = FieldType.String;
                break;
            case "RAW":
                fieldType = FieldType.Blob;
                break;
            case "INTEGER":
                fieldType = FieldType.Int;
                break;
            case "FLOAT":
                fieldType = FieldType.Double;
                break;
            case "LONG RAW":
                fieldType = FieldType.Blob;
                break;
            case "BFILE":
                fieldType = FieldType.Blob;
                break;
            case "ROWID":
                fieldType = FieldType.Unknown;
                break;
            case "NROWID":
                fieldType = FieldType.Unknown;
                break;
            case "DATE":
                fieldType = FieldType.DateTime;
                break;
            case "REAL":
                fieldType = FieldType.Decimal;
                break;
            case "SDO_GEOMETRY":
                fieldType = FieldType.Shape;
                break;
            default:
                log.error("不支持的字段类型：" + type);
                break;
        }
        return fieldType;
    }

    /**
     * Maps the sde DATASETSUBTYPE2 code held as a string. Any code not listed returns Unknown,
     * which makes buildGeoDataset fall back to probing SDO_GTYPE.
     */
    private GeometryType toSdeGeometryType(String type) {
        GeometryType geometryType = GeometryType.Unknown;
        switch (type) {
            case "1":
                geometryType = GeometryType.Point;
                break;
            case "2":
                geometryType = GeometryType.MultiPoint;
                break;
            case "3":
                geometryType = GeometryType.Polyline;
                break;
            case "4":
                geometryType = GeometryType.Polygon;
                break;
            case "13":
                geometryType = GeometryType.LineString;
                break;
            case "11":
                geometryType = GeometryType.LinearRing;
                break;
        }
        return geometryType;
    }

    /**
     * Takes the text from "typens:Names" up to the next "typens:" marker, or to the end, and
     * splits it on ";". The second token is returned only when there are more than three tokens;
     * for example "typens:Names ; Roads ; a ; b" gives "Roads". Otherwise it returns null and the
     * caller keeps the table name.
     */
    private String parseNamesValue(String esriXMLDoc) {
        if (esriXMLDoc == null) {
            return null;
        }
        int namesTagStartIndex = esriXMLDoc.indexOf("typens:Names");
        if (namesTagStartIndex > -1) {
            int nextTypenameTagIndex = esriXMLDoc.indexOf("typens:", namesTagStartIndex + "typens:Names".length());
            if (nextTypenameTagIndex < 0) {
                nextTypenameTagIndex = esriXMLDoc.length();
            }
            String rc = esriXMLDoc.substring(namesTagStartIndex, nextTypenameTagIndex);
            String[] arrValues = rc.split(";");
            if (arrValues.length > 3) {
                return arrValues[1].trim();
            }
        }
        return null;
    }

    /**
     * Walks each "typens:GPFieldInfoEx" segment, running to the next occurrence or the end, and
     * reads token 1 as the upper-cased field name and token 2 as its alias. A later segment for
     * the same name overwrites the earlier one.
     */
    private Map<String,String> parseFieldAliases(String esriXMLDoc) {
        Map<String,String> result = new HashMap<>();
        if (esriXMLDoc == null) {
            return result;
        }
        int namesTagStartIndex = 0;
        int spare = 0;
        // Advancing the start by one character after each match makes the next search find the
        // following occurrence, so the loop ends once no marker remains past the last one.
        while (esriXMLDoc.indexOf("typens:GPFieldInfoEx", namesTagStartIndex) != -1) {
            namesTagStartIndex = esriXMLDoc.indexOf("typens:GPFieldInfoEx", namesTagStartIndex);
            int nextTypenameTagIndex = esriXMLDoc.indexOf("typens:GPFieldInfoEx", namesTagStartIndex + 1);
            String rc;
            if (nextTypenameTagIndex == -1) {
                rc = esriXMLDoc.substring(namesTagStartIndex);
            } else {
                rc = esriXMLDoc.substring(namesTagStartIndex, nextTypenameTagIndex);
            }

            String[] arrValues = rc.split(";");
            // Segments with fewer than three tokens are skipped. A segment with exactly three
            // has no fourth token to compare below.
            if (arrValues.length < 3) {
                namesTagStartIndex++;
                continue;
            }
            String fieldName = arrValues[1].toUpperCase().trim();
            String sretval = arrValues[2].trim();
            // When the alias token starts with "esrifieldtype" and there is no fourth token equal
            // to it, the field name itself is used as the alias.
            if (sretval.toLowerCase().startsWith("esrifieldtype") && (arrValues.length < 4 || !sretval.equalsIgnoreCase(arrValues[3].trim()))) {
                sretval = fieldName;
            }
            result.put(fieldName, sretval);
            namesTagStartIndex++;
        }
        return result;
    }

    /**
     * Extracts the text after the "typens:GeographicCoordinateSystem" marker up to the next
     * "typens:" marker. It cuts that text after the last "]" and removes " ; " separators, so " ;
     * X[...] ; rest" becomes "X[...]". It returns null when the marker or any "]" is missing.
     */
    private String parseGeographicCoordinateSystem(String esriXMLDoc) {
        if (esriXMLDoc == null) {
            return null;
        }
        int namesTagStartIndex = esriXMLDoc.indexOf("typens:GeographicCoordinateSystem");
        if (namesTagStartIndex > -1) {
            int nextTypenameTagIndex = esriXMLDoc.indexOf("typens:", namesTagStartIndex + "typens:GeographicCoordinateSystem".length());
            ;
            if (nextTypenameTagIndex < 0) {
                nextTypenameTagIndex = esriXMLDoc.length();
            }
            String rc = esriXMLDoc.substring(namesTagStartIndex + "typens:GeographicCoordinateSystem".length(), nextTypenameTagIndex);
            int tailIndex = rc.lastIndexOf("]");
            if (tailIndex < 0) {
                return null;
            } else {
                return rc.substring(0, tailIndex + 1).replace(" ; ", "");
            }
        }
        return null;
    }

    /**
     * A null filter, or sub-fields that are blank or "*", selects the column list taken from the
     * text of table.getFields(). Any other sub-field text is passed through unchanged.
     */
    protected String selectFieldList(ITable table, IQueryFilter filter) {
        if (filter == null || filter.getSubFields() == null || filter.getSubFields().trim().length() == 0 || filter.getSubFields().trim().equals("*")) {
            String fieldList = table.getFields().toString();
            return String.join(",", fieldList.split(","));
        } else {
            return filter.getSubFields();
        }
    }

    /**
     * Returns either an empty string or text starting with " where ", so callers can append the
     * result straight after the table name.
     */
    protected String buildWhereClause(ITable table, IQueryFilter filter) {
        if (filter == null) {
            return "";
        }
        String whereClause = "";
        if (filter.getWhereClause() != null && filter.getWhereClause().trim().length() > 0) {
            whereClause = filter.getWhereClause();
        }

        if (filter instanceof ISpatialFilter) {
            ISpatialFilter spatialFilter = (ISpatialFilter) filter;
            if (spatialFilter.getGeometry() != null) {
                String shapeField = spatialFilter.getGeometryField();
                Integer srid = null;
                double tolerance = 0.0;
                // Only feature classes supply a default shape column, SRID and tolerance. Other
                // tables get a spatial predicate only when the filter names the geometry field
                // itself.
                if (table.getType() == GeoDatasetType.FeatureClass) {
                    if (shapeField == null || shapeField.trim().length() == 0) {
                        shapeField = ((IFeatureClass) table).getShapeFieldName();
                    }

                    if (((IFeatureClass) table).getSpatialReferenceSystem() != null) {
                        srid = ((IFeatureClass) table).getSpatialReferenceSystem().getSrid();
                    }
                    tolerance = ((IFeatureClass) table).getTolerance().doubleValue();
                }

                if (shapeField != null && shapeField.trim().length() > 0) {
                    String relWhce = "";
                    switch (spatialFilter.getSpatialRel()) {
                        case Equals:
                            relWhce = "mask=EQUAL";
                            break;
                        case Intersects:
                            relWhce = "mask=ANYINTERACT";
                            break;
                        case Contains:
                            relWhce = "mask=CONTAINS";
                            break;
                        case Crosses:
                            relWhce = "mask=OVERLAPBDYINTERSECT";
                            break;
                        case Disjoint:
                            relWhce = "mask=DISJOINT";
                            break;
                        case Overlaps:
                            relWhce = "mask=OVERLAPBDYDISJOINT+OVERLAPBDYINTERSECT";
                            break;
                        case Touches:
                            relWhce = "mask=TOUCH";
                            break;
                        case Within:
                            relWhce = "mask=INSIDE";
                            break;
                        default:
                            throw new RuntimeException("不支持的空间关系：" + spatialFilter.getSpatialRel());
                    }
                    // The mask text is embedded in an SDO_RELATE call with the filter geometry
                    // given as WKT. For example, the clause "TYPE=1" with Intersects on SHAPE,
                    // SRID 4326 and POINT (1 2) becomes "TYPE=1 and SDO_RELATE(SHAPE,
                    // SDO_GEOMETRY('POINT (1 2)',4326),'mask=ANYINTERACT') = 'TRUE'". Without a
                    // spatial reference, %d renders the SRID as null.
                    relWhce = String.format("SDO_RELATE(%s, SDO_GEOMETRY('%s',%d),'%s') = 'TRUE'", shapeField, spatialFilter.getGeometry().toWkt(), srid, relWhce);
                    if (whereClause != null && whereClause.trim().length() > 0) {
                        whereClause = String.format("%s and %s", whereClause, relWhce);
                    } else {
                        whereClause = relWhce;
                    }
                }
            }
        }
        if (whereClause != null && whereClause.trim().length() > 0) {
            whereClause = " where " + whereClause;
        }
        return whereClause;
    }

    /**
     * Rethrows checked exceptions from blob reading or WKB conversion without declaring them.
     */
    @SneakyThrows
    protected IGeometry toGeometry(Object value) {
        if (value == null) return null;
        // Raw bytes and blob contents are both handed to GeometryFunc as WKB.
        if (value instanceof byte[]) {
            return GeometryFunc.createGeometry((byte[]) value);
        }
        if (value instanceof Blob) {
            Blob blobResult = (Blob) value;
            byte[] res = blobToBytes(blobResult);
            return GeometryFunc.createGeometry(res);
        } else if (value instanceof STRUCT) {
            STRUCT ordinate = (STRUCT) value;
            // Oracle's WKB utility converts an SDO_GEOMETRY STRUCT to WKB bytes. Empty output
            // gives null, as does any value type not handled above.
            byte[] res = new WKB().fromSTRUCT(ordinate);
            if (res == null || res.length == 0) {
                return null;
            }
            return GeometryFunc.createGeometry(res);
        }
        return null;
    }
}
