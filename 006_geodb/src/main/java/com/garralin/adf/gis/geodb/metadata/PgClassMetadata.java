/*
 * Reads and writes one row per layer in the public.gw_class_metadata table through a PgWorkspace.
 * Instance methods insert or rewrite the row for the object's current values. Static methods
 * create the table, look rows up, list them, delete them, and patch single columns. Every lookup
 * matches class_name case-insensitively by comparing lower(class_name) with the lowercased
 * argument. Dataset types are stored as integer codes through toClassType and read back through
 * fromClassType, and fromMap turns each query row back into an object.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName PgClassMetadata
 * @Description 图层基本信息
 */
@Data
class PgClassMetadata {
    private final static Logger log = LoggerFactory.getLogger(PgClassMetadata.class);

    //元数据表名
    protected static final String TABLE_NAME = "public.gw_class_metadata";
    //图层名称
    protected static final String COL_CLASS_NAME = "class_name";
    //图层类型
    protected static final String COL_CLASS_TYPE = "class_type";
    //要素类型
    protected static final String COL_FEATURE_TYPE = "feature_type";
    //数据集名称
    protected static final String COL_DATASET_NAME = "dataset_name";
    //别名
    protected static final String COL_ALIAS_NAME = "alias_name";
    //object id字段名称
    protected static final String COL_OID_NAME = "oid_name";
    //子类型字段名称，表示子类的字段名称
    protected static final String COL_SUBTYPE_NAME = "subtype_name";
    //比例尺
    protected static final String COL_SCALE = "scale";
    //用途
    protected static final String COL_USAGE = "usage";
    //保留字段，json格式，保存自定义信息和扩展信息
    protected static final String COL_RESERVED = "reserved";

    //图层名称
    private String className;
    //图层类型
    private GeoDatasetType datasetType;
    //要素类型
    private FeatureType featureType = FeatureType.Unknown;
    //数据集名称
    private String datasetName = "";
    //别名
    private String aliasName;
    //object id字段名称
    private String oidName = "";
    //子类型字段名
    private String subtypeName = "";
    //比例尺
    private Double scale = 0d;
    //用途
    private String usage = "";
    //保留字段，json格式，保存自定义信息和扩展信息
    private String reserved = "";

    /**
     * No-argument constructor used by fromMap, which then fills the object through the Lombok
     * setters; a new instance keeps the field defaults, such as FeatureType.Unknown and a scale of
     * 0.
     */
    public PgClassMetadata() {
    }

    /**
     * The ten placeholders are bound in the same order as the joined column list, so a column
     * added to one list must go into the other at the same position. If the table was made by
     * createTable, class_name is its primary key, so inserting a name that already exists is
     * rejected by the database instead of updating.
     */
    public void insert(PgWorkspace workspace) {
        String fields = String.join(",",
                COL_CLASS_NAME,
                COL_CLASS_TYPE,
                COL_FEATURE_TYPE,
                COL_DATASET_NAME,
                COL_ALIAS_NAME,
                COL_OID_NAME,
                COL_SUBTYPE_NAME,
                COL_SCALE,
                COL_USAGE,
                COL_RESERVED);
        // datasetType must be a type that toClassType maps; Unknown or null makes it throw before
        // any SQL runs.
        int class_type = toClassType(this.datasetType);
        // A negative feature type value is stored as 99, so -1 is written as 99, while 0 or any
        // positive value is kept.
        int feature_type = this.featureType.getValue() < 0 ? 99 : this.featureType.getValue();
        String sql = String.format("INSERT INTO %s (%s) VALUES (?,?,?,?,?,?,?,?,?,?)",
                TABLE_NAME,
                fields);

        List<Object> values = new ArrayList<>();
        values.add(this.className);
        values.add(class_type);
        values.add(feature_type);
        // Null dataset, OID and subtype names are written as empty strings, while alias, usage and
        // reserved are sent as given, null included.
        values.add(this.datasetName == null ? "" : this.datasetName);
        values.add(this.aliasName);
        values.add(this.oidName == null ? "" : this.oidName);
        values.add(this.subtypeName == null ? "" : this.subtypeName);
        values.add(this.scale);
        values.add(this.usage);
        values.add(this.reserved);

        workspace.excuteSql(sql, values.toArray());
    }

