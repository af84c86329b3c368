/*
 * Keeps dataset metadata for a PostgreSQL workspace in four metadata tables (class, geometry,
 * spatial reference and field rows) and rebuilds dataset objects from them. Writes go through
 * static helpers of PgClassMetadata, PgGeomMetadata, PgSpatialRefMetadata and PgFieldMetadata,
 * keyed by the dataset name after stripDefaultSchema has removed any default-schema prefix. Reads
 * run the joined metaQuery with a condition appended, turn each row into a concrete dataset in
 * readDataset, then nest child rows under their container in buildDatasetTree. A mosaic dataset's
 * raster description is written as XML into the class row's reserved column by buildMosaicXml and
 * read back by parseRasterInfo, so the element names in the two must stay in step.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureDataset;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.IGroupDataset;
import com.garralin.adf.gis.geodb.IMosaicDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.utils.XmlUtil;
import com.garralin.adf.gis.raster.info.PixelDataType;
import com.garralin.adf.gis.raster.info.RasterInfo;
import com.garralin.adf.gis.raster.info.RasterStatisticInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 元数据管理
 */
class PgMetadataStore {
    /**
     * Left joins keep a class row even when it has no geometry, spatial reference or
     * geometry-field row; those columns then come back as SQL NULL. The geometry field join
     * compares class names ignoring case, while the other joins compare them exactly, and a class
     * with several fields of field_type 4098 yields one row per such field. Callers append a WHERE
     * or ORDER BY text after "select * from meta", so it may only use the CTE's columns, such as
     * class_name, class_type and dataset_name.
     */
    private static final String metaQuery = "with meta as (select gw_class_metadata.*,minx,miny,minz,maxx,maxy,maxz,geometry_type,coordinate_type,srid,wkt,resolution,tolerance,geometry_name from gw_class_metadata left join gw_geom_metadata on gw_class_metadata.class_name=gw_geom_metadata.class_name left join gw_spatial_ref_metadata on gw_class_metadata.class_name=gw_spatial_ref_metadata.class_name left join (select class_name,field_name as geometry_name from gw_field_metadata where field_type = 4098) as fld on lower(fld.class_name)=lower(gw_class_metadata.class_name)) select * from meta";

    protected final Logger log= LoggerFactory.getLogger(this.getClass());
    /**
     * Supplies the JDBC connection, the URL used in log text and closeObject; every metadata
     * helper call receives it.
     */
    private PgWorkspace workspace;

    protected PgMetadataStore(PgWorkspace workspace) {
        this.workspace = workspace;
    }

    /**
     * All four creations share one try block, so the first failure skips the tables after it.
     * SQLSTATE 25006 (read-only SQL transaction) is logged at debug level and ignored; any other
     * exception is logged as an error and not rethrown, so the caller cannot tell that creation
     * failed.
     */
    public void createMetaTables() {
        try {
            PgClassMetadata.createTable(workspace);
            PgGeomMetadata.createTable(workspace);
            PgSpatialRefMetadata.createTable(workspace);
            PgFieldMetadata.createTable(workspace);
        }catch (Exception e){
            if(e instanceof SQLException) {
                if (((SQLException) e).getSQLState().equals("25006")) {
                    log.debug(workspace.getJdbcUrl()+"只读权限");
                    return;
                }
            }
            log.error("创建元数据表失败",e);
        }
    }

