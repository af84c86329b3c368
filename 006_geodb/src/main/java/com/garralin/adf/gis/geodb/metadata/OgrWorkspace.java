/*
 * Adapts a GDAL/OGR data source to the workspace interface, exposing each OGR layer as either a
 * feature class or an attribute table. A workspace is built from a connection string and,
 * optionally, a driver name. open must succeed before the dataset, transaction and creation
 * methods are used, because they all read the shared dataSource field. Reading goes through
 * toDataset, which decodes the layer's OGR geometry code, converts its field definitions and picks
 * the dataset kind. Creation runs the other way: fields and geometry settings are turned into OGR
 * definitions, and the new layer is then re-read through toDataset. The package-visible static
 * helpers at the end convert fields, copy feature values into rows and apply query filters to
 * layers.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.LicChecker;
import com.garralin.adf.gis.basic.RefObject;
import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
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
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.ISpatialFilter;
import com.garralin.adf.gis.geodb.ogr.OgrWorkspaceFactory;
import com.garralin.adf.gis.raster.info.PixelDataType;
import com.garralin.atlas.web.api.v2.license.authorize.LicenseCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds at most one OGR DataSource; a null dataSource means closed. close frees the native object
 * before clearing the reference. Apart from the constructors, open, getOpened, close, the
 * accessors and the methods that only throw, the methods dereference dataSource and so need a
 * prior successful open.
 */
public class OgrWorkspace implements IFeatureWorkspace {
    /**
     * 默认的Fid字段名（OID）
     */
    public final static String DEFAULT_FID_COLUMN = "FID";

    /**
     * 默认的几何字段名（SHAPE）
     */
    public final static String DEFAULT_SHAPE_COLUMN = "Shape";

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    //工作空间工厂
    private IWorkspaceFactory workspaceFactory = null;
    //数据源驱动名
    public String driverName = null;
    //数据源连接串
    private String connectionString = null;
    //数据源对象
    public DataSource dataSource = null;
    //是否处于事务之中
    protected boolean inTransaction = false;

    static {
        // The static initializer runs once, when the class is first loaded and before any
        // workspace can be built. It calls the module check while holding the LicenseCheck class
        // lock, so it runs one at a time with other code synchronized on that same lock.
        synchronized(LicenseCheck.class) {
            LicenseCheck.checkModule(LicChecker.EnumModule.modGIS.value);
        }
    }

    /**
     * Leaves driverName null, so open lets OGR pick a driver from the connection string and then
     * records the driver it chose.
     */
    public OgrWorkspace(IWorkspaceFactory service, String connectionString) {
        this.connectionString = connectionString;
        this.workspaceFactory = service;
    }

    /**
     * With a driver name, open uses only that driver. If GDAL has no driver registered under the
     * name, open reports false.
     */
    public OgrWorkspace(IWorkspaceFactory service, String driverName, String connectionString) {
        this.driverName = driverName;
        this.connectionString = connectionString;
        this.workspaceFactory = service;
    }

    /**
     * inheritdoc
     */
    @Override
    public String getConnectionString() {
        return connectionString;
    }

    /**
     * inheritdoc
     */
    @Override
    public IWorkspaceFactory getWorkspaceFactory() {
        return workspaceFactory;
    }

    /**
     * inheritdoc
     */
    @Override
    public boolean getOpened() {
        // Reports only whether a DataSource object is held; it does not check that the underlying
        // file or database is still reachable.
        return dataSource != null;
    }

    /**
     * inheritdoc
     */
    @Override
    public boolean open() {
        // Repeated calls return true at once while a source is held, so a driverName changed after
        // opening has no effect until close and a new open.
        try {
            if (dataSource != null) {
                return true;
            }

            if(driverName != null && !driverName.isEmpty()){
                Driver oDriver = ogr.GetDriverByName(driverName);
                if(oDriver == null){
                    throw new RuntimeException(driverName + " 驱动不可用！");
                }

                // Update mode (1) is tried first so that layers can be created, deleted and
                // edited. Read-only mode (0) is the fallback for sources that can only be opened
                // for reading.
                dataSource = oDriver.Open(connectionString, 1);
                if(dataSource == null){
                    dataSource = oDriver.Open(connectionString, 0);
                }
            }
            else {
                // Same update-then-read-only order, without a fixed driver, so OGR tries its
                // registered drivers.
                dataSource = ogr.Open(connectionString, 1);
                if (dataSource == null) {
                    dataSource = ogr.Open(connectionString, 0);
                }
            }

            //如果是shp目录，并且不存在shape则创建
            if(dataSource == null){
                File directory = new File(connectionString);

                // A directory path ending in .gdb is excluded, so only other existing folders that
                // OGR could not open become a new shapefile data source. Example: an existing
                // folder data/out gets one, while data/out.gdb makes open return false.
                if(directory.isDirectory() && directory.exists()
                        && !directory.getName().toLowerCase().endsWith(".gdb")) {
                    Driver driver = ogr.GetDriverByName("ESRI Shapefile");
                    // The driver lookup result is used without a null check; if it is null, the
                    // resulting exception is caught below and open returns false.
                    dataSource = driver.CreateDataSource(connectionString);
                }
            }

            if(dataSource == null){
                log.error(connectionString + " 打开失败");
                return false;
            }

            // The real driver name is stored even when one was supplied, because getDatasets
            // compares it with "PGeo" to decide whether to hide system layers.
            driverName = dataSource.GetDriver().GetName();
        } catch (Exception ex) {
            // Any exception, including the missing-driver RuntimeException above, is logged and
            // turned into a false return with the field cleared, so getOpened stays false after a
            // failed open.
            log.error(connectionString + " 打开失败", ex);
            dataSource = null;
            return false;
        }
        return true;
    }

    /**
     * inheritdoc
     */
    @Override
    public void close() {
        // delete releases the native GDAL object, which flushes pending writes and closes the file
        // or connection. The reference is then nulled so that getOpened reports false and a later
        // open starts fresh.
        if (dataSource != null) {
            dataSource.delete();
        }
        dataSource = null;
    }

