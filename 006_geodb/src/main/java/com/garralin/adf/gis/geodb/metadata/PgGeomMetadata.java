/*
 * Stores one row per spatial class and loads it back. The row holds the class's X, Y and Z bounds,
 * its geometry type and its coordinate type. createTable has to run first: it creates the table
 * keyed by class_name, or adds a missing coordinate_type column to an existing one. Instances are
 * filled and written with insert or update. loadMetadata and loadExtent read a class's row, and
 * updateExtent rewrites only the bounds. All lookups lower-case both the stored and the given
 * class name.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Data
@Slf4j
class PgGeomMetadata {
    protected static final String TABLE_NAME = "public.gw_geom_metadata";
    protected static final String CLASS_NAME_COLUMN = "class_name";
    protected static final String MINX_COLUMN = "minx";
    protected static final String MAXX_COLUMN = "maxx";
    protected static final String MINY_COLUMN = "miny";
    protected static final String MAXY_COLUMN = "maxy";
    protected static final String MINZ_COLUMN = "minz";
    protected static final String MAXZ_COLUMN = "maxz";
    protected static final String GEOMETRY_TYPE_COLUMN = "geometry_type";
    protected static final String COORDINATE_TYPE_COLUMN = "coordinate_type";

    /**
     * Sentinel bounds used as defaults. A 100-digit integer part fits the numeric(136,10) columns,
     * which allow 126 digits before the point.
     */
    protected static final Double MAX_COORDINATE = 9.9999999999E99;
    protected static final Double MIN_COORDINATE = -9.9999999999E99;

    private String className;
    private Double minX;
    private Double maxX;
    private Double minY;
    private Double maxY;
    private Double minZ;
    private Double maxZ;
    private GeometryType geometryType;
    private CoordinateType coordinateType;

    /**
     * A new instance is an inverted box: each minimum holds the largest sentinel and each maximum
     * the smallest, so minX exceeds maxX until real bounds are set.
     */
    public PgGeomMetadata() {
        minX = MAX_COORDINATE;
        maxX = MIN_COORDINATE;
        minY = MAX_COORDINATE;
        maxY = MIN_COORDINATE;
        minZ = MAX_COORDINATE;
        maxZ = MIN_COORDINATE;
        geometryType = GeometryType.Unknown;
        coordinateType = CoordinateType.XY;
    }

    /**
     * 创建空间元数据信息表
     *
     * @param geoDb
     */
    public static void createTable(PgWorkspace geoDb) {
        // An existing table is upgraded rather than skipped. A missing coordinate_type column is
        // added with the same default of 2 used at creation, and PostgreSQL fills existing rows
        // with that default.
        boolean bexist = geoDb.tableExists(TABLE_NAME);
        if (!bexist) {
            //进行信息表的构建
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE " + TABLE_NAME + " (\n")
                    .append(CLASS_NAME_COLUMN + " character varying(64) NOT NULL,\n")
                    .append(MINX_COLUMN + " numeric(136,10),\n")
                    .append(MAXX_COLUMN + " numeric(136,10),\n")
                    .append(MINY_COLUMN + " numeric(136,10),\n")
                    .append(MAXY_COLUMN + " numeric(136,10),\n")
                    .append(MINZ_COLUMN + " numeric(136,10),\n")
                    .append(MAXZ_COLUMN + " numeric(136,10),\n")
                    .append(GEOMETRY_TYPE_COLUMN + " int4,\n")
                    .append(COORDINATE_TYPE_COLUMN + " int4 DEFAULT 2,\n")
                    .append("CONSTRAINT gw_geom_metadata_pkey PRIMARY KEY (class_name))");
            String sql = sb.toString();
            log.info(sql);
            geoDb.excuteSql(sql);
        } else {
            //表示已经存在了表了 再查询一下字段是不是足够  如果不够需要修改
            if (!geoDb.fieldExists(TABLE_NAME, COORDINATE_TYPE_COLUMN)) {
                geoDb.excuteSql("ALTER TABLE  " + TABLE_NAME + "  ADD COLUMN " + COORDINATE_TYPE_COLUMN + " int4 DEFAULT 2");
            }
        }
    }

    /**
     * Writes all nine columns from this instance. geometryType and coordinateType must be non-null
     * because their values are stored. A second insert for the same class fails on the primary
     * key.
     */
    public void insert(PgWorkspace geoDb) {
        String sql = MessageFormat.format("INSERT INTO {0} ({1}) VALUES (?,?,?,?,?,?,?,?,?)",
                TABLE_NAME,
                CLASS_NAME_COLUMN + "," +
                        MINX_COLUMN + "," +
                        MAXX_COLUMN + "," +
                        MINY_COLUMN + "," +
                        MAXY_COLUMN + "," +
                        MINZ_COLUMN + "," +
                        MAXZ_COLUMN + "," +
                        GEOMETRY_TYPE_COLUMN + "," +
                        COORDINATE_TYPE_COLUMN
        );
        List<Object> args = new ArrayList<>();
        args.add(className);
        args.add(minX);
        args.add(maxX);
        args.add(minY);
        args.add(maxY);
        args.add(minZ);
        args.add(maxZ);
        args.add(geometryType.getValue());
        args.add(coordinateType.getValue());
        geoDb.excuteSql(sql, args.toArray());
    }

    /**
     * Overwrites every column except class_name in the row whose name matches this instance's
     * className, ignoring case. className must be set, or toLowerCase throws.
     */
    public void update(PgWorkspace geoDb) {
        String sql = String.format("update %s set %s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=? where lower(%s)=?",
                TABLE_NAME,
                MINX_COLUMN,
                MAXX_COLUMN,
                MINY_COLUMN,
                MAXY_COLUMN,
                MINZ_COLUMN,
                MAXZ_COLUMN,
                GEOMETRY_TYPE_COLUMN,
                COORDINATE_TYPE_COLUMN,
                CLASS_NAME_COLUMN
        );
        List<Object> args = new ArrayList<>();
        args.add(minX);
        args.add(maxX);
        args.add(minY);
        args.add(maxY);
        args.add(minZ);
        args.add(maxZ);
        args.add(geometryType.getValue());
        args.add(coordinateType.getValue());
        args.add(className.toLowerCase());
        geoDb.excuteSql(sql, args.toArray());
    }

    /**
     * Returns null when no row matches. Each bound is parsed from its string form, so any numeric
     * object the query returns works. A null bound keeps the constructor's sentinel. geometry_type
     * is also parsed from text, but coordinate_type is cast straight to Integer.
     */
    public static PgGeomMetadata loadMetadata(PgWorkspace geoDb, String className) {
        String sql = String.format("select * from %s where lower(%s)=?",
                TABLE_NAME,
                CLASS_NAME_COLUMN
        );
        Map<String, Object> map = geoDb.queryOne(sql, className.toLowerCase());
        if (map == null) {
            return null;
        } else {
            PgGeomMetadata geomMeta = new PgGeomMetadata();
            geomMeta.className = (String) map.get(CLASS_NAME_COLUMN);
            if (map.get(MINX_COLUMN) != null)
                geomMeta.minX = Double.parseDouble(map.get(MINX_COLUMN).toString());
            if (map.get(MAXX_COLUMN) != null)
                geomMeta.maxX = Double.parseDouble(map.get(MAXX_COLUMN).toString());
            if (map.get(MINY_COLUMN) != null)
                geomMeta.minY = Double.parseDouble(map.get(MINY_COLUMN).toString());
            if (map.get(MAXY_COLUMN) != null)
                geomMeta.maxY = Double.parseDouble(map.get(MAXY_COLUMN).toString());
            if (map.get(MINZ_COLUMN) != null)
                geomMeta.minZ = Double.parseDouble(map.get(MINZ_COLUMN).toString());
            if (map.get(MAXZ_COLUMN) != null)
                geomMeta.maxZ = Double.parseDouble(map.get(MAXZ_COLUMN).toString());
            geomMeta.geometryType = GeometryType.getByValue(Integer.valueOf(map.get(GEOMETRY_TYPE_COLUMN).toString()));
            geomMeta.coordinateType = CoordinateType.getByValue((Integer) map.get(COORDINATE_TYPE_COLUMN));
            return geomMeta;
        }
    }

    /**
     * Rewrites only the six bound columns. The bound values go into the SQL text through %s in
     * Java's number form, for example 1.5E10, while the class name is bound as a parameter.
     * Returns true when one or more rows change. Returns false when no row matches, or when any
     * exception occurs, which is logged.
     */
    public static boolean updateExtent(PgWorkspace geoDb, String className, IEnvelope extent) {
        try {
            String sql = String.format("update %s set %s=%s,%s=%s,%s=%s,%s=%s,%s=%s,%s=%s where lower(%s)=?",
                    TABLE_NAME,
                    MINX_COLUMN,
                    extent.getXMin(),
                    MAXX_COLUMN,
                    extent.getXMax(),
                    MINY_COLUMN,
                    extent.getYMin(),
                    MAXY_COLUMN,
                    extent.getYMax(),
                    MINZ_COLUMN,
                    extent.getZMin(),
                    MAXZ_COLUMN,
                    extent.getZMax(),
                    CLASS_NAME_COLUMN
            );
            return geoDb.excuteSql(sql, className.toLowerCase()) > 0;
        } catch (Exception ex) {
            log.error("更新空间元数据信息失败", ex);
            return false;
        }
    }

    /**
     * Removes the class's row, matched by lower-cased class name.
     */
    public static void deleteMetadata(PgWorkspace geoDb, String className) {
        String sql = String.format("delete from %s where lower(%s)=?",
                TABLE_NAME,
                CLASS_NAME_COLUMN
        );
        geoDb.excuteSql(sql, className.toLowerCase());
    }

    /**
     * Builds an envelope from the stored X and Y bounds in min-x, min-y, max-x, max-y order, then
     * sets the Z range. Unlike loadMetadata, a null bound is not defaulted: toString on it throws.
     * That failure, like any other, is logged and gives null, the same result as a missing row.
     */
    public static IEnvelope loadExtent(PgWorkspace geoDb, String className) {
        try {
            String sql = String.format("select * from %s where lower(%s)=?",
                    TABLE_NAME,
                    CLASS_NAME_COLUMN
            );
            Map<String, Object> map = geoDb.queryOne(sql, className.toLowerCase());
            if (map == null) {
                return null;
            } else {
                IEnvelope ret = GeometryFunc.createEnvelope(
                        Double.parseDouble(map.get(MINX_COLUMN).toString()),
                        Double.parseDouble(map.get(MINY_COLUMN).toString()),
                        Double.parseDouble(map.get(MAXX_COLUMN).toString()),
                        Double.parseDouble(map.get(MAXY_COLUMN).toString())
                );
                ret.setZMin(Double.parseDouble(map.get(MINZ_COLUMN).toString()));
                ret.setZMax(Double.parseDouble(map.get(MAXZ_COLUMN).toString()));
                return ret;
            }
        } catch (Exception e) {
            log.error("读取空间范围元数据信息失败", e);
            return null;
        }
    }

    @Override
    public String toString() {
        // Shows every persisted column value, read through the Lombok getters.
        return "PgWorkspaceMetaGeom(class_name=" + getClassName() + ", minx=" + getMinX() + ", maxx=" + getMaxX()
                + ", miny=" + getMinY() + ", maxy=" + getMaxY() + ", minz=" + getMinZ() + ", maxz=" + getMaxZ()
                + ", geometry_type=" + getGeometryType() + ", coordinate_type=" + getCoordinateType() + ")";
    }
}