    /**
     * The prefix test is case-sensitive and needs the trailing dot: with default schema s,
     * "s.roads" becomes "roads", while "other.roads" and "roads" are returned unchanged. This is
     * how default-schema datasets end up stored without a schema in class_name.
     */
    public String stripDefaultSchema(String name){
        if(name==null)
            return null;
        if(name.startsWith(PgWorkspace.defaultSchema+"."))
            return name.substring((PgWorkspace.defaultSchema+".").length());
        return name;
    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeLiteral(String value){
        // Doubling each quote turns O'Neil into O''Neil. It is needed because queryMetadata builds
        // its condition by string formatting instead of bind parameters.
        return value.replace("'","''");
    }

    /**
     * 保存数据集元数据
     */
    public void saveDataset(IGeoDataset dataset) {
        // The stripped full name is the key written to every metadata table; deleteDataset and all
        // lookups strip the same way, so they find the same rows.
        String datasetName=stripDefaultSchema(dataset.getFullName());
        // Each branch writes one class row. Feature classes also write geometry, spatial reference
        // and field rows, feature and mosaic datasets write a spatial reference row, and any type
        // not listed falls through to default and writes nothing.
        switch (dataset.getType()) {
            case FeatureDataset:
                IFeatureDataset feaDataset = (IFeatureDataset) dataset;
                PgClassMetadata classMetadata=new PgClassMetadata();
                classMetadata.setClassName(datasetName);
                classMetadata.setAliasName(dataset.getAliasName());
                classMetadata.setDatasetType(dataset.getType());
                classMetadata.insert(workspace);

                //保存空间参考
                PgSpatialRefMetadata.save(workspace,datasetName, feaDataset.getSpatialReferenceSystem());
                break;
            case GroupDataset:
                IGroupDataset groupDataset = (IGroupDataset) dataset;
                classMetadata=new PgClassMetadata();
                classMetadata.setClassName(datasetName);
                classMetadata.setAliasName(dataset.getAliasName());
                classMetadata.setDatasetType(dataset.getType());
                classMetadata.insert(workspace);
                break;
            case FeatureClass:
                IFeatureClass featureClass = (IFeatureClass) dataset;
                classMetadata=new PgClassMetadata();
                classMetadata.setClassName(datasetName);
                classMetadata.setAliasName(featureClass.getAliasName());
                classMetadata.setDatasetType(featureClass.getType());
                classMetadata.setFeatureType(featureClass.getFeatureType());
                // The parent name is stripped too, so that it equals the parent's stored
                // class_name; buildDatasetTree groups children by this value and looks them up
                // under the parent's stripped full name.
                classMetadata.setDatasetName(stripDefaultSchema(featureClass.getParentDatasetName()));
                classMetadata.setOidName(featureClass.getOidFieldName());
                classMetadata.setSubtypeName(featureClass.getSubTypeFieldName());
                classMetadata.insert(workspace);

                //保存几何信息
                PgGeomMetadata geomMetadata=new PgGeomMetadata();
                geomMetadata.setClassName(datasetName);
                geomMetadata.setGeometryType(featureClass.getGeometryType());
                geomMetadata.setCoordinateType(featureClass.getCoordinateType());
                geomMetadata.insert(workspace);

                //保存空间参考
                PgSpatialRefMetadata.save(workspace,datasetName, featureClass.getSpatialReferenceSystem());

                //保存字段信息
                for(IField field:featureClass.getFields()){
                    // Only the field whose name equals the shape field name, ignoring case, is
                    // flagged as geometry; metaQuery later takes the geometry column name from the
                    // field rows.
                    addField(datasetName,field,field.getName().equalsIgnoreCase(featureClass.getShapeFieldName()));
                }
                break;
            case Table:
                ITable table = (ITable) dataset;
                classMetadata=new PgClassMetadata();
                classMetadata.setClassName(datasetName);
                classMetadata.setAliasName(dataset.getAliasName());
                classMetadata.setDatasetType(dataset.getType());
                classMetadata.setDatasetName(stripDefaultSchema(dataset.getParentDatasetName()));
                classMetadata.setOidName(table.getOidFieldName());
                classMetadata.insert(workspace);

                //保存字段信息
                for(IField field:table.getFields()){
                    // Plain tables have no shape field, so every field is stored with the geometry
                    // flag off.
                    addField(datasetName,field,false);
                }
                break;
            case TableView:
                ITableView tableView=(ITableView)dataset;
                classMetadata=new PgClassMetadata();
                classMetadata.setClassName(datasetName);
                classMetadata.setAliasName(dataset.getAliasName());
                classMetadata.setDatasetType(dataset.getType());
                classMetadata.setDatasetName(stripDefaultSchema(dataset.getParentDatasetName()));
                // The reserved column carries the view's definition SQL; readDataset hands it back
                // through setDefinitionSql.
                classMetadata.setReserved(tableView.getDefinitionSql());
                classMetadata.insert(workspace);
                break;
            case MosaicDataset:
                IMosaicDataset mosaicDataset=(IMosaicDataset)dataset;
                // The XML is built before the class row is inserted; if building fails,
                // buildMosaicXml returns null and the row is inserted with a null reserved value.
                String xmlString=buildMosaicXml(mosaicDataset);
                classMetadata=new PgClassMetadata();
                classMetadata.setClassName(datasetName);
                classMetadata.setAliasName(dataset.getAliasName());
                classMetadata.setDatasetType(dataset.getType());
                classMetadata.setReserved(xmlString);
                classMetadata.insert(workspace);

                //保存空间参考
                PgSpatialRefMetadata.save(workspace,datasetName, mosaicDataset.getSpatialReferenceSystem());

                //保存子数据集
                for(IGeoDataset subDataset:mosaicDataset.getSubsets()){
                    // Each subset goes through its own type's branch, so its parent link comes
                    // from its own getParentDatasetName and not from this call.
                    saveDataset(subDataset);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重命名数据集
     *
     * @param dataset      数据集
     * @param newAliasName 新别名
     */
    public boolean renameDataset(IGeoDataset dataset, String newAliasName) {
        // Only the alias column changes; class_name, and with it every metadata key, stays the
        // same.
        String datasetName=stripDefaultSchema(dataset.getFullName());
        return PgClassMetadata.updateAliasName(workspace,datasetName,newAliasName);
    }

    /**
     * Writes the extent to the geometry row only; readDataset later reads these columns as a
     * feature class's extent.
     */
    public boolean updateExtent(String datasetName, IEnvelope extent){
        datasetName=stripDefaultSchema(datasetName);
        return PgGeomMetadata.updateExtent(workspace,datasetName,extent);
    }

    public void addField(String datasetName,IField field,boolean geometry){
        datasetName=stripDefaultSchema(datasetName);
        PgFieldMetadata.insertField(workspace,datasetName,field,geometry);
    }

    public void updateField(String datasetName,IField field,boolean geometry){
        datasetName=stripDefaultSchema(datasetName);
        PgFieldMetadata.updateField(workspace,datasetName,field,geometry);
    }

    public boolean deleteField(String datasetName,String fieldName){
        datasetName=stripDefaultSchema(datasetName);
        return PgFieldMetadata.deleteField(workspace,datasetName,fieldName);
    }

    /**
     * 删除数据集
     */
    public void deleteDataset(String datasetName) {
        // Rows are removed from the class, geometry, spatial reference and field tables in that
        // order, for this name only; rows of child datasets that point to it through dataset_name
        // are left in place.
        datasetName=stripDefaultSchema(datasetName);
        PgClassMetadata.delete(workspace,datasetName);
        PgGeomMetadata.deleteMetadata(workspace,datasetName);
        PgSpatialRefMetadata.delete(workspace,datasetName);
        PgFieldMetadata.deleteFields(workspace,datasetName);
    }

    /**
     * 修改数据集额外信息
     */
    public boolean setDatasetInfo(String datasetName,String xmlString){
        // Replaces the reserved column, which holds view SQL or mosaic XML depending on the
        // dataset type.
        datasetName=stripDefaultSchema(datasetName);
        return PgClassMetadata.updateReserved(workspace,datasetName,xmlString);
    }

    public String getAliasName(String datasetName){
        datasetName=stripDefaultSchema(datasetName);
        return PgClassMetadata.find(workspace,datasetName).getAliasName();
    }

    public boolean existsDataset(String datasetName){
        datasetName=stripDefaultSchema(datasetName);
        return PgClassMetadata.exists(workspace,datasetName);
    }

    /**
     * 通过名字查找数据集信息
     *
     * @param name 名字
     * @return 数据集
     */
    public IGeoDataset findDatasetByName(String name) {
        // The condition matches a row whose class_name or dataset_name equals the name ignoring
        // case, so a container's own row comes back together with its children's rows. A single
        // row is returned as is, without tree building. With several rows, for example a feature
        // dataset "roads" and two classes inside it, the three rows become one root with two
        // subsets, and the first root is returned.
        name=stripDefaultSchema(name);
        List<IGeoDataset> datasets=queryMetadata(String.format("where lower(%s)='%s' or lower(%s)='%s'",
                "class_name",escapeLiteral(name.toLowerCase()),"dataset_name",escapeLiteral(name.toLowerCase())));
        if(datasets.size()==1) {
            return datasets.get(0);
        }
        else {
            List<IGeoDataset> tree = buildDatasetTree(datasets);
            if(tree!=null && tree.size()>0)
                return tree.get(0);
        }
        return null;
    }

    /**
     * 通过名字查找数据集信息
     *
     * @param name 名字
     * @param type 类型
     * @return 数据集
     */
    public IGeoDataset findDatasetByType(GeoDatasetType type, String name) {
        name=stripDefaultSchema(name);
        // The numeric class_type code that PgClassMetadata stores for this dataset type, used in
        // the SQL below.
        int classType= PgClassMetadata.toClassType(type);
        List<IGeoDataset> datasets;
        // Container types also search by dataset_name to collect their children, then run
        // buildDatasetTree; feature classes, tables and views match on class_name only and return
        // the first row read.
        switch (type) {
            case FeatureDataset:
                datasets=queryMetadata(String.format("where %s=%s and lower(%s)='%s' or lower(%s)='%s'",
                        "class_type",classType,"class_name",escapeLiteral(name.toLowerCase()),
                        "dataset_name",escapeLiteral(name.toLowerCase())));
                datasets = buildDatasetTree(datasets);
                if(datasets!=null && datasets.size()>0)
                    return datasets.get(0);
                break;
            case GroupDataset:
                datasets=queryMetadata(String.format("where %s=%s and lower(%s)='%s' or lower(%s)='%s'",
                        "class_type",classType,"class_name",escapeLiteral(name.toLowerCase()),
                        "dataset_name",escapeLiteral(name.toLowerCase())));
                datasets = buildDatasetTree(datasets);
                if(datasets!=null && datasets.size()>0)
                    return datasets.get(0);
                break;
            case FeatureClass:
                datasets=queryMetadata(String.format("where %s=%s and lower(%s)='%s'",
                        "class_type",classType,"class_name",escapeLiteral(name.toLowerCase())));
                if(datasets!=null && datasets.size()>0)
                    return datasets.get(0);
                break;
            case Table:
                //表的查询同时包含要素类
                datasets=queryMetadata(String.format("where %s in (%s,%s) and lower(%s)='%s'",
                        "class_type",classType,
                        PgClassMetadata.toClassType(GeoDatasetType.FeatureClass),"class_name",escapeLiteral(name.toLowerCase())));
                if(datasets!=null && datasets.size()>0)
                    return datasets.get(0);
                break;
            case TableView:
                datasets=queryMetadata(String.format("where %s in (%s) and lower(%s)='%s'",
                        "class_type",classType,
                        "class_name",escapeLiteral(name.toLowerCase())));
                if(datasets!=null && datasets.size()>0)
                    return datasets.get(0);
                break;
            case MosaicDataset:
                datasets=queryMetadata(String.format("where %s=%s and lower(%s)='%s' or lower(%s)='%s'",
                        "class_type",classType,"class_name",escapeLiteral(name.toLowerCase()),
                        "dataset_name",escapeLiteral(name.toLowerCase())));
                datasets = buildDatasetTree(datasets);
                if(datasets!=null && datasets.size()>0)
                    return datasets.get(0);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * 列举数据库中所有数据集
     */
    public List<IGeoDataset> listAllDatasets(){
        // Rows are sorted by lowercased class name before tree building, so roots keep that order
        // and each parent's children keep the order in which their rows were read.
        List<IGeoDataset> datasets=queryMetadata(String.format("order by lower(%s)","class_name"));
        return buildDatasetTree(datasets);
    }

    /**
     * 列举数据库中数据集
     */
    public List<IGeoDataset> listDatasets(GeoDatasetType... eTypes){
        // An empty type list yields an empty list, while a null array, such as a call with
        // (GeoDatasetType[]) null, yields every root unfiltered. The type filter applies to roots
        // only: a kept root keeps all its children, whatever their type, and children of a dropped
        // root are dropped with it.
        if(eTypes!=null && eTypes.length==0)
            return new ArrayList<>();

        List<IGeoDataset> datasets=listAllDatasets();
        if(eTypes==null)
            return datasets;
        else
            return datasets.stream()
                    .filter(d->Arrays.asList(eTypes).contains(d.getType()))
                    .collect(Collectors.toList());
    }

    /**
     * 列举数据库中数据集
     */
    public List<IGeoDataset> listDatasetsInSchema(String schema,GeoDatasetType... eTypes){
        if(eTypes!=null && eTypes.length==0)
            return new ArrayList<>();

        // A null or empty schema means no schema restriction at all.
        if(schema==null || schema.length()==0)
            return listDatasets(eTypes);

        String sql=null;
        // Default-schema names are stored without a prefix, so they are the names with no dot. Any
        // other schema is matched as a "schema." prefix with '!' as the LIKE escape; '!' is
        // doubled first so escapes added later are not doubled again. For example, schema a_b
        // becomes the pattern a!_b.% and its underscore matches only a literal underscore.
        if(schema.equals(PgWorkspace.defaultSchema))
            sql=String.format("where %s not like '%%.%%'","class_name");
        else
            sql=String.format("where %s like '%s.%%' escape '!'","class_name",
                    escapeLiteral(schema).replace("!","!!").replace("%","!%").replace("_","!_"));
        // Roots come out grouped by class_type code and then by name, unlike listAllDatasets,
        // which orders by lowercased name only.
        sql+=String.format(" order by %s,%s","class_type","class_name");
        List<IGeoDataset> datasets=queryMetadata(sql);
        datasets=buildDatasetTree(datasets);
        if(eTypes==null)
            return datasets;
        else
            return datasets.stream()
                    .filter(d->Arrays.asList(eTypes).contains(d.getType()))
                    .collect(Collectors.toList());
    }

    /**
     * 查询metadata
     */
    private List<IGeoDataset> queryMetadata(String condition){
        // The workspace connection is used but not closed here; only the result set and statement
        // are closed. An exception is logged and the rows read before it are still returned. Rows
        // that readDataset cannot turn into a dataset come back as null and are skipped.
        PreparedStatement pst = null;
        ResultSet rs = null;
        List<IGeoDataset> datasets=new ArrayList<>();
        try {
            String query=metaQuery+" "+condition;
            // Rows are read once and in order, so a forward-only, read-only cursor is all that is
            // needed.
            pst = workspace.getConnection().prepareStatement(query,
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rs = pst.executeQuery();
            while(rs.next()){
                IGeoDataset dataset=readDataset(rs);
                if(dataset!=null)
                    datasets.add(dataset);
            }
        }
        catch (Exception e) {
            log.error("读取元数据表异常",e);
        }
        finally {
            workspace.closeObject(rs);
            workspace.closeObject(pst);
        }
        return datasets;
    }

    /**
     * 列表转成树结构
     */
    private List<IGeoDataset> buildDatasetTree(List<IGeoDataset> datasets){
        // Rows with a null or empty parent name become roots; the rest are grouped by their parent
        // name as stored, compared case-sensitively. Children whose parent is not among the rows
        // are not part of the result, and only one level is linked, since children are never
        // checked for their own children.
        List<IGeoDataset> parents=new ArrayList<>();
        Map<String,List<IGeoDataset>> mapChild=new HashMap<>();
        //分离父、子
        datasets.forEach((d)->{
            if(d.getParentDatasetName()==null || d.getParentDatasetName().length()==0) {
                parents.add(d);
            }
            else{
                if(!mapChild.containsKey(d.getParentDatasetName()))
                    mapChild.put(d.getParentDatasetName(),new ArrayList<>());
                mapChild.get(d.getParentDatasetName()).add(d);
            }
        });

        //设置子数据集
        for(IGeoDataset parent:parents){
            String name=stripDefaultSchema(parent.getFullName());
            // Only feature, group and mosaic datasets receive subsets. Any other root type ignores
            // a child group stored under its name. Each subsets list is an unmodifiable view of
            // the grouped list.
            if(parent.getType()==GeoDatasetType.FeatureDataset){
                if(mapChild.containsKey(name))
                    ((DbFeatureDataset)parent).setSubsets(Collections.unmodifiableList(mapChild.get(name)));
            }
            else if(parent.getType()==GeoDatasetType.GroupDataset){
                if(mapChild.containsKey(name))
                    ((DbGroupDataset)parent).setSubsets(Collections.unmodifiableList(mapChild.get(name)));
            }
            else if(parent.getType()==GeoDatasetType.MosaicDataset){
                RasterMosaicDataset mosaicDataset=(RasterMosaicDataset)parent;
                if(mapChild.containsKey(name)) {
                    mosaicDataset.setSubsets(Collections.unmodifiableList(mapChild.get(name)));
                    // Catalog and boundary are picked out by the GWMD_<name>_CAT and
                    // GWMD_<name>_BND names that buildMosaicXml records, compared ignoring case;
                    // if either is absent it is left null.
                    mosaicDataset.catalog=(IFeatureClass)mosaicDataset.getSubsets().stream()
                            .filter(f->f.getName().equalsIgnoreCase("GWMD_"+parent.getName()+"_CAT"))
                            .findFirst().orElse(null);
                    mosaicDataset.boundary=(IFeatureClass)mosaicDataset.getSubsets().stream()
                            .filter(f->f.getName().equalsIgnoreCase("GWMD_"+parent.getName()+"_BND"))
                            .findFirst().orElse(null);
                }
            }
        }
        return parents;
    }

    /**
     * 从元数据表中读取数据集
     */
    private IGeoDataset readDataset(ResultSet rs) {
        try {
            // QualifiedName splits class_name; its table part becomes the dataset name and its
            // fullName the full name.
            String fullName = rs.getString("class_name");
            PgWorkspace.QualifiedName qualifiedName=new PgWorkspace.QualifiedName(fullName);
            String dsName = qualifiedName.tableName;
            fullName = qualifiedName.fullName;

            String dsAliasName = rs.getString("alias_name");
            // An empty or null alias falls back to the table name, so getAliasName on the result
            // is never empty for a non-empty name.
            if(dsAliasName==null || dsAliasName.isEmpty())
                dsAliasName=dsName;

            // JDBC getInt and getDouble return 0 for SQL NULL, so a class with no geometry or
            // spatial reference row reads srid 0, an all-zero extent and geometry and coordinate
            // type codes 0.
            int classType= rs.getInt("class_type");
            String parentName=rs.getString("dataset_name");
            String subTypeName=rs.getString("subtype_name");
            String reserved=rs.getString("reserved");  //保存视图定义SQL或镶嵌数据集xml信息
            int featureType=rs.getInt("feature_type");
            String oidFieldName=rs.getString("oid_name");

            String geometryName =rs.getString("geometry_name");
            int srid=rs.getInt("srid");
            String wkt=rs.getString("wkt");
            rs.getDouble("resolution");
            double xyTolerance=rs.getDouble("tolerance");
            int geometryType=rs.getInt("geometry_type");
            int coordinateType=rs.getInt("coordinate_type");
            double minX=rs.getDouble("minx");
            double maxX=rs.getDouble("maxx");
            double minY=rs.getDouble("miny");
            double maxY=rs.getDouble("maxy");
            double minZ=rs.getDouble("minz");
            double maxZ=rs.getDouble("maxz");

            // A positive srid takes priority over the WKT; with neither, the dataset has no
            // spatial reference.
            ISpatialReferenceSystem spatialReferenceSystem=null;
            if(srid>0)
                spatialReferenceSystem= SpatialReferenceSystemFunc.createSpatialReference(srid);
            else if(wkt!=null && wkt.length()>0)
                spatialReferenceSystem= SpatialReferenceSystemFunc.createSpatialReference(wkt);

            // The extent is built for every row but only feature classes use it; a mosaic takes
            // its extent from its XML instead.
            IEnvelope extent=GeometryFunc.createEnvelope(minX,minY,maxX,maxY);
            extent.setZMin(minZ);
            extent.setZMax(maxZ);

            // The stored code is mapped back to a dataset type; a type not handled below leaves
            // dataset null, which queryMetadata skips.
            GeoDatasetType type= PgClassMetadata.fromClassType(classType);
            GeoDataset dataset=null;
            switch (type){
                case FeatureDataset:
                    DbFeatureDataset feDataset=new DbFeatureDataset(workspace,dsName,dsAliasName,spatialReferenceSystem);
                    feDataset.setFullName(fullName);
                    dataset=feDataset;
                    break;
                case GroupDataset:
                    DbGroupDataset groupDataset=new DbGroupDataset(workspace,dsName,dsAliasName);
                    groupDataset.setFullName(fullName);
                    dataset=groupDataset;
                    break;
                case FeatureClass:
                    FeatureType featureTypeEnum=FeatureType.getByValue(featureType);
                    DbFeatureClass feClass=new DbFeatureClass(workspace,dsName,dsAliasName,featureTypeEnum);
                    feClass.setFullName(fullName);
                    feClass.setExtent(extent);
                    feClass.setSpatialReferenceSystem2(spatialReferenceSystem);
                    feClass.setOidFieldName(oidFieldName);
                    feClass.setShapeFieldName(geometryName);
                    feClass.setTolerance(xyTolerance);
                    feClass.setParentDatasetName(parentName);
                    feClass.setGeometryType(GeometryType.getByValue(geometryType));
                    feClass.setSubTypeFieldName(subTypeName);
                    feClass.setCoordinateType(CoordinateType.getByValue(coordinateType));
                    dataset=feClass;
                    break;
                case Table:
                    PgTable table=new PgTable(workspace,dsName,dsAliasName);
                    table.setFullName(fullName);
                    table.setOidFieldName(oidFieldName);
                    table.setParentDatasetName(parentName);
                    dataset=table;
                    break;
                case TableView:
                    PgTableView tableView=new PgTableView(workspace,dsName,dsAliasName);
                    tableView.setFullName(fullName);
                    tableView.setDefinitionSql(reserved);
                    dataset=tableView;
                    break;
                case MosaicDataset:
                    RasterMosaicDataset mosaicDataset=new RasterMosaicDataset(workspace,dsName,dsAliasName);
                    mosaicDataset.setFullName(fullName);
                    mosaicDataset.setSpatialReference(spatialReferenceSystem);
                    // If the XML cannot be parsed, rasterInfo is null and the mosaic's extent is
                    // left unset.
                    RasterInfo rasterInfo=parseRasterInfo(reserved);
                    mosaicDataset.setRasterInfo(rasterInfo);
                    if(rasterInfo!=null)
                        mosaicDataset.setExtent(rasterInfo.getExtent());
                    dataset=mosaicDataset;
                    break;
                default:
                    break;
            }
            return dataset;
        } catch (Exception e) {
            // Any failure in one row is logged and turned into null, so one bad row does not stop
            // the others from loading.
            log.error("解析元数据表异常",e);
        }
        return null;
    }

    protected List<IField> getFields(String datasetName){
        datasetName=stripDefaultSchema(datasetName);
        return PgFieldMetadata.queryFields(workspace,datasetName);
    }

    protected IEnvelope getExtent(String datasetName){
        datasetName=stripDefaultSchema(datasetName);
        return PgGeomMetadata.loadExtent(workspace,datasetName);
    }

    /**
     * A band count of null is written as -1, and only the first invalid value is stored as
     * NoDataValue. Any exception, for example from a missing raster info, is logged and null is
     * returned, and saveDataset stores that null in reserved.
     */
    private String buildMosaicXml(IMosaicDataset mosaicDataset){
        try {
            String name=mosaicDataset.getName();
            ISpatialReferenceSystem spatialReference=mosaicDataset.getSpatialReferenceSystem();
            RasterInfo rasterInfo=mosaicDataset.getRasterInfo();
            int bandCount=rasterInfo.getBandCount()==null?-1:rasterInfo.getBandCount();
            PixelDataType pixelDataType=rasterInfo.getPixelDataType();
            double nodata=rasterInfo.getInvalidValue()[0];

            Document document=XmlUtil.createDocument();
            Element rootElement=document.createElement("MosaicDatainfo");
            document.appendChild(rootElement);

            XmlUtil.appendElement(rootElement,"Name",name);
            XmlUtil.appendElement(rootElement,"CatalogPath","");
            XmlUtil.appendElement(rootElement,"Version","1");
            Element elemExtent=XmlUtil.appendElement(rootElement,"Extent",null);
            IEnvelope extent=rasterInfo.getExtent();
            // The edges are written as Bottom, Left, Top and Right; parseRasterInfo reads them
            // back in the order left, bottom, right, top for createEnvelope.
            XmlUtil.appendElement(elemExtent,"Bottom",String.valueOf(extent.getYMin()));
            XmlUtil.appendElement(elemExtent,"Left",String.valueOf(extent.getXMin()));
            XmlUtil.appendElement(elemExtent,"Top",String.valueOf(extent.getYMax()));
            XmlUtil.appendElement(elemExtent,"Right",String.valueOf(extent.getXMax()));
            // 0 marks a missing spatial reference; parseRasterInfo only uses a srid above zero.
            XmlUtil.appendElement(rootElement,"Srid",spatialReference==null?"0":String.valueOf(spatialReference.getSrid()));
            // Only the X resolution is stored, and parseRasterInfo sets both X and Y resolution
            // from this one value.
            XmlUtil.appendElement(rootElement,"CellSize", rasterInfo.getXResolution().toString());
            XmlUtil.appendElement(rootElement,"BandCount",String.valueOf(bandCount));
            XmlUtil.appendElement(rootElement,"PixelType",String.valueOf(pixelDataType.getValue()));
            XmlUtil.appendElement(rootElement,"NoDataValue",String.valueOf(nodata));
            XmlUtil.appendElement(rootElement,"OrderField","");
            XmlUtil.appendElement(rootElement,"EnableOverViews","1");
            // These table names follow the GWMD_<name>_ suffix pattern that buildDatasetTree
            // searches for when it sets catalog and boundary.
            XmlUtil.appendElement(rootElement,"CatalogTable","GWMD_"+name+"_CAT");
            Element elemChild=XmlUtil.appendElement(rootElement,"ChildrenNames",null);
            XmlUtil.appendElement(elemChild,"TableName","GWMD_"+name+"_CAT");
            XmlUtil.appendElement(elemChild,"TableName","GWMD_"+name+"_BND");
            XmlUtil.appendElement(elemChild,"TableName","GWMD_"+name+"_ART");
            XmlUtil.appendElement(rootElement,"AuxiliaryTables","");
            Element elemOverview=XmlUtil.appendElement(rootElement,"DefineOverview",null);
            XmlUtil.appendElement(elemOverview,"OverViewPath","");
            XmlUtil.appendElement(elemOverview,"ResamplingMethod","3");
            XmlUtil.appendElement(elemOverview,"CompressMethod","0");
            XmlUtil.appendElement(elemOverview,"CompressQuality","0");
            XmlUtil.appendElement(elemOverview,"StoreInDB","0");
            // The element name must match the //StaticsticInfo/Band path in parseRasterInfo; it is
            // written empty here, so a saved mosaic reads back with no band statistics.
            XmlUtil.appendElement(rootElement,"StaticsticInfo","");
            return XmlUtil.toXmlString(document);
        } catch (Exception e) {
            log.error("生成镶嵌数据集xml失败",e);
            return null;
        }
    }

    /**
     * Each "//" XPath query takes the first matching element anywhere in the document, so the
     * element's depth does not matter.
     */
    private RasterInfo parseRasterInfo(String xml){
        try {
            Document document=XmlUtil.readDocumentFromStr(xml);
            Integer srid= XmlUtil.findfirstNodeIntValue(document,"//Srid");
            Double cellsize=XmlUtil.findfirstNodeDoubleValue(document,"//CellSize");
            Integer bandCount=XmlUtil.findfirstNodeIntValue(document,"//BandCount");
            Integer pixeltype=XmlUtil.findfirstNodeIntValue(document,"//PixelType");
            Double nodata=XmlUtil.findfirstNodeDoubleValue(document,"//NoDataValue");

            Double leftVal=XmlUtil.findfirstNodeDoubleValue(document,"//Left");
            Double bottomVal=XmlUtil.findfirstNodeDoubleValue(document,"//Bottom");
            Double rightVal=XmlUtil.findfirstNodeDoubleValue(document,"//Right");
            Double topVal=XmlUtil.findfirstNodeDoubleValue(document,"//Top");

            NodeList nodeList= XmlUtil.findNodeList(document,"//StaticsticInfo/Band");
            List<RasterStatisticInfo> statisticInfoList=new ArrayList<>();
            for(int i=0;i<nodeList.getLength();i++){
                Element elem=(Element)nodeList.item(i);
                RasterStatisticInfo statisticInfo=new RasterStatisticInfo();
                statisticInfo.setMinValue(XmlUtil.findfirstNodeDoubleValue(elem,"MinValue"));
                statisticInfo.setMaxValue(XmlUtil.findfirstNodeDoubleValue(elem,"MaxValue"));
                statisticInfo.setMeanValue(XmlUtil.findfirstNodeDoubleValue(elem,"Mean"));
                statisticInfo.setDeviationValue(XmlUtil.findfirstNodeDoubleValue(elem,"Deviation"));
                statisticInfoList.add(statisticInfo);
            }

            RasterInfo rasterInfo=new RasterInfo();
            rasterInfo.setBandCount(bandCount);
            rasterInfo.setPixelDataType(PixelDataType.getByValue(pixeltype));
            rasterInfo.setXResolution(cellsize);
            rasterInfo.setYResolution(cellsize);
            // A NaN NoDataValue means the raster has no invalid value. Otherwise the value fills
            // one slot per band, or a single slot when the band count is zero or less, as with the
            // -1 written for an unknown count. For example, 3 bands with NoDataValue 0 give [0.0,
            // 0.0, 0.0].
            rasterInfo.setHasInvalidValue(!nodata.isNaN());
            if(!nodata.isNaN()) {
                if(bandCount>0)
                    rasterInfo.setInvalidValue(new Double[bandCount]);
                else
                    rasterInfo.setInvalidValue(new Double[1]);
                Arrays.fill(rasterInfo.getInvalidValue(),nodata);
            }
            rasterInfo.setExtent(GeometryFunc.createEnvelope(leftVal,bottomVal,rightVal,topVal));
            rasterInfo.setStatisticInfos(statisticInfoList.toArray(new RasterStatisticInfo[0]));
            // A missing or non-positive Srid leaves the raster info without a spatial reference.
            if(srid!=null && srid>0)
                rasterInfo.setSpatialReferenceSystem(SpatialReferenceSystemFunc.createSpatialReference(srid));
            return rasterInfo;
        } catch (Exception e) {
            // Any parse failure yields null; readDataset then leaves the mosaic's extent unset.
            log.error("读取镶嵌数据集信息失败",e);
            return null;
        }
    }
}