    /**
     * inheritdoc
     */
    @Override
    public IFeatureWorkspace clone() {
        // The copy is opened through a new factory from the connection string alone. The other
        // three arguments are null, and neither this instance's driver name nor its open state is
        // passed on.
        return (new OgrWorkspaceFactory()).openWorkspace(connectionString, null, null, null);
    }

    /**
     * inheritdoc
     */
    @Override
    public List<IGeoDataset> getDatasets() {
        // Layers are visited in data source index order, so the returned list follows OGR's layer
        // order.
        List<IGeoDataset> datasets = new ArrayList<>();

        int layerCount = dataSource.GetLayerCount();
        for (int i = 0; i < layerCount; i++) {
            Layer layer = dataSource.GetLayerByIndex(i);

            // System layer names are hidden only for the PGeo driver; with any other driver every
            // layer is returned. driverName is filled by open, so this needs a successful open
            // first.
            if(driverName.equals("PGeo") && isSystemLayer(layer.GetName())){
                continue;
            }

            // toDataset returns null only for a null layer, so this drops indexes for which OGR
            // handed back no layer.
            IGeoDataset dataset = toDataset(layer);

            if (dataset != null) {
                datasets.add(dataset);
            }
        }

        return datasets;
    }

    /**
     * Classifies personal-geodatabase bookkeeping tables by name. The prefix and suffix tests are
     * case-sensitive, while the two selection names match in any case. So GDB_Items and
     * Roads_SHAPE_Index are system layers, gdb_items is not, and SELECTIONS is.
     */
    private boolean isSystemLayer(String layerName){
        if(layerName.startsWith("GDB_") || layerName.endsWith("_SHAPE_Index")){
            return true;
        }

        if(layerName.equalsIgnoreCase("SelectedObjects")
                || layerName.equalsIgnoreCase("Selections")){
            return true;
        }

        return false;
    }

    /**
     * inheritdoc
     */
    @Override
    public List<IGeoDataset> getDatasets(GeoDatasetType... eTypes) {
        // A null array returns every dataset, while an explicitly empty array matches nothing and
        // gives an empty list. Either way, all layers are converted before any filtering.
        List<IGeoDataset> datasets = getDatasets();
        if (eTypes == null) {
            return datasets;
        }

        List<GeoDatasetType> datasetTypes = Arrays.asList(eTypes);
        return datasets.stream().filter(d -> datasetTypes.contains(d.getType())).collect(Collectors.toList());
    }

    /**
     * inheritdoc
     */
    @Override
    public List<String> getDatasetNames(GeoDatasetType eType) {
        // A single type is wrapped in a one-element array, so a null eType does not mean "all". It
        // matches only datasets whose type is null. Names come back in layer order.
        return getDatasets(eType).stream().map(IGeoDataset::getName).collect(Collectors.toList());
    }

    /**
     * inheritdoc
     */
    @Override
    public boolean datasetExist(String szName) {
        // Existence is OGR's own name lookup, whereas deleteDataset scans the layer names itself
        // and ignores case.
        Layer oLayer = dataSource.GetLayerByName(szName);
        if (oLayer != null) {
            return true;
        }
        return false;
    }

    /**
     * inheritdoc
     */
    @Override
    public IGeoDataset openGeoDataset(String szName) {
        // An unknown name gives a null layer, which toDataset turns into a null result rather than
        // an exception.
        Layer oLayer = dataSource.GetLayerByName(szName);
        return toDataset(oLayer);
    }

    /**
     * Makes the same capability test that deleteDataset makes. Being protected, it lets subclasses
     * ask ahead, because deleteDataset throws rather than returning false when the capability is
     * missing.
     */
    protected boolean supportsDeleteLayer(){
        if (dataSource.TestCapability("DeleteLayer")) {
            return true;
        }

        return false;
    }

    /**
     * 按名称（忽略大小写）删除图层
     */
    public boolean deleteDataset(String szName) {
        // A driver that cannot delete is reported by an exception, while a name that matches no
        // layer returns false, so the two outcomes stay distinguishable.
        if(!dataSource.TestCapability("DeleteLayer")){
            throw new UnsupportedOperationException("不支持删除数据集");
        }

        int layerCount = dataSource.GetLayerCount();
        for (int i = 0; i < layerCount; i++) {
            Layer layer = dataSource.GetLayerByIndex(i);
            String layerName = layer.GetName();

            // Only the first case-insensitive match is deleted, by its index. With layers Roads
            // and ROADS, deleteDataset("roads") removes whichever comes first and leaves the
            // other. The result is true only when DeleteLayer returns error code 0.
            if(layerName.equalsIgnoreCase(szName)){
                int err = dataSource.DeleteLayer(i);
                return err == 0;
            }
        }

        return false;
    }

    /**
     * inheritdoc
     */
    @Override
    public boolean getInTransaction() {
        // On a source without transaction support this always returns false, even after
        // beginTransaction, because begin is then a no-op.
        if (dataSource.TestCapability("Transactions")) {
            return inTransaction;
        }

        return false;
    }

    /**
     * inheritdoc
     */
    @Override
    public void beginTransaction() {
        if (dataSource.TestCapability("Transactions")) {
            // The flag is raised only after StartTransaction returns, so an exception from GDAL
            // leaves it false.
            dataSource.StartTransaction();
            inTransaction = true;
        }
    }

    /**
     * inheritdoc
     */
    @Override
    public void commitTransaction() {
        if (dataSource.TestCapability("Transactions")) {
            // The flag is cleared before the commit call, so it reads false afterwards even if
            // CommitTransaction throws.
            inTransaction = false;
            dataSource.CommitTransaction();
        }
    }

    /**
     * inheritdoc
     */
    @Override
    public void rollbackTransaction() {
        if (dataSource.TestCapability("Transactions")) {
            // As in commit, the flag is cleared first and stays false if the rollback throws.
            inTransaction = false;
            dataSource.RollbackTransaction();
        }
    }

