/*
 * Maps one row of public.gw_spatial_ref_metadata, which links a class name to its SRID, WKT,
 * resolution and tolerance. Lombok's @Data supplies the accessors. The instance methods insert or
 * update the row, and the static methods create the table and load, save or delete a row. Each
 * lookup, update and delete compares lower(class_name) with the lowercased argument, so class
 * names match whatever their case.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据空间表
 */
@Data
class PgSpatialRefMetadata {

    private static final Logger log = LoggerFactory.getLogger(PgSpatialRefMetadata.class);

    protected static final String tableName = "public.gw_spatial_ref_metadata";
    protected static final String classNameColumn = "class_name";//类名
    protected static final String sridColumn = "srid";//坐标系id
    protected static final String wktColumn = "wkt";//坐标系描述
    protected static final String resolutionColumn = "resolution";//分辨率
    protected static final String toleranceColumn = "tolerance";//容差值

    private String className; //类名
    private Integer srid; //坐标系id
    private String wkt; //坐标系描述
    private Double resolution; //分辨率
    private Double tolerance; //容差值

    //保存到数据库
    public void insert(PgWorkspace workspace){
        // Values are bound in the same order as the five column names joined above.
        String sql=String.format("INSERT INTO %s (%s) VALUES (?,?,?,?,?)",tableName,
                String.join(",",new String[]{
                classNameColumn,sridColumn,wktColumn,resolutionColumn,toleranceColumn}));
        List<Object> param=new ArrayList<>();
        param.add(className);
        param.add(srid);
        param.add(wkt);
        param.add(resolution);
        param.add(tolerance);
        workspace.excuteSql(sql, param.toArray());
    }

    //更新到数据库
    public void update(PgWorkspace workspace){
        // The class name serves only as the key, and the other four columns are overwritten, nulls
        // included.
        String sql=String.format("update %s set %s=?,%s=?,%s=?,%s=? where lower(%s)=?",
                tableName,
                sridColumn,
                wktColumn,
                resolutionColumn,
                toleranceColumn,
                classNameColumn);
        List<Object> param=new ArrayList<>();
        param.add(srid);
        param.add(wkt);
        param.add(resolution);
        param.add(tolerance);
        // The class name must be set, since it is lowercased to match the lower(class_name)
        // condition.
        param.add(this.className.toLowerCase());
        workspace.excuteSql(sql, param.toArray());
    }

    //创建数据库表
    public static void createTable(PgWorkspace workspace){
        // The table is created only when absent; class_name is limited to 64 characters and is the
        // primary key, so a second insert for the same name is rejected.
        if(!workspace.tableExists(tableName)){
            StringBuilder strSQL = new StringBuilder();
            strSQL.append("CREATE TABLE "+ tableName +" (\n");
            strSQL.append(classNameColumn+" varchar(64) NOT NULL,\n");
            strSQL.append(sridColumn +" int4,\n");
            strSQL.append(wktColumn +" text,\n");
            strSQL.append(resolutionColumn +" float8,\n");
            strSQL.append(toleranceColumn +" float8,\n");
            strSQL.append("CONSTRAINT gw_spatial_ref_metadata_pkey PRIMARY KEY (class_name))");

            String sql= strSQL.toString();
            log.info(sql);
            workspace.excuteSql(sql);
        }
    }

    //从数据库查询
    public static PgSpatialRefMetadata findByClassName(PgWorkspace workspace, String class_name){
        Map<String,Object> obj=workspace.queryOne(String.format("select * from %s where lower(%s)=?",tableName,classNameColumn),class_name.toLowerCase());
        if(obj==null)return null;
        PgSpatialRefMetadata meta=new PgSpatialRefMetadata();
        meta.className=(String)obj.get(classNameColumn);
        // Numeric columns are read through toString and parsed, which accepts whichever numeric
        // type the driver returns.
        meta.srid=Integer.parseInt(obj.get(sridColumn).toString());
        meta.wkt=(String)obj.get(wktColumn);
        meta.resolution=Double.parseDouble(obj.get(resolutionColumn).toString());
        meta.tolerance=Double.parseDouble(obj.get(toleranceColumn).toString());
        return meta;
    }

    //保存空间关联关系
    public static void save(PgWorkspace workspace,String class_name, ISpatialReferenceSystem spatialReferenceSystem){
        // Geographic systems get a tolerance of 1e-08, while all others and null get 0.001; the
        // resolution is a tenth of that, e.g. 0.001 gives 0.0001.
        double tolerance=toleranceOf(spatialReferenceSystem);
        double resolution=tolerance/10;
        // A null reference system is stored with srid 0 and an empty WKT.
        int srid=spatialReferenceSystem==null?0:spatialReferenceSystem.getSrid();
        String wkt=spatialReferenceSystem==null?"":spatialReferenceSystem.getWkt();

        PgSpatialRefMetadata meta=new PgSpatialRefMetadata();
        meta.className = class_name;
        meta.srid = srid;
        meta.wkt=wkt;
        meta.resolution=resolution;
        meta.tolerance=tolerance;

        // This always inserts; syncDataset calls it only after findByClassName returned null.
        meta.insert(workspace);
    }

    //删除类名关联
    public static void delete(PgWorkspace workspace, String class_name){
        String sql=String.format("delete from %s where lower(%s)=?",tableName,classNameColumn);
        workspace.excuteSql(sql, class_name.toLowerCase());
    }



    protected static double toleranceOf(ISpatialReferenceSystem spatialReferenceSystem){
        // Default tolerance for projected systems, for other non-geographic systems and for a null
        // system.
        double tolerance= 0.001;
        if(spatialReferenceSystem!=null &&spatialReferenceSystem.getType()== SpatialReferenceSystemType.Geographic){
            tolerance= 1e-08;
        }
        return tolerance;
    }

    @Override
    public String toString() {
        return "PgWorkspaceMetaSpatialRef(class_name=" + getClassName() + ", srid=" + getSrid() + ", wkt=" + getWkt()
                + ", resolution=" + getResolution() + ", tolerance=" + getTolerance() + ")";
    }
}