    /**
     * Rewrites every column except class_name on the row whose name matches in any letter case.
     * Returns true only when the database reports at least one changed row, so false means no such
     * row.
     */
    public boolean update(PgWorkspace workspace) {
        int class_type = toClassType(this.datasetType);
        int feature_type = this.featureType.getValue() < 0 ? 99 : this.featureType.getValue();
        // Joining with "=?," and then appending "=?" gives the SET list
        // class_type=?,feature_type=?,...,reserved=? with nine placeholders, followed by the where
        // placeholder.
        String fields = String.join("=?,",
                COL_CLASS_TYPE,
                COL_FEATURE_TYPE,
                COL_DATASET_NAME,
                COL_ALIAS_NAME,
                COL_OID_NAME,
                COL_SUBTYPE_NAME,
                COL_SCALE,
                COL_USAGE,
                COL_RESERVED);
        fields += "=?";
        String sql = String.format("update %s set %s where lower(%s)=?", TABLE_NAME, fields, COL_CLASS_NAME);

        List<Object> values = new ArrayList<>();
        values.add(class_type);
        values.add(feature_type);
        values.add(this.datasetName == null ? "" : this.datasetName);
        values.add(this.aliasName);
        values.add(this.oidName == null ? "" : this.oidName);
        values.add(this.subtypeName == null ? "" : this.subtypeName);
        values.add(this.scale);
        values.add(this.usage);
        values.add(this.reserved);
        // The lowercased name is bound last to fill the where placeholder.
        values.add(this.className.toLowerCase());

        return workspace.excuteSql(sql, values.toArray()) > 0;
    }

    /**
     * Runs the DDL only when tableExists reports the table missing, so repeated calls do nothing
     * more; the statement is logged before it runs.
     */
    public static void createTable(PgWorkspace workspace) {
        if (!workspace.tableExists(TABLE_NAME)) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE public.gw_class_metadata (\n");
            sql.append("class_name character varying(64) NOT NULL,\n");
            sql.append("class_type int4,\n");
            sql.append("feature_type int4,\n");
            sql.append("dataset_name character varying(64),\n");
            sql.append("alias_name character varying(255),\n");
            sql.append("oid_name character varying(255),\n");
            sql.append("subtype_name character varying(64),\n");
            sql.append("scale float8,\n");
            sql.append("usage character varying(64),\n");
            sql.append("reserved text,\n");
            sql.append("CONSTRAINT gw_class_metadata_pkey PRIMARY KEY (class_name))");
            String sqlStr = sql.toString();
            log.info(sqlStr);
            workspace.excuteSql(sqlStr);
        }
    }