    /**
     * inheritdoc
     */
    @Override
    public int excuteSql(String sql) {
        // Non-query SQL is refused; of the SQL methods, only excuteQuerySql passes a statement on
        // to OGR.
        throw new UnsupportedOperationException("不支持执行sql！");
    }

    /**
     * inheritdoc
     */
    @Override
    public int excuteSql(String sql, Object... args) {
        throw new UnsupportedOperationException("不支持执行sql！");
    }

    /**
     * inheritdoc
     */
    @Override
    public ICursor excuteQuerySql(String sql) {
        // The cursor is built over the shared data source, so the workspace must already be open
        // when this is called.
        return new OgrCursor(dataSource, sql);
    }

    /**
     * inheritdoc
     */
    @Override
    public Object queryScalar(String sql, Object... args) {
        throw new UnsupportedOperationException();
    }

    /**
     * inheritdoc
     */
    @Override
    public Map<String, Object> queryOne(String sql, Object... args) {
        throw new UnsupportedOperationException();
    }

    /**
     * inheritdoc
     */
    @Override
    public List<Map<String, Object>> queryList(String sql, Object... args) {
        throw new UnsupportedOperationException();
    }

    /**
     * inheritdoc
     */
    @Override
    public boolean dataExist(String sql, Object... args) {
        throw new UnsupportedOperationException();
    }

    /**
     * Has no work to do and returns at once; the create methods flush their own writes through
     * SyncToDisk.
     */
    @Override
    public void synchronize() {

    }

    @Override
    public void synchronizeDataset(String szName) {

    }

    @Override
    public IFeatureDataset openFeatureDataset(String szName) {
        // Returns null instead of throwing, unlike createFeatureDataset, so callers must check the
        // result.
        return null;
    }

    @Override
    public IFeatureDataset createFeatureDataset(String szName,
                                                ISpatialReferenceSystem pSpatialReferenceSystem) {

        throw new UnsupportedOperationException("不支持创建要素数据集！");
    }

    /**
     * inheritdoc
     */
    @Override
    public IFeatureClass openFeatureClass(String szName) {
        // An unknown name gives null. A known name is cast to IFeatureClass without a check, so it
        // must resolve to a layer that toDataset treats as a feature class.
        Layer oLayer = dataSource.GetLayerByName(szName);
        return (IFeatureClass) toDataset(oLayer);
    }

    /**
     * inheritdoc
     */
    @Override
    public IFeatureClass createFeatureClass(String szName, IFields pFields,
                                            FeatureType eType, String shapeFieldName,
                                            String pConfigKeyword) {

        // The requested feature type and config keyword are not used. The OGR geometry type comes
        // only from the field named by shapeFieldName.
        return createLayerFeatureClass(szName, pFields, shapeFieldName);
    }

