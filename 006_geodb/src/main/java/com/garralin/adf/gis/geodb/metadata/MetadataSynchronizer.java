/*
 * Reconciles the metadata kept by a PgWorkspace with the tables and views that exist in
 * PostgreSQL. syncSchema first walks the stored class records and deletes metadata whose table is
 * gone. It then lists tables from information_schema and passes each eligible one to syncDataset.
 * syncDataset builds the dataset from the database and stores it whole if no class record exists;
 * otherwise it updates the class, geometry, spatial-reference and field records only where they
 * differ. syncTable does the same for one table, and an exception while syncing one table is
 * logged without stopping the rest.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MetadataSynchronizer {
    private static final Logger log = LoggerFactory.getLogger(MetadataSynchronizer.class);

    /**
     * Accepted table names start with a lowercase letter, an underscore or a CJK ideograph (U+4E00
     * to U+9FA5), followed by those characters or digits; e.g. 'roads_2020' matches, while 'Roads'
     * and '2roads' do not.
     */
    private Pattern namePattern;

    private PgWorkspace workspace;

    public MetadataSynchronizer(PgWorkspace workspace) {
        this.workspace = workspace;
        this.namePattern = Pattern.compile("^[a-z_\\u4e00-\\u9fa5][a-z0-9_\\u4e00-\\u9fa5]*$");
    }
    //region 同步元数据
    /**
     * 同步全部元数据
     */
    public void syncAll() {
        // A null schema means no filter, both in the cleanup pass and in the table query.
        syncSchema(null);
    }
    /**
     * 同步模式下的元数据
     *
     * @param schemaName 模式名
     */
    public void syncSchema(String schemaName) {
        for (PgClassMetadata classMetadata : PgClassMetadata.listAll(this.workspace)) {
            if(schemaName!=null){
                //默认模式下跳过其他模式的表
                if(schemaName.equals(PgWorkspace.defaultSchema) && classMetadata.getClassName().contains(".")){
                    continue;
                }
                //跳过非当前模式的表
                if(!schemaName.equals(PgWorkspace.defaultSchema) && !classMetadata.getClassName().startsWith(schemaName+".")){
                    continue;
                }
            }

            //要素数据集、组数据集、镶嵌数据集不在此同步
            if (classMetadata.getDatasetType() == GeoDatasetType.FeatureDataset ||
                    classMetadata.getDatasetType() == GeoDatasetType.GroupDataset ||
                    classMetadata.getDatasetType() == GeoDatasetType.MosaicDataset)
            {
                continue;
            }

            // A stored class whose table no longer exists loses its metadata through the dataset
            // cache.
            if (!this.workspace.tableExists(classMetadata.getClassName())) {
                //删除元数据
                this.workspace.datasetCache.deleteDataset(classMetadata.getClassName());
                this.log.info("删除元数据：" + classMetadata.getClassName());
            }
        }

        // PostGIS catalog tables and views, which are never synced as user datasets.
        List<String> tablesExclude = new ArrayList<String>() {
            {
                add("spatial_ref_sys");
                add("geography_columns");
                add("geometry_columns");
                add("pointcloud_columns");
                add("raster_columns");
                add("raster_overviews");
            }
        };
        // Schemas starting with 'pg' and information_schema are left out; base tables and views
        // both come back, and table_type tells buildDataset which one it is.
        String getAllTablesSql = "select table_schema,table_name,table_type from information_schema.tables " +
                "where table_schema not like 'pg%' and table_schema not like 'information_schema'";
        if (schemaName != null)
        {
            // The schema name is inlined into the SQL, so single quotes are doubled; e.g. o'hara
            // becomes o''hara.
            getAllTablesSql += String.format(" and table_schema='%s'", schemaName.replace("'", "''"));
        }
        getAllTablesSql += " ORDER BY table_name ";
        for (Map<String, Object> tableObject : this.workspace.queryList(getAllTablesSql)) {
            String tableSchema = tableObject.get("table_schema").toString();
            String tableName = tableObject.get("table_name").toString();
            // Names starting with gw_ are skipped, which keeps metadata tables such as
            // public.gw_spatial_ref_metadata out of the sync.
            if (!tableName.startsWith("gw_") &&
                    !tablesExclude.contains(tableName) &&
                    this.namePattern.matcher(tableName).matches()) {
                syncDataset(tableSchema, tableName, tableObject.get("table_type").toString());
            }
        }
    }

    /**
     * 同步表元数据
     *
     * @param schemaName 模式名
     * @param tableName  表名
     */
    public void syncTable(String schemaName, String tableName)
    {
        String getTableSql = "select table_schema,table_name,table_type from information_schema.tables where table_schema=? and table_name=?";
        Map<String, Object> tableObject = this.workspace.queryOne(getTableSql, schemaName, tableName);
        // No row means the table is gone, so its metadata is deleted under the schema-qualified
        // name.
        if (tableObject == null)
        {
            //删除元数据
            this.workspace.datasetCache.deleteDataset(schemaName + "." + tableName);
            this.log.info("删除元数据：" + schemaName + "." + tableName);
        }
        else
        {
            syncDataset(schemaName, tableName, tableObject.get("table_type").toString());
        }
    }

    private void syncDataset(String tableSchema, String tableName, String tableType)
    {
        try
        {
            // A null dataset means the table could not be mapped to a dataset, and it is left
            // alone.
            IGeoDataset dataset = this.workspace.buildDataset(tableSchema, tableName, tableType);
            if (dataset == null)
            {
                return;
            }

            //空间库类名
            String tableFullName = dataset.getFullName();
            // Default-schema tables are keyed without their schema prefix, matching the names that
            // syncSchema filters on.
            String className = this.workspace.datasetCache.stripDefaultSchema(tableFullName);

            //获取数据库保存的元数据
            PgClassMetadata gwMetadata = PgClassMetadata.find(this.workspace, className);

            // With no class record yet, saveDataset stores the whole dataset, and the per-part
            // comparisons below are skipped.
            if(gwMetadata==null){
                this.workspace.datasetCache.saveDataset(dataset);
            }
            else
            {
                boolean needUpdateClassMetadata = false;
                switch (dataset.getType())
                {
                    case FeatureClass:
                    {
                        IFeatureClass fc = (IFeatureClass)dataset;

                        //同步类元数据
                        if (gwMetadata.getDatasetType() != fc.getType())
                        {
                            gwMetadata.setDatasetType(fc.getType());
                            needUpdateClassMetadata = true;
                        }
                        // Updated when the OID names differ ignoring case, except when the real
                        // name is null and the stored one is empty; e.g. stored 'OBJECTID' against
                        // real 'objectid' is no change, while stored 'gid' against real null sets
                        // it to null.
                        if (!gwMetadata.getOidName().equalsIgnoreCase(fc.getOidFieldName()) &&
                                (fc.getOidFieldName() != null || gwMetadata.getOidName().length() != 0))
                        {
                            gwMetadata.setOidName(fc.getOidFieldName());
                            needUpdateClassMetadata = true;
                        }
                        // A feature type of Unknown read from the table never overwrites a stored
                        // one.
                        if (gwMetadata.getFeatureType() != fc.getFeatureType() && fc.getFeatureType() != FeatureType.Unknown)
                        {
                            gwMetadata.setFeatureType(fc.getFeatureType());
                            needUpdateClassMetadata = true;
                        }
                        // The class record is written once, after all of its checks, and only if
                        // one of them changed it.
                        if (needUpdateClassMetadata) {
                            gwMetadata.update(this.workspace);
                        }

                        //同步空间信息
                        PgGeomMetadata geomMetadata = PgGeomMetadata.loadMetadata(this.workspace, className);
                        // No geometry record yet: one is inserted from the feature class's
                        // coordinate and geometry types.
                        if (geomMetadata == null)
                        {
                            geomMetadata = new PgGeomMetadata();
                            geomMetadata.setClassName(className);
                            geomMetadata.setCoordinateType(fc.getCoordinateType());
                            geomMetadata.setGeometryType(fc.getGeometryType());
                            geomMetadata.insert(this.workspace);
                        }
                        else
                        {
                            boolean needUpdateGEOMMetadata = false;
                            if (geomMetadata.getCoordinateType() != fc.getCoordinateType())
                            {
                                geomMetadata.setCoordinateType(fc.getCoordinateType());
                                needUpdateGEOMMetadata = true;
                            }
                            // Equivalent geometry kinds are not rewritten, so a stored
                            // MultiPolygon stays when the table reports Polygon; Unknown never
                            // overwrites either.
                            if (!sameGeometryType(geomMetadata.getGeometryType() ,fc.getGeometryType()) &&
                                    fc.getGeometryType() != GeometryType.Unknown)
                            {
                                geomMetadata.setGeometryType(fc.getGeometryType());
                                needUpdateGEOMMetadata = true;
                            }
                            if (needUpdateGEOMMetadata)
                                geomMetadata.update(this.workspace);
                        }

                        //同步空间参考信息
                        PgSpatialRefMetadata spatialRefMetadata = PgSpatialRefMetadata.findByClassName(this.workspace, className);
                        if (spatialRefMetadata == null)
                        {
                            // save also handles a null reference system, which it stores as srid
                            // 0.
                            PgSpatialRefMetadata.save(this.workspace, className, fc.getSpatialReferenceSystem());
                        }
                        else
                        {
                            // Only a positive SRID that differs from the stored one replaces it,
                            // together with its WKT; the stored resolution and tolerance are
                            // written back unchanged.
                            if (fc.getSpatialReferenceSystem() != null &&
                                    fc.getSpatialReferenceSystem().getSrid() != spatialRefMetadata.getSrid() &&
                                    fc.getSpatialReferenceSystem().getSrid() > 0)
                            {
                                spatialRefMetadata.setSrid(fc.getSpatialReferenceSystem().getSrid());
                                spatialRefMetadata.setWkt(fc.getSpatialReferenceSystem().getWkt());
                                spatialRefMetadata.update(this.workspace);
                            }
                        }

                        //同步字段信息
                        syncFields(className, Arrays.asList(fc.getFields().toArray()), fc.getShapeFieldName());
                        break;
                    }
                    case Table:
                    {
                        ITable table = (ITable)dataset;
                        //同步类元数据
                        if (gwMetadata.getDatasetType() != GeoDatasetType.Table)
                        {
                            gwMetadata.setDatasetType(GeoDatasetType.Table);
                            needUpdateClassMetadata = true;
                        }
                        if (!gwMetadata.getOidName().equalsIgnoreCase(table.getOidFieldName()) &&
                                (table.getOidFieldName() != null || gwMetadata.getOidName().length() != 0))
                        {
                            gwMetadata.setOidName(table.getOidFieldName());
                            needUpdateClassMetadata = true;
                        }
                        if (needUpdateClassMetadata) {
                            gwMetadata.update(this.workspace);
                        }
                        //同步字段信息
                        syncFields(className, Arrays.asList(table.getFields().toArray()), null);
                        break;
                    }
                    case TableView:
                    {
                        ITableView view = (ITableView)dataset;
                        //同步类元数据
                        if (gwMetadata.getDatasetType() != GeoDatasetType.TableView)
                        {
                            gwMetadata.setDatasetType(GeoDatasetType.TableView);
                            needUpdateClassMetadata = true;
                        }
                        // For views, the reserved column holds the definition SQL, and a
                        // difference that is not just in letter case triggers an update.
                        if (!gwMetadata.getReserved().equalsIgnoreCase(view.getDefinitionSql()))
                        {
                            gwMetadata.setReserved(view.getDefinitionSql());
                            needUpdateClassMetadata = true;
                        }
                        if (needUpdateClassMetadata) {
                            gwMetadata.update(this.workspace);
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Exceptions are caught per dataset, so syncSchema moves on to the next table.
            this.log.error(tableSchema + "." + tableName + "同步异常", ex);
        }
    }
    /**
     * Works in two passes, matching names without regard to case: stored fields missing from the
     * table are deleted, then table fields are inserted if new or updated when sameField reports a
     * difference; e.g. stored [id, Name, old] against real [id, name, area] deletes old, inserts
     * area and compares name with Name.
     */
    private void syncFields(String className, List<IField> fieldsReal, String shapeFieldName) {
        List<IField> dbFields = PgFieldMetadata.queryFields(this.workspace, className);
        for (IField field : dbFields) {
            IField realField = fieldsReal.stream().filter(x -> x.getName().equalsIgnoreCase(field.getName())).findFirst().orElse(null);

            if (realField == null) {
                PgFieldMetadata.deleteField(this.workspace, className, field.getName());
            }
        }

        for (IField realField : fieldsReal) {
            IField field = dbFields.stream().filter(x -> x.getName().equalsIgnoreCase(realField.getName())).findFirst().orElse(null);

            if (field == null) {
                // The last argument tells whether this field is the shape field; with a null
                // shapeFieldName it is always false.
                PgFieldMetadata.insertField(this.workspace, className, realField,
                        realField.getName().equalsIgnoreCase(shapeFieldName));
            } else {
                if (!sameField(field, realField)) {
                    // The stored name and alias overwrite those on the table's field object before
                    // the update, so the stored spelling and alias survive; this changes the field
                    // object from the dataset.
                    realField.setName(field.getName());
                    realField.setAliasName(field.getAliasName());
                    PgFieldMetadata.updateField(this.workspace, className, realField,
                            realField.getName().equalsIgnoreCase(shapeFieldName));
                }
            }
        }
    }
    /**
     * Fields match when type and nullability are equal, when String and Decimal fields also agree
     * on length and scale, and when both default values are null or equal; a null scale matches
     * only another null, so Decimal(10,2) and Decimal(10,null) differ.
     */
    private boolean sameField(IField field1,IField field2){

        if(field1==null || field2==null)
            return false;
        if(!field1.getFieldType().equals(field2.getFieldType()))
            return false;

        if(!field1.getNullable().equals(field2.getNullable()))
            return false;
        if (field1.getFieldType() == FieldType.String || field1.getFieldType() == FieldType.Decimal) {

            if (!field1.getLength().equals(field2.getLength())) {
                return false;
            }
            if (field1.getScale() != null && !field1.getScale().equals(field2.getScale())) {
                return false;
            }
            if (field2.getScale() != null && !field2.getScale().equals(field1.getScale())) {
                return false;
            }
        }
        if(field1.getDefaultValue()==null && field2.getDefaultValue()==null)
            return true;
        if(field1.getDefaultValue()==null || field2.getDefaultValue()==null)
            return false;
        if(!field1.getDefaultValue().equals(field2.getDefaultValue()))
            return false;
        return true;
    }
    /**
     * Members of one group count as the same type: Point and MultiPoint; LineString, LinearRing
     * and Polyline; Polygon and MultiPolygon. E.g. Polyline against LineString gives true, and
     * Polygon against MultiPoint gives false.
     */
    private boolean sameGeometryType(GeometryType t1,GeometryType t2){
        if(t1==t2)
            return true;

        {
            List<GeometryType> typeList=Arrays.asList(new GeometryType[]{GeometryType.Point, GeometryType.MultiPoint});
            if(typeList.contains(t1) && typeList.contains(t2))
                return true;
        }

        {
            List<GeometryType> typeList=Arrays.asList(new GeometryType[]{GeometryType.LineString, GeometryType.LinearRing,GeometryType.Polyline});
            if(typeList.contains(t1) && typeList.contains(t2))
                return true;
        }

        {
            List<GeometryType> typeList=Arrays.asList(new GeometryType[]{GeometryType.Polygon, GeometryType.MultiPolygon});
            if(typeList.contains(t1) && typeList.contains(t2))
                return true;
        }
        return false;
    }
    //endregion 同步元数据
}