    /**
     * Returns true when a row with this name exists in any letter case; any exception, including
     * one from a null className, is logged and reported as false.
     */
    public static boolean exists(PgWorkspace workspace, String className) {
        try {
            String sql = String.format("select %s from %s where lower(%s)=?", COL_CLASS_NAME, TABLE_NAME, COL_CLASS_NAME);
            Object exs = workspace.queryScalar(sql, className.toLowerCase());
            if (exs == null) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Returns null when queryOne finds no matching row; otherwise that row is turned into an
     * object by fromMap.
     */
    public static PgClassMetadata find(PgWorkspace workspace, String className) {
        String sql_extent = String.format("select * from %s where lower(%s)=?", TABLE_NAME, COL_CLASS_NAME);
        Map<String, Object> metaMap = workspace.queryOne(sql_extent, className.toLowerCase());
        if (metaMap == null) return null;
        return fromMap(metaMap);
    }

    /**
     * Returns every row as an object, and an empty list when queryList gives null, so callers
     * never receive null.
     */
    public static List<PgClassMetadata> listAll(PgWorkspace workspace) {
        List<PgClassMetadata> metaList = new ArrayList<>();

        String sql_extent = String.format("select * from %s", TABLE_NAME);
        List<Map<String, Object>> datas = workspace.queryList(sql_extent);
        if (datas == null) return metaList;
        for (Map<String, Object> metaMap : datas) {
            metaList.add(fromMap(metaMap));
        }

        return metaList;
    }

    /**
     * Expects a row keyed by lowercase column names. class_type, feature_type and scale are read
     * through toString and parsed, so they must be non-null in the row; a class_type code with no
     * case in fromClassType becomes GeoDatasetType.Unknown.
     */
    private static PgClassMetadata fromMap(Map<String, Object> metaMap) {
        PgClassMetadata meta = new PgClassMetadata();
        meta.setClassName((String) metaMap.get(COL_CLASS_NAME));
        meta.setDatasetType(fromClassType(Integer.valueOf(metaMap.get(COL_CLASS_TYPE).toString())));
        meta.setFeatureType(FeatureType.getByValue(Integer.valueOf(metaMap.get(COL_FEATURE_TYPE).toString())));
        meta.setDatasetName((String) metaMap.get(COL_DATASET_NAME));
        meta.setAliasName((String) metaMap.get(COL_ALIAS_NAME));
        meta.setOidName((String) metaMap.get(COL_OID_NAME));
        meta.setSubtypeName((String) metaMap.get(COL_SUBTYPE_NAME));
        meta.setScale(Double.valueOf(metaMap.get(COL_SCALE).toString()));
        meta.setUsage((String) metaMap.get(COL_USAGE));
        meta.setReserved((String) metaMap.get(COL_RESERVED));
        return meta;
    }

    //查询保留字段
    public static String queryReserved(PgWorkspace workspace, String className) {
        String sql_freserved = String.format("select %s from %s where lower(%s)=?",
                COL_RESERVED,
                TABLE_NAME,
                COL_CLASS_NAME);
        // Returns null when the class has no row or its reserved value is NULL.
        return Objects.toString(workspace.queryScalar(sql_freserved, className.toLowerCase()), null);
    }

    /**
     * Removes the row that matches the name in any letter case; a name with no row deletes
     * nothing.
     */
    public static void delete(PgWorkspace workspace, String className) {
        String sql = String.format("delete from %s where lower(%s)=?", TABLE_NAME, COL_CLASS_NAME);
        workspace.excuteSql(sql, className.toLowerCase());
    }

    //更新别名
    public static boolean updateAliasName(PgWorkspace workspace, String className, String aliasName) {
        // Changes only alias_name and returns true when a row matched; false means no layer with
        // that name.
        String sql = String.format("update %s set %s=? where lower(%s)=?", TABLE_NAME, COL_ALIAS_NAME, COL_CLASS_NAME);
        return workspace.excuteSql(sql, aliasName, className.toLowerCase()) > 0;
    }

    //保存保留字段
    public static boolean updateReserved(PgWorkspace workspace, String className, String info) {
        // Replaces the whole reserved value with info rather than merging into it; returns true
        // only if a row matched.
        String sql = String.format("update %s set %s=? where lower(%s)=?", TABLE_NAME, COL_RESERVED, COL_CLASS_NAME);
        return workspace.excuteSql(sql, info, className.toLowerCase()) > 0;
    }

    /**
     * Maps a dataset type to the integer kept in class_type, for example FeatureClass to 4 and
     * GroupDataset to 201. Unknown and any unlisted type throw IllegalStateException, and a null
     * type throws NullPointerException at the switch.
     */
    protected static int toClassType(GeoDatasetType type) {
        int class_type = 0;
        switch (type) {
            case FeatureDataset:
                class_type = 3;
                break;
            case FeatureClass:
                class_type = 4;
                break;
            case Table:
                class_type = 8;
                break;
            case TableView:
                class_type = 7;
                break;
            case MosaicDataset:
                class_type = 30;
                break;
            case GroupDataset:
                class_type = 201;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
        return class_type;
    }

    /**
     * Does the reverse of toClassType for rows being read; 0, and any code without a case such as
     * 5, yields GeoDatasetType.Unknown instead of failing.
     */
    protected static GeoDatasetType fromClassType(int datasetType) {
        GeoDatasetType class_type = GeoDatasetType.Unknown;
        switch (datasetType) {
            case 0:
                class_type = GeoDatasetType.Unknown;
                break;
            case 3:
                class_type = GeoDatasetType.FeatureDataset;
                break;
            case 4:
                class_type = GeoDatasetType.FeatureClass;
                break;
            case 8:
                class_type = GeoDatasetType.Table;
                break;
            case 7:
                class_type = GeoDatasetType.TableView;
                break;
            case 30:
                class_type = GeoDatasetType.MosaicDataset;
                break;
            case 201:
                class_type = GeoDatasetType.GroupDataset;
                break;
        }
        return class_type;
    }

    @Override
    public String toString() {
        // Because toString is written here, Lombok's @Data does not generate one; the text labels
        // values with the table's column names under a PgWorkspaceMetaClass prefix.
        return "PgWorkspaceMetaClass(class_name=" + getClassName() + ", class_type=" + getDatasetType()
                + ", feature_type=" + getFeatureType() + ", dataset_name=" + getDatasetName()
                + ", alias_name=" + getAliasName() + ", oid_name=" + getOidName()
                + ", subtype_name=" + getSubtypeName() + ", scale=" + getScale()
                + ", usage=" + getUsage() + ", reserved=" + getReserved() + ")";
    }
}