    /**
     * 创建图层要素类
     */
    public IFeatureClass createLayerFeatureClass(String szName, IFields pFields,
                                                 String shapeFieldName) {
        // Both preconditions are checked before anything is written: the source must allow layer
        // creation, and no layer may already answer to the name.
        if(!dataSource.TestCapability("CreateLayer")) {
            throw new RuntimeException("不支持创建数据集");
        }

        if(datasetExist(szName)) {
            throw new RuntimeException("数据集已存在：" + szName);
        }

        int eGeomType = ogr.wkbNone;
        // The shape field is matched ignoring case and cast to GeometryField, so whatever field
        // carries that name must be a GeometryField for the switch below to read it.
        GeometryField geometryField = Arrays.stream(pFields.toArray())
                .filter(f -> f.getName().equalsIgnoreCase(shapeFieldName))
                .map(p->(GeometryField)p)
                .findFirst().orElse(null);

        // Each geometry kind maps to the OGR code with matching dimensions: ZM, Z (the 25D codes),
        // M, or plain XY. For example, a Polyline field with CoordinateType.Z becomes
        // wkbMultiLineString25D, while a LineString field with Z becomes wkbLineString25D.
        switch (geometryField.getGeometryType()) {
            case Point:
                if(geometryField.getCoordinateType() == CoordinateType.ZM) {
                    eGeomType = ogr.wkbPointZM;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.Z) {
                    eGeomType = ogr.wkbPoint25D;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.M) {
                    eGeomType = ogr.wkbPointM;
                }
                else {
                    eGeomType = ogr.wkbPoint;
                }
                break;
            case MultiPoint:
                if(geometryField.getCoordinateType() == CoordinateType.ZM) {
                    eGeomType = ogr.wkbMultiPointZM;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.Z) {
                    eGeomType = ogr.wkbMultiPoint25D;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.M) {
                    eGeomType = ogr.wkbMultiPointM;
                }
                else {
                    eGeomType = ogr.wkbMultiPoint;
                }
                break;
            case LineString:
                if(geometryField.getCoordinateType() == CoordinateType.ZM) {
                    eGeomType = ogr.wkbLineStringZM;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.Z) {
                    eGeomType = ogr.wkbLineString25D;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.M) {
                    eGeomType = ogr.wkbLineStringM;
                }
                else {
                    eGeomType = ogr.wkbLineString;
                }
                break;
            case Polyline:
                if(geometryField.getCoordinateType() == CoordinateType.ZM) {
                    eGeomType = ogr.wkbMultiLineStringZM;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.Z) {
                    eGeomType = ogr.wkbMultiLineString25D;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.M) {
                    eGeomType = ogr.wkbMultiLineStringM;
                }
                else {
                    eGeomType = ogr.wkbMultiLineString;
                }
                break;
            case LinearRing:
                // LinearRing maps to one code whatever the coordinate type, so any Z or M on such
                // a field is dropped.
                eGeomType = ogr.wkbLinearRing;
                break;
            case Polygon:
                if(geometryField.getCoordinateType() == CoordinateType.ZM) {
                    eGeomType = ogr.wkbPolygonZM;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.Z) {
                    eGeomType = ogr.wkbPolygon25D;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.M) {
                    eGeomType = ogr.wkbPolygonM;
                }
                else {
                    eGeomType = ogr.wkbPolygon;
                }
                break;
            case MultiPolygon:
                if(geometryField.getCoordinateType() == CoordinateType.ZM) {
                    eGeomType = ogr.wkbMultiPolygonZM;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.Z) {
                    eGeomType = ogr.wkbMultiPolygon25D;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.M) {
                    eGeomType = ogr.wkbMultiPolygonM;
                }
                else {
                    eGeomType = ogr.wkbMultiPolygon;
                }
                break;
            case Cube:
                // OGR Curve 类型（13 / 1013 / 2013 / 3013）
                if(geometryField.getCoordinateType() == CoordinateType.ZM) {
                    eGeomType = 3013;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.Z) {
                    eGeomType = 1013;
                }
                else if(geometryField.getCoordinateType() == CoordinateType.M) {
                    eGeomType = 2013;
                }
                else {
                    eGeomType = 13;
                }
                break;
            default:
                // Any other geometry type, including Unknown, stops creation before a layer
                // exists, so nothing is written.
                throw new RuntimeException("不支持的几何类型：" + geometryField.getGeometryType().toString());
        }

        SpatialReference srs = null;
        // Without a spatial reference on the geometry field, the layer is created with none.
        // Otherwise the SRS is rebuilt from the field's WKT text.
        if(geometryField.getSpatialReferenceSystem() != null){
            srs = new SpatialReference(geometryField.getSpatialReferenceSystem().getWkt());
        }
        Vector<String> options = new Vector<>();
        // Layer creation option asking the driver for UTF-8 text; createTable passes the same
        // option.
        options.add("ENCODING=UTF-8");
        Layer layer = dataSource.CreateLayer(szName, srs, eGeomType, options);
        // A null layer means the driver refused to create it; the message carries the connection
        // string and the layer name.
        if(layer == null) {
            throw new RuntimeException(connectionString + "创建图层[" + szName + "]失败");
        }

        //创建字段
        for(IField field : pFields){
            // 不处理系统字段
            if (field.getFieldType() == FieldType.OID) {
                continue;
            }

            // This check ignores case, matching the shape field lookup above.
            if(field.getName().equalsIgnoreCase(shapeFieldName)) {
                continue;
            }

            //OID主键，跳过
            if (field.getName().equalsIgnoreCase(getFidColumnName(layer))) {
                // The FID and geometry column names are asked of the layer just created, not taken
                // from pFields. When the layer reports no FID column, the fallback name FID is
                // used, so a field called fid is skipped too.
                continue;
            }

            // 几何字段，跳过
            if (field.getName().equalsIgnoreCase(layer.GetGeometryColumn())) {
                continue;
            }

            // 存在忽略
            if (layer.GetLayerDefn().GetFieldIndex(field.getName()) >= 0) {
                continue;
            }

            // toOgrFieldDefn throws for field types it cannot map. That happens outside the try,
            // so the exception reaches the caller without the layer name attached.
            FieldDefn oFldDefn = toOgrFieldDefn(field);
            try {
                // A failed CreateField is rethrown with the layer and field names. The layer
                // created above stays in the data source.
                layer.CreateField(oFldDefn);
            }
            catch (Exception ex) {
                throw new RuntimeException(String.format("[%s]创建字段[%s (%s)]失败，",
                        szName, field.getName(), field.getFieldType().toString()), ex);
            }
        }

        // The layer and then the data source are flushed before the layer is re-read, so the
        // result is built from the definition after all fields were added.
        layer.SyncToDisk();
        syncDataSource();

        // Rebuilding through toDataset means the result reflects the driver's actual field list
        // and types, not the pFields passed in. The cast needs the layer to come back as a feature
        // class.
        return (IFeatureClass)toDataset(layer);
    }

    /**
     * inheritdoc
     */
    @Override
    public ITable createTable(String szName, IFields pFields) {
        // Same preconditions as createLayerFeatureClass: creation capability first, then the name
        // must be free.
        if(!dataSource.TestCapability("CreateLayer")) {
            throw new RuntimeException("不支持创建数据集");
        }

        if(datasetExist(szName)) {
            throw new RuntimeException("数据集已存在：" + szName);
        }

        Vector<String> options = new Vector<>();
        options.add("ENCODING=UTF-8");
        // Tables are created as layers with unknown geometry and no spatial reference; unlike
        // feature classes, a failed CreateField is not checked here.
        Layer layer = dataSource.CreateLayer(szName, null, ogr.wkbUnknown, options);
        if(layer == null) {
            throw new RuntimeException(connectionString + "创建图层[" + szName + "]失败");
        }

        for(IField field : pFields){
            // Only OID fields are skipped here. Every other field goes to toOgrFieldDefn, which
            // throws for a Shape field, so pFields must hold no geometry field.
            if(field.getFieldType() == FieldType.OID) {
                continue;
            }

            FieldDefn oFldDefn = toOgrFieldDefn(field);
            layer.CreateField(oFldDefn);
        }
        layer.SyncToDisk();
        syncDataSource();

        // wkbUnknown decodes to an unknown feature type, so this cast holds only when the driver
        // also reports an empty geometry column name. Otherwise toDataset builds a feature class.
        return (ITable)toDataset(layer);
    }

    /**
     * 将数据源同步到磁盘，失败只记录日志
     */
    private void syncDataSource(){
        // Flush errors are logged, not thrown, so the create methods still return their dataset
        // when SyncToDisk fails.
        try{
            dataSource.SyncToDisk();
        }
        catch (Exception e){
            log.error("syncToDisk失败：" + e.getMessage());
        }
    }

    /**
     * inheritdoc
     */
    @Override
    public ITableView openTableView(String szName) {
        throw new UnsupportedOperationException("不支持视图！");
    }

    /**
     * inheritdoc
     */
    @Override
    public ITableView createTableView(String szName, String szSQL) {
        throw new UnsupportedOperationException("不支持视图！");
    }

    /**
     * inheritdoc
     */
    @Override
    public ITable openTable(String szName) {
        // Like openFeatureClass: null for an unknown name and an unchecked cast for a known one.
        Layer oLayer = dataSource.GetLayerByName(szName);
        return (ITable)toDataset(oLayer);
    }

    @Override
    public IMosaicDataset openMosaicDataset(String szName) {
        throw new UnsupportedOperationException("不支持打开镶嵌数据集！");
    }

    /**
     * inheritdoc
     */
    @Override
    public IMosaicDataset createMosaicDataset(
            String szName,
            IFields pFields,
            ISpatialReferenceSystem spatialReferenceSystem,
            int nBandCount,
            PixelDataType ePixelType) {

        throw new UnsupportedOperationException("不支持创建镶嵌数据集！");
    }

    @Override
    public IGroupDataset createGroupDataset(String szName, String aliasName) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public IGroupDataset openGroupDataset(String szName) {
        throw new UnsupportedOperationException("不支持的操作");
    }

    /**
     * Converts one OGR layer into this package's dataset model. A layer becomes a feature class
     * when its declared geometry code decodes to a known type or it names a geometry column;
     * otherwise it becomes a table. Both kinds get an OID field named after the layer's FID
     * column.
     */
    private IGeoDataset toDataset(Layer oLayer){
        if(oLayer == null){
            return null;
        }

        IGeoDataset dataset = null;

        //要素类型
        FeatureType eFeatureType = FeatureType.Unknown;
        //几何类型
        GeometryType eGeometryType = GeometryType.Unknown;
        //坐标类型
        CoordinateType eCoordinateType = CoordinateType.XY;

        int ogrGeoType = oLayer.GetGeomType();
        RefObject<FeatureType> refFt = new RefObject<>();
        RefObject<GeometryType> refGT = new RefObject<>();
        RefObject<CoordinateType> refCT = new RefObject<>();
        // decodeGeometryType writes through the three RefObject holders and resets them to
        // Unknown, Unknown and XY before matching, so they hold values even for codes it does not
        // list.
        decodeGeometryType(ogrGeoType, refFt, refGT, refCT);

        eFeatureType = refFt.get();
        eGeometryType = refGT.get();
        eCoordinateType = refCT.get();

        List<IField> pFields = new ArrayList<>();
        FeatureDefn oFeatureDefn = oLayer.GetLayerDefn();
        int nFieldCount = oFeatureDefn.GetFieldCount();
        // Every OGR attribute field is converted in order. List-typed fields come back as
        // FieldType.Unknown rather than being dropped.
        for(int i = 0; i < nFieldCount; ++i){
            FieldDefn oField = oFeatureDefn.GetFieldDefn(i);
            pFields.add(toField(oField));
        }

        //主键字段
        String oidFieldName = getFidColumnName(oLayer);

        // A field already carrying the FID name, ignoring case, is reused in place, renamed to the
        // exact FID name and retyped as OID. Otherwise a new field is inserted at index 0. Example
        // with FID column FID: [NAME, fid] keeps its order, with fid becoming FID of type OID, and
        // [NAME] becomes [FID, NAME].
        IField oidField = pFields.stream().filter(f->f.getName().equalsIgnoreCase(oidFieldName))
                .findFirst().orElse(null);
        if(oidField == null){
            oidField = new Field();
            pFields.add(0, oidField);
        }
        oidField.setName(oidFieldName);
        oidField.setAliasName(oidFieldName);
        oidField.setFieldType(FieldType.OID);

        //图层名称
        String layerName = oLayer.GetName();

        //别名
        String layerAliasName = oLayer.GetDescription();
        // Only a null description falls back to the layer name; an empty description is kept as
        // the alias.
        if(layerAliasName == null){
            layerAliasName = layerName;
        }

        //几何字段名
        if(eFeatureType != FeatureType.Unknown || (oLayer.GetGeometryColumn() != null &&
                oLayer.GetGeometryColumn().length() != 0)){

            //检查第一个要素，确定要素类型、几何类型、坐标类型
            if(eFeatureType == FeatureType.Unknown){
                // A layer with a geometry column but a generic declared type takes its types from
                // the first feature's geometry. If the layer is empty or that feature has no
                // geometry, the types stay Unknown and the layer is still a feature class.
                try {
                    oLayer.ResetReading();
                    Feature oFeature = oLayer.GetNextFeature();
                    if(oFeature != null && oFeature.GetGeometryRef() != null) {
                        Geometry oGeome = oFeature.GetGeometryRef();
                        ogrGeoType = oGeome.GetGeometryType();
                        decodeGeometryType(ogrGeoType, refFt, refGT, refCT);
                        eFeatureType = refFt.get();
                        eGeometryType = refGT.get();
                        eCoordinateType = refCT.get();
                    }
                } catch (Exception error){
                    log.error("获取要素类型异常", error);
                }
                // Reading is reset after the probe, even when it threw, so later readers start
                // from the first feature.
                oLayer.ResetReading();
            }

            OgrFeatureClass oFeatureClass = new OgrFeatureClass(this, layerName, layerAliasName, eFeatureType);
            oFeatureClass.setGeometryType(eGeometryType);
            oFeatureClass.setCoordinateType(eCoordinateType);

            //空间参考
            SpatialReference ogrSr = oLayer.GetSpatialRef();
            if(ogrSr != null){
                oFeatureClass.setSpatialReferenceSystem(
                        SpatialReferenceSystemFunc.createSpatialReferenceByObject(ogrSr));
            }

            //Shape字段
            String geometryFieldName = oLayer.GetGeometryColumn();
            // Falls back to DEFAULT_SHAPE_COLUMN when only the decoded type made this a feature
            // class, the same fallback that getGeometryColumnName applies.
            if (geometryFieldName == null || geometryFieldName.isEmpty()) {
                geometryFieldName = DEFAULT_SHAPE_COLUMN;
            }
            GeometryField geometryField = new GeometryField();
            geometryField.setName(geometryFieldName);
            geometryField.setAliasName(geometryFieldName);
            geometryField.setFieldType(FieldType.Shape);
            geometryField.setGeometryType(eGeometryType);
            geometryField.setCoordinateType(eCoordinateType);
            geometryField.setSpatialReferenceSystem(oFeatureClass.getSpatialReferenceSystem());

            //Shape放在第二位
            pFields.add(1, geometryField);

            oFeatureClass.setOidFieldName(oidFieldName);
            oFeatureClass.setShapeFieldName(geometryFieldName);
            oFeatureClass.setFields(new Fields(pFields));

            // GDAL returns the extent as minX, maxX, minY, maxY. The call passes elements 0, 2, 1
            // and 3, that is, minX, minY, maxX, maxY.
            double[] dblExtend = oLayer.GetExtent();
            if(dblExtend != null){
                oFeatureClass.setExtent(GeometryFunc.createEnvelope(
                        dblExtend[0], dblExtend[2], dblExtend[1], dblExtend[3]));
            }

            dataset = oFeatureClass;
        }
        else {
            // A table gets no shape field, spatial reference or extent, only its names and the
            // field list with the OID field.
            OgrTable table = new OgrTable(this, layerName, layerAliasName);

            table.setOidFieldName(oidFieldName);

            table.setFields(new Fields(pFields));

            dataset = table;
        }

        return dataset;
    }

    /**
     * Maps an OGR geometry code to a feature kind, a geometry kind and a dimension. Point codes
     * give feature type Point, line codes give Polyline and polygon codes give Polygon, while the
     * geometry type keeps the single-or-multi distinction. Example: wkbMultiPolygon25D gives
     * Polygon, MultiPolygon and Z.
     */
    private void decodeGeometryType(int ogrGeoType, RefObject<FeatureType> eFeatureType,
                                    RefObject<GeometryType> eGeometryType, RefObject<CoordinateType> refCoordinateType){

        eFeatureType.set(FeatureType.Unknown);
        eGeometryType.set(GeometryType.Unknown);
        refCoordinateType.set(CoordinateType.XY);

        switch (ogrGeoType){
            case ogr.wkbPoint:
                eFeatureType.set(FeatureType.Point);
                eGeometryType.set(GeometryType.Point);
                break;
            case ogr.wkbPointM:
                eFeatureType.set(FeatureType.Point);
                eGeometryType.set(GeometryType.Point);
                refCoordinateType.set(CoordinateType.M);
                break;
            case ogr.wkbPoint25D:
                eFeatureType.set(FeatureType.Point);
                eGeometryType.set(GeometryType.Point);
                refCoordinateType.set(CoordinateType.Z);
                break;
            case ogr.wkbPointZM:
                eFeatureType.set(FeatureType.Point);
                eGeometryType.set(GeometryType.Point);
                refCoordinateType.set(CoordinateType.ZM);
                break;
            case ogr.wkbMultiPoint:
                eFeatureType.set(FeatureType.Point);
                eGeometryType.set(GeometryType.MultiPoint);
                refCoordinateType.set(CoordinateType.XY);
                break;
            case ogr.wkbMultiPointM:
                eFeatureType.set(FeatureType.Point);
                eGeometryType.set(GeometryType.MultiPoint);
                refCoordinateType.set(CoordinateType.M);
                break;
            case ogr.wkbMultiPoint25D:
                eFeatureType.set(FeatureType.Point);
                eGeometryType.set(GeometryType.MultiPoint);
                refCoordinateType.set(CoordinateType.Z);
                break;
            case ogr.wkbMultiPointZM:
                eFeatureType.set(FeatureType.Point);
                eGeometryType.set(GeometryType.MultiPoint);
                refCoordinateType.set(CoordinateType.ZM);
                break;
            // The linear ring code is read as a plain XY line string, so it reports LineString
            // rather than LinearRing.
            case ogr.wkbLinearRing:
            case ogr.wkbLineString:
                eFeatureType.set(FeatureType.Polyline);
                eGeometryType.set(GeometryType.LineString);
                refCoordinateType.set(CoordinateType.XY);
                break;
            case ogr.wkbLineStringM:
                eFeatureType.set(FeatureType.Polyline);
                eGeometryType.set(GeometryType.LineString);
                refCoordinateType.set(CoordinateType.M);
                break;
            case ogr.wkbLineString25D:
                eFeatureType.set(FeatureType.Polyline);
                eGeometryType.set(GeometryType.LineString);
                refCoordinateType.set(CoordinateType.Z);
                break;
            case ogr.wkbLineStringZM:
                eFeatureType.set(FeatureType.Polyline);
                eGeometryType.set(GeometryType.LineString);
                refCoordinateType.set(CoordinateType.ZM);
                break;
            case ogr.wkbMultiLineString:
                eFeatureType.set(FeatureType.Polyline);
                eGeometryType.set(GeometryType.Polyline);
                refCoordinateType.set(CoordinateType.XY);
                break;
            case ogr.wkbMultiLineStringM:
                eFeatureType.set(FeatureType.Polyline);
                eGeometryType.set(GeometryType.Polyline);
                refCoordinateType.set(CoordinateType.M);
                break;
            case ogr.wkbMultiLineString25D:
                eFeatureType.set(FeatureType.Polyline);
                eGeometryType.set(GeometryType.Polyline);
                refCoordinateType.set(CoordinateType.Z);
                break;
            case ogr.wkbMultiLineStringZM:
                eFeatureType.set(FeatureType.Polyline);
                eGeometryType.set(GeometryType.Polyline);
                refCoordinateType.set(CoordinateType.ZM);
                break;
            case ogr.wkbPolygon:
                eFeatureType.set(FeatureType.Polygon);
                eGeometryType.set(GeometryType.Polygon);
                refCoordinateType.set(CoordinateType.XY);
                break;
            case ogr.wkbPolygonM:
                eFeatureType.set(FeatureType.Polygon);
                eGeometryType.set(GeometryType.Polygon);
                refCoordinateType.set(CoordinateType.M);
                break;
            case ogr.wkbPolygon25D:
                eFeatureType.set(FeatureType.Polygon);
                eGeometryType.set(GeometryType.Polygon);
                refCoordinateType.set(CoordinateType.Z);
                break;
            case ogr.wkbPolygonZM:
                eFeatureType.set(FeatureType.Polygon);
                eGeometryType.set(GeometryType.Polygon);
                refCoordinateType.set(CoordinateType.ZM);
                break;
            case ogr.wkbMultiPolygon:
                eFeatureType.set(FeatureType.Polygon);
                eGeometryType.set(GeometryType.MultiPolygon);
                refCoordinateType.set(CoordinateType.XY);
                break;
            case ogr.wkbMultiPolygonM:
                eFeatureType.set(FeatureType.Polygon);
                eGeometryType.set(GeometryType.MultiPolygon);
                refCoordinateType.set(CoordinateType.M);
                break;
            case ogr.wkbMultiPolygon25D:
                eFeatureType.set(FeatureType.Polygon);
                eGeometryType.set(GeometryType.MultiPolygon);
                refCoordinateType.set(CoordinateType.Z);
                break;
            case ogr.wkbMultiPolygonZM:
                eFeatureType.set(FeatureType.Polygon);
                eGeometryType.set(GeometryType.MultiPolygon);
                refCoordinateType.set(CoordinateType.ZM);
                break;
            // Unlisted codes, such as wkbUnknown, give Unknown for both kinds, with the dimension
            // left at XY from the reset above.
            default:
                eFeatureType.set(FeatureType.Unknown);
                eGeometryType.set(GeometryType.Unknown);
                break;
        }
    }

    /**
     * Builds an OGR field definition from a model field. Types without a case, such as OID, Shape
     * and Unknown, throw, which is why the create methods drop OID and shape fields before calling
     * this.
     */
    static FieldDefn toOgrFieldDefn(IField field){

        FieldDefn oField = new FieldDefn();
        oField.SetName(field.getName());
        oField.SetNullable(field.getNullable() ? 1 : 0);
        // The default value is stored as its toString text; for example, an Integer 0 becomes "0".
        if(field.getDefaultValue() != null) {
            oField.SetDefault(field.getDefaultValue().toString());
        }

        switch (field.getFieldType()){
            // Short and Int both become 32-bit OFTInteger, so a Short field read back through
            // toField comes back as Int.
            case Short:
            case Int:
                oField.SetType(ogr.OFTInteger); // OFTInteger
                break;
            case Long:
                oField.SetType(ogr.OFTInteger64); // OFTInteger64
                break;
            case Float:
            case Double:
            case Decimal:
                oField.SetType(ogr.OFTReal); // OFTReal
                // Width and precision are set only when both length and scale are present; a
                // Double with a length but no scale gets neither.
                if(field.getLength() != null && field.getScale() != null) {
                    oField.SetWidth(field.getLength());
                    oField.SetPrecision(field.getScale());
                }
                break;
            case String:
                oField.SetType(ogr.OFTString); // OFTString
                if(field.getLength() != null) {
                    oField.SetWidth(field.getLength());
                }
                break;
            case DateTime:
                oField.SetType(ogr.OFTDateTime); // OFTDateTime
                break;
            case Blob:
                oField.SetType(ogr.OFTBinary); // OFTBinary
                break;
            case Text:
                // Text maps to a string without a width, unlike String, and reads back as String.
                oField.SetType(ogr.OFTString); // OFTString
                break;
        default:
            throw new RuntimeException("不支持的字段类型：" + field.getFieldType().toString());
        }

        return oField;
    }

    /**
     * Reverse of toOgrFieldDefn, used when reading layers. The OGR name doubles as the alias, and
     * width, precision, nullability and default are copied as the driver reports them.
     */
    static IField toField(FieldDefn oField){
        Field field = new com.garralin.adf.gis.geodb.field.Field();
        field.setName(oField.GetName());
        field.setAliasName(oField.GetName());
        field.setLength(oField.GetWidth());
        field.setScale(oField.GetPrecision());
        field.setNullable(oField.IsNullable() > 0);
        field.setDefaultValue(oField.GetDefault());
        // The prefix test is case-sensitive on the raw default text, so only defaults starting
        // with exactly that uppercase prefix are cleared.
        if(oField.GetDefault() != null && oField.GetDefault().startsWith("FILEGEODATABASE_")){
            //gdb默认值数据库自动生成的默认值，防止对后续数据库创建造成影响，切断联系
            field.setDefaultValue(null);
        }

        switch (oField.GetFieldType()) {
            case 0: // OFTInteger
                field.setFieldType(FieldType.Int);
                break;
            case 1: // OFTIntegerList:
                field.setFieldType(FieldType.Unknown);
                break;
            case 2: // OFTReal
                field.setFieldType(FieldType.Double);
                break;
            case 3: // OFTRealList
                field.setFieldType(FieldType.Unknown);
                break;
            case 4: // OFTString
                field.setFieldType(FieldType.String);
                break;
            case 5: // OFTStringList
                field.setFieldType(FieldType.Unknown);
                break;
            case 6: // OFTWideString
                field.setFieldType(FieldType.String);
                break;
            case 7: // OFTWideStringList
                field.setFieldType(FieldType.Unknown);
                break;
            case 8: // OFTBinary
                field.setFieldType(FieldType.Blob);
                break;
            case 9: // OFTDate
            case 10: // OFTTime
            case 11: // OFTDateTime
                // Date-only and time-only fields both become DateTime, so a layer re-created
                // through toOgrFieldDefn stores them as full date-times.
                field.setFieldType(FieldType.DateTime);
                break;
            case 12: // OFTInteger64
                field.setFieldType(FieldType.Long);
                break;
            case 13:  // OFTInteger64List
                field.setFieldType(FieldType.Unknown);
                break;
            default:
                // Codes outside the table also give Unknown, a type for which fillRowValues has no
                // case.
                field.setFieldType(FieldType.Unknown);
                break;
        }

        return field;
    }

    /**
     * Falls back to DEFAULT_FID_COLUMN when the layer reports no FID column. toDataset and
     * createLayerFeatureClass both use this, so the OID name matches between creating a layer and
     * reading it back.
     */
    static String getFidColumnName(Layer ogrLayer) {
        String fid = ogrLayer.GetFIDColumn();
        if (fid == null || fid.length() == 0) {
            fid = DEFAULT_FID_COLUMN;
        }

        return fid;
    }

    /**
     * Same fallback for the geometry column, using DEFAULT_SHAPE_COLUMN; toDataset repeats it
     * inline.
     */
    static String getGeometryColumnName(Layer ogrLayer){
        String geometry = ogrLayer.GetGeometryColumn();
        if(geometry == null || geometry.length()==0){
            geometry = DEFAULT_SHAPE_COLUMN;
        }

        return geometry;
    }

    /**
     * Copies one OGR feature's attribute values into a row, using each row field's type to pick
     * the typed getter. The field named oidFieldName is skipped, and Shape, OID and Unknown fields
     * have no case, so their row values are left untouched.
     */
    static void fillRowValues(String oidFieldName, Feature ogrFeature, IRow pRow){
        for(IField pField : pRow.getFields()){
            if(pField.getName().equalsIgnoreCase(oidFieldName)){
                continue;
            }

            int fieldIndex = ogrFeature.GetFieldIndex(pField.getName());
            // A field that exists on the feature but is unset or null becomes null in the row. A
            // field the feature lacks (index -1) falls through to the typed getter by name.
            if(fieldIndex >= 0 && !ogrFeature.IsFieldSetAndNotNull(fieldIndex)){
                pRow.setValue(pField.getName(), null);
                continue;
            }

            switch (pField.getFieldType()){
                case Short:
                case Int:
                    pRow.setValue(pField.getName(), ogrFeature.GetFieldAsInteger(pField.getName()));
                    break;
                case Long:
                    pRow.setValue(pField.getName(), ogrFeature.GetFieldAsInteger64(pField.getName()));
                    break;
                case Float:
                    // Float, Double and Decimal are all read as double, so a Float field holds a
                    // Double object in the row.
                    pRow.setValue(pField.getName(), ogrFeature.GetFieldAsDouble(pField.getName()));
                    break;
                case Double:
                    pRow.setValue(pField.getName(), ogrFeature.GetFieldAsDouble(pField.getName()));
                    break;
                case Decimal:
                    pRow.setValue(pField.getName(), ogrFeature.GetFieldAsDouble(pField.getName()));
                    break;
                case String:
                    pRow.setValue(pField.getName(), ogrFeature.GetFieldAsString(pField.getName()));
                    break;
                case DateTime:
                    // Date parts come back through one-element arrays. The time-zone flag is
                    // filled but not applied, so the Calendar uses the JVM default zone.
                    int[] pnYear = new int[1], pnMonth = new int[1], pnDay = new int[1],
                            pnHour = new int[1], pnMinute = new int[1], pnTZFlag = new int[1];
                    float[] pnSecond = new float[1];
                    ogrFeature.GetFieldAsDateTime(pField.getName(), pnYear, pnMonth, pnDay,
                            pnHour, pnMinute, pnSecond, pnTZFlag);

                    //不合法的日期跳过
                    if(pnYear[0] < 0 || pnYear[0] > 9999 || pnMonth[0] < 1 || pnMonth[0] > 12 ||
                        pnDay[0] < 1 || pnDay[0] > 31){
                        // A year outside 0 to 9999, a month outside 1 to 12 or a day outside 1 to
                        // 31 skips the field with continue. That leaves the row's earlier value in
                        // place instead of writing null.
                        continue;
                    }

                    float second = pnSecond[0];
                    int secondOnly = (int)second;
                    // Fractional seconds are truncated to milliseconds: a value of 12.5 gives
                    // second 12 and millisecond 500.
                    int millisecond = (int)((second - secondOnly) * 1000);
                    // Every field from year down to millisecond is set, so nothing of the current
                    // time that getInstance starts with remains in the result.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, pnYear[0]);
                    c.set(Calendar.MONTH, pnMonth[0] - 1);
                    c.set(Calendar.DAY_OF_MONTH, pnDay[0]);
                    c.set(Calendar.HOUR_OF_DAY, pnHour[0]);
                    c.set(Calendar.MINUTE, pnMinute[0]);
                    c.set(Calendar.SECOND, secondOnly);
                    c.set(Calendar.MILLISECOND, millisecond);
                    pRow.setValue(pField.getName(), c.getTime());
                    break;
                case Blob:
                    pRow.setValue(pField.getName(), ogrFeature.GetFieldAsBinary(pField.getName()));
                    break;
                case Text:
                    pRow.setValue(pField.getName(), ogrFeature.GetFieldAsString(pField.getName()));
                    break;
            }
        }
    }

    /**
     * Applies a query filter to an OGR layer before reading. A null filter changes nothing, so any
     * filter already on the layer stays.
     */
    static void applyFilter(Layer ogrLayer, IQueryFilter pQueryFilter){
        if(pQueryFilter != null){
            // The where clause is passed on unchanged, whatever it holds.
            ogrLayer.SetAttributeFilter(pQueryFilter.getWhereClause());

            if(pQueryFilter instanceof ISpatialFilter){
                ISpatialFilter spatialFilter = (ISpatialFilter)pQueryFilter;
                // The spatial filter is replaced only when the filter carries a geometry, which is
                // handed over as WKB. Without one, the layer's current spatial filter is left
                // unchanged.
                if(spatialFilter.getGeometry() != null){
                    ogrLayer.SetSpatialFilter(Geometry.CreateFromWkb(
                            spatialFilter.getGeometry().toWkb()));
                }
            }
        }
    }
}
