/*
 * Adapts a GDAL/OGR data source to the workspace interface: open() stores the native DataSource
 * handle in a field that every layer, transaction and create method reads, and close() releases
 * it, so open() must succeed before any of those methods is called. Layers are wrapped by
 * wrapLayer, which uses geometryTypeInfo to decide between an OgrTable (no recognised geometry)
 * and an OgrFeatureClass, and converts each OGR field definition with toField. Creating layers
 * goes the other way: geometry types and Z/M flags become OGR geometry codes and fields become
 * FieldDefn objects through toFieldDefn. Package-visible static helpers resolve FID and geometry
 * column names, copy an OGR feature's values into a row and push a query filter onto a layer.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.DatasetType;
import com.garralin.atlas.datasource.gis.IDataset;
import com.garralin.atlas.datasource.gis.basic.GeometryFactory;
import com.garralin.atlas.datasource.gis.basic.GeometryType;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.basic.ISpatialFilter;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;
import com.garralin.atlas.datasource.gis.basic.SpatialReferenceSystemFactory;
import com.garralin.atlas.datasource.gis.raster.PixelDataType;
import com.garralin.atlas.datasource.gis.utils.StringUtil;
import com.garralin.atlas.datasource.gis.vector.FeatureType;
import com.garralin.atlas.datasource.gis.vector.Field;
import com.garralin.atlas.datasource.gis.vector.FieldType;
import com.garralin.atlas.datasource.gis.vector.Fields;
import com.garralin.atlas.datasource.gis.vector.GeometryField;
import com.garralin.atlas.datasource.gis.vector.ICursor;
import com.garralin.atlas.datasource.gis.vector.IFeatureClass;
import com.garralin.atlas.datasource.gis.vector.IFeatureDataset;
import com.garralin.atlas.datasource.gis.vector.IFeatureWorkspace;
import com.garralin.atlas.datasource.gis.vector.IField;
import com.garralin.atlas.datasource.gis.vector.IFields;
import com.garralin.atlas.datasource.gis.vector.IMosaicDataset;
import com.garralin.atlas.datasource.gis.vector.IRow;
import com.garralin.atlas.datasource.gis.vector.ITable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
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
 * 基于OGR规范封装的工作空间
 */
public final class OgrFeatureWorkspace implements IFeatureWorkspace {
    /**
     * Used by wrapLayer and getOidField whenever the layer reports a null or empty FID column
     * name.
     */
    public final static String DEFAULT_FID_FIELD = "FID";
    /**
     * Used by wrapLayer and getShapeField whenever the layer reports a null or empty geometry
     * column name.
     */
    public final static String DEFAULT_SHAPE_FIELD = "Shape";

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * When null or empty, open() lets ogr.Open choose the driver; otherwise the layer source is
     * opened through the driver with this name.
     */
    private String driverName;
    private String connectionString;
    /**
     * Handed to OGR as the update flag on open, as a boolean for ogr.Open and as 1 or 0 for a
     * named driver.
     */
    private boolean writable = false;
    /**
     * Null until open() succeeds and again after close(); the layer, transaction and create
     * methods use it without a null check, so they need an opened workspace.
     */
    public DataSource dataSource;

    /**
     * Leaves driverName null, so open() always takes the ogr.Open path for this instance.
     */
    private OgrFeatureWorkspace(String szConnString, boolean update) {
        this.connectionString = szConnString;
        this.writable = update;
    }

    /**
     * 基于OGR规范封装的工作空间
     *
     * @param szConnString 连接字符串
     * @param update       更新操作标识
     */
    public OgrFeatureWorkspace(String driver, String szConnString, boolean update) {
        // Only stores the settings; nothing native is opened until open() is called.
        this.driverName = driver;
        this.connectionString = szConnString;
        this.writable = update;
    }

    @Override
    public final String getConnectionString() {
        return this.connectionString;
    }

    @Override
    public final String getType() {
        return "ogr";
    }

    @Override
    public final boolean getOpened() {
        // Reports only whether a native handle is currently held, not whether the source is still
        // reachable.
        if (this.dataSource != null) return true;

        return false;
    }

    @Override
    public final boolean open() {
        try {
            // A second call keeps the existing handle and returns true without reopening, so
            // switching writable after opening has no effect until close() is called.
            if (this.dataSource != null) return true;

            if (StringUtil.isEmpty(this.driverName)) {
                // ogr.Open tries the registered drivers in turn against the connection string.
                this.dataSource = ogr.Open(this.connectionString, this.writable);
            } else {
                Driver dri = ogr.GetDriverByName(this.driverName);
                // The named-driver Open takes the update flag as an int, hence the 1/0 conversion.
                this.dataSource = dri.Open(this.connectionString, this.writable ? 1 : 0);
            }

            // OGR reports a failed open by returning null rather than throwing, so this branch
            // logs it and returns false.
            if (this.dataSource == null) {
                this.logger.error(this.connectionString + " 打开失败");
                return false;
            }

            return true;
        } catch (Exception e) {
            // Any exception on either path is logged with its cause, and the field is reset so
            // getOpened() reports false afterwards.
            this.logger.error(this.connectionString + " 打开失败", e);
            this.dataSource = null;
            return false;
        }
    }

    @Override
    public final void close() {
        // delete() releases the native data source; nulling the field makes a second close()
        // harmless and lets open() reopen.
        if (this.dataSource != null) this.dataSource.delete();
        this.dataSource = null;
    }

    @Override
    public final List<IDataset> getDatasets() {
        // Walks the layers by index and wraps each one, giving tables and feature classes in the
        // data source's layer order.
        List<IDataset> datasets = new ArrayList<>();

        int iLayerCount = this.dataSource.GetLayerCount();
        for (int i = 0; i < iLayerCount; i++) {
            Layer oLayer = this.dataSource.GetLayerByIndex(i);

            IDataset dataset;
            // wrapLayer returns null only for a null layer, so such an index is skipped instead of
            // adding a null entry.
            if ((dataset = wrapLayer(oLayer)) == null) continue;

            datasets.add(dataset);
        }

        return datasets;
    }

    @Override
    public final List<IDataset> getDatasets(boolean bHierarchy,
                                            DatasetType... eType) {
        List<IDataset> ret = getDatasets();
        // A null type array returns every dataset, while an empty array returns an empty list
        // because contains never matches.
        if (eType == null) return ret;
        List<DatasetType> eTypes = Arrays.asList(eType);
        return ret.stream().filter(d -> eTypes.contains(d.getType())).collect(Collectors.toList());
    }

    @Override
    public final List<String> getDatasetNames(boolean bHierarchy,
                                              DatasetType eType) {
        List<String> nameList = new ArrayList<>();

        int iLayerCount = this.dataSource.GetLayerCount();
        for (int i = 0; i < iLayerCount; i++) {
            Layer oLayer = this.dataSource.GetLayerByIndex(i);
            // Classification uses slot 0 of geometryTypeInfo: any geometry code it does not
            // recognise yields FeatureType.Unknown.
            FeatureType featureType = (FeatureType) geometryTypeInfo(oLayer.GetGeomType())[0];

            // A layer with a polygon geometry code is listed only for FeatureClass, one whose code
            // is unrecognised only for Table; any other requested type adds no names.
            if (eType == DatasetType.FeatureClass && featureType != FeatureType.Unknown) {
                nameList.add(oLayer.GetName());
            } else if (eType == DatasetType.Table && featureType == FeatureType.Unknown) {
                nameList.add(oLayer.GetName());
            }
        }

        return nameList;
    }

    @Override
    public final boolean datasetExist(DatasetType type, String name) {
        // The lookup is by name alone through OGR; a found layer means true.
        Layer oLayer = this.dataSource.GetLayerByName(name);
        if (oLayer != null) return true;

        return false;
    }

    protected final boolean supportsDeleteLayer() {
        // Asks the open data source whether its driver supports removing layers.
        if (this.dataSource.TestCapability("DeleteLayer")) return true;
        return false;
    }

    public final boolean deleteDataset(String name) {
        if (this.dataSource.TestCapability("DeleteLayer")) {
            int iLayerCount = this.dataSource.GetLayerCount();
            for (int i = 0; i < iLayerCount; i++) {
                Layer oLayer = this.dataSource.GetLayerByIndex(i);
                // Names match ignoring case, and the first matching index is the one deleted.
                if (oLayer.GetName().equalsIgnoreCase(name)) {
                    // OGR returns 0 for success, so any other error code gives false.
                    if (this.dataSource.DeleteLayer(i) == 0) return true;
                    return false;
                }
            }

            // Reached when the capability exists but no layer has the name.
            return false;
        } else {
            // Drivers without the DeleteLayer capability cause an exception instead of a false
            // result.
            throw new UnsupportedOperationException("不支持删除数据集");
        }
    }

    @Override
    public final boolean getInTransaction() {
        // Returns false whether or not beginTransaction started one on the data source.
        return false;
    }

    @Override
    public final void beginTransaction() {
        // When the driver lacks the Transactions capability the call does nothing, and the commit
        // and rollback below behave the same way.
        if (this.dataSource.TestCapability("Transactions"))
            this.dataSource.StartTransaction();
    }

    @Override
    public final void commitTransaction() {
        if (this.dataSource.TestCapability("Transactions"))
            this.dataSource.CommitTransaction();
    }

    @Override
    public final void rollbackTransaction() {
        if (this.dataSource.TestCapability("Transactions"))
            this.dataSource.RollbackTransaction();
    }

    @Override
    public final int excuteSql(String sql) {
        throw new UnsupportedOperationException("不支持执行sql！");
    }

    @Override
    public final ICursor excuteQuerySql(String sql) {
        // Hands the data source and the SQL text to an OgrCursor and returns that cursor.
        return new OgrCursor(this.dataSource, sql);
    }

    @Override
    public final void synchronize() {
    }

    @Override
    public final IFeatureDataset openFeatureDataset(String name) {
        // Returns null for every name.
        return null;
    }

    @Override
    public final IFeatureDataset creatFeatureDataset(String name, ISpatialReferenceSystem spatialReferenceSystem) {
        throw new UnsupportedOperationException("不支持创建要素数据集！");
    }

    @Override
    public final IFeatureClass openFeatureClass(String name) {
        // GetLayerByName yields null for an unknown name, and wrapLayer passes that null through
        // to the caller.
        Layer ogrLayer = this.dataSource.GetLayerByName(name);
        return (IFeatureClass) wrapLayer(ogrLayer);
    }

    @Override
    public final IFeatureClass createFeatureClass(String name, IFields fields, String oidField,
                                                  String shapeField) {
        // Checks run in order: driver capability, then name collision, then the shape field
        // lookup, all before any layer is created.
        if (!this.dataSource.TestCapability("CreateLayer")) {
            throw new RuntimeException("不支持创建数据集");
        }
        if (datasetExist(DatasetType.FeatureClass, name))
            throw new RuntimeException("数据集已存在：" + name);

        // The shape field is the first field whose name equals shapeField ignoring case, and it is
        // cast to GeometryField.
        GeometryField shapeFld = (GeometryField) Arrays.stream(fields.toArray()).filter(f -> f.getName().equalsIgnoreCase(shapeField)).findFirst().orElse(null);

        int ogr_geom_name;
        // Each geometry type picks one of four OGR codes from the Z and M flags; for example
        // Polygon with Z and no M gives wkbPolygon25D, and Polyline maps to the MultiLineString
        // family.
        switch (shapeFld.getGeometryType()) {
            case Point:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPointZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPoint25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPointM;
                } else {
                    ogr_geom_name = ogr.wkbPoint;
                }
                break;
            case MultiPoint:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPointZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPoint25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPointM;
                } else {
                    ogr_geom_name = ogr.wkbMultiPoint;
                }
                break;
            case LineString:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbLineStringZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbLineString25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbLineStringM;
                } else {
                    ogr_geom_name = ogr.wkbLineString;
                }
                break;
            case Polyline:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiLineStringZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiLineString25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiLineStringM;
                } else {
                    ogr_geom_name = ogr.wkbMultiLineString;
                }
                break;
            case LinearRing:
                // LinearRing has a single code, so its Z and M flags are ignored.
                ogr_geom_name = ogr.wkbLinearRing;
                break;
            case Polygon:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPolygonZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPolygon25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPolygonM;
                } else {
                    ogr_geom_name = ogr.wkbPolygon;
                }
                break;
            case MultiPolygon:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPolygonZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPolygon25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPolygonM;
                } else {
                    ogr_geom_name = ogr.wkbMultiPolygon;
                }
                break;
            case Cube:
                // Cube follows the same Z/M branching with literal codes instead of named
                // constants.
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = 3013;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = 1013;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = 2013;
                } else {
                    ogr_geom_name = 13;
                }
                break;
            default:
                // Any other geometry type throws before CreateLayer, so no partial layer is left.
                throw new RuntimeException("不支持的几何类型：" + shapeFld.getGeometryType());
        }

        SpatialReference srs = new SpatialReference();
        // The layer's spatial reference is built from the EPSG code given by the shape field's
        // srid.
        srs.ImportFromEPSG(shapeFld.getSpatialReferenceSystem().getSrid());
        Vector<String> argv = new Vector<>();
        // Layer creation option asking the driver to store attribute text as UTF-8.
        argv.add("ENCODING=UTF-8");
        Layer ogrLayer = this.dataSource.CreateLayer(name, srs, ogr_geom_name, argv);

        for (IField field : fields) {
            // These two checks compare names exactly, unlike the case-insensitive shape lookup
            // above, so a field differing only in case is created as an ordinary column.
            if (field.getName().equals(oidField)) continue;
            if (field.getName().equals(shapeField)) continue;

            // toFieldDefn throws for field types it has no case for, and that happens after the
            // layer already exists.
            ogrLayer.CreateField(toFieldDefn(field));
        }

        // Flushes the new layer and then the data source so the created schema is written before
        // the layer is re-read.
        ogrLayer.SyncToDisk();
        this.dataSource.SyncToDisk();
        // wrapLayer reads the definition back from OGR, so the returned feature class carries the
        // FID and geometry column names OGR reports.
        return (IFeatureClass) wrapLayer(ogrLayer);
    }

    /**
     * Runs the same checks, geometry code mapping, spatial reference setup, field creation and
     * flushing as createFeatureClass and returns the wrapped layer.
     */
    private IFeatureClass createGeometryFeatureClass(String name, IFields fields, String oidField,
                                                     String shapeField) {
        if (!this.dataSource.TestCapability("CreateLayer"))
            throw new RuntimeException("不支持创建数据集");

        if (datasetExist(DatasetType.FeatureClass, name))
            throw new RuntimeException("数据集已存在：" + name);

        GeometryField shapeFld =
                (GeometryField) Arrays.stream(fields.toArray()).filter(f -> f.getName().equalsIgnoreCase(shapeField)).findFirst().orElse(null);

        int ogr_geom_name;
        // Same Z/M to OGR code mapping as in createFeatureClass.
        switch (shapeFld.getGeometryType()) {
            case Point:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPointZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPoint25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPointM;
                } else {
                    ogr_geom_name = ogr.wkbPoint;
                }
                break;
            case MultiPoint:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPointZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPoint25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPointM;
                } else {
                    ogr_geom_name = ogr.wkbMultiPoint;
                }
                break;
            case LineString:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbLineStringZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbLineString25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbLineStringM;
                } else {
                    ogr_geom_name = ogr.wkbLineString;
                }
                break;
            case Polyline:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiLineStringZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiLineString25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiLineStringM;
                } else {
                    ogr_geom_name = ogr.wkbMultiLineString;
                }
                break;
            case LinearRing:
                ogr_geom_name = ogr.wkbLinearRing;
                break;
            case Polygon:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPolygonZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPolygon25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbPolygonM;
                } else {
                    ogr_geom_name = ogr.wkbPolygon;
                }
                break;
            case MultiPolygon:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPolygonZM;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPolygon25D;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = ogr.wkbMultiPolygonM;
                } else {
                    ogr_geom_name = ogr.wkbMultiPolygon;
                }
                break;
            case Cube:
                if (shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = 3013;
                } else if (shapeFld.getHasZ() && !shapeFld.getHasM()) {
                    ogr_geom_name = 1013;
                } else if (!shapeFld.getHasZ() && shapeFld.getHasM()) {
                    ogr_geom_name = 2013;
                } else {
                    ogr_geom_name = 13;
                }
                break;
            default:
                throw new RuntimeException("不支持的几何类型：" + shapeFld.getGeometryType());
        }

        SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(shapeFld.getSpatialReferenceSystem().getSrid());
        Vector<String> argv = new Vector<>();
        argv.add("ENCODING=UTF-8");
        // Same UTF-8 creation option and CreateLayer call as in createFeatureClass.
        Layer ogrLayer = this.dataSource.CreateLayer(name, srs, ogr_geom_name, argv);

        for (IField field : fields) {
            if (field.getName().equals(oidField)) continue;
            if (field.getName().equals(shapeField)) continue;

            FieldDefn oFieldID = toFieldDefn(field);
            ogrLayer.CreateField(oFieldID);
        }

        ogrLayer.SyncToDisk();
        this.dataSource.SyncToDisk();

        return (IFeatureClass) wrapLayer(ogrLayer);
    }

    @Override
    public final ITable creatTable(String name, IFields fields, String oidField) {
        // Same capability and name checks as for feature classes, done before anything is created.
        if (!this.dataSource.TestCapability("CreateLayer"))
            throw new RuntimeException("不支持创建数据集");

        if (datasetExist(DatasetType.Table, name))
            throw new RuntimeException("数据集已存在：" + name);

        Vector<String> argv = new Vector<>();
        argv.add("ENCODING=UTF-8");
        // No spatial reference and wkbUnknown, which geometryTypeInfo classifies as Unknown, so
        // wrapLayer builds an OgrTable and the ITable cast below matches.
        Layer ogrLayer = this.dataSource.CreateLayer(name, null, ogr.wkbUnknown,
                argv);

        // Every field is sent to toFieldDefn, so a field whose type it has no case for, such as
        // OID or Geometry, raises an exception.
        for (IField field : fields) {
            FieldDefn oFieldID = toFieldDefn(field);
            ogrLayer.CreateField(oFieldID);
        }

        // Only the layer is flushed here; the data source is not synced as it is for feature
        // classes.
        ogrLayer.SyncToDisk();
        return (ITable) wrapLayer(ogrLayer);
    }

    @Override
    public final ITable openTable(String name) {
        // Null for an unknown name, since wrapLayer returns null for a null layer.
        Layer ogrLayer = this.dataSource.GetLayerByName(name);

        return (ITable) wrapLayer(ogrLayer);
    }

    @Override
    public final IMosaicDataset openMosaicDataset(String name) {
        throw new UnsupportedOperationException("不支持打开镶嵌数据集！");
    }

    @Override
    public final IMosaicDataset createMosaicDataset(String name,
                                                    ISpatialReferenceSystem spatialReferenceSystem, int nBandCount, PixelDataType nPixelDataType) {
        throw new UnsupportedOperationException("不支持创建镶嵌数据集！");
    }

    /**
     * Builds the workspace-side wrapper for one OGR layer, reading its geometry type, attribute
     * fields, FID and geometry column names, spatial reference and extent.
     */
    private IDataset wrapLayer(Layer oLayer) {
        if (oLayer == null) return null;

        // Slots are fixed by geometryTypeInfo: feature type, geometry type, Z flag, M flag.
        Object[] geoTypeInfos = geometryTypeInfo(oLayer.GetGeomType());
        FeatureType featureType = (FeatureType) geoTypeInfos[0];
        GeometryType geometryType = (GeometryType) geoTypeInfos[1];
        boolean hasZ = (boolean) geoTypeInfos[2];
        boolean hasM = (boolean) geoTypeInfos[3];

        List<IField> fields = new ArrayList<>();
        FeatureDefn oDefn = oLayer.GetLayerDefn();

        int iFieldCount = oDefn.GetFieldCount();
        for (int iAttr = 0; iAttr < iFieldCount; iAttr++) {
            // Only the attribute fields OGR lists in the layer definition; FID and geometry
            // columns are not among them.
            IField field = toField(oDefn.GetFieldDefn(iAttr));
            fields.add(field);
        }

        OgrTable table;
        // Layers with no recognised geometry become plain tables.
        if (featureType == FeatureType.Unknown) {
            table = new OgrTable(this, oLayer.GetName(), oLayer.GetDescription());
            // The table records an OID field name from getOidField but gets no OID entry in its
            // field list, only the attribute columns.
            table.setOidFieldName(getOidField(oLayer));
            table.setFields(new Fields(fields));
        } else {
            // Feature-class path: geometry type, Z/M flags and, when available, spatial reference
            // are copied from the layer.
            OgrFeatureClass oSymbol = new OgrFeatureClass(this, oLayer.GetName(), oLayer.GetDescription(),
                    featureType);
            table = oSymbol;
            oSymbol.setGeometryType(geometryType);
            oSymbol.setHasM(hasM);
            oSymbol.setHasZ(hasZ);

            SpatialReference spatialReference;
            // A layer without a spatial reference leaves the feature class's reference unset;
            // otherwise it is rebuilt from the layer's WKT.
            if ((spatialReference = oLayer.GetSpatialRef()) != null) {
                ISpatialReferenceSystem spatialReferenceSystem =
                        SpatialReferenceSystemFactory.createSpatialReference(spatialReference.ExportToWkt());

                oSymbol.setSpatialReference(spatialReferenceSystem);
            }

            String oidField;
            // Same null-or-empty fallback that getOidField applies.
            if (StringUtil.isEmpty(oidField = oLayer.GetFIDColumn())) {
                oidField = DEFAULT_FID_FIELD;
            }

            String shapeField;
            if (StringUtil.isEmpty(shapeField = oLayer.GetGeometryColumn())) {
                shapeField = DEFAULT_SHAPE_FIELD;
            }

            GeometryField shapeFld = new GeometryField();
            shapeFld.setName(shapeField);
            shapeFld.setAliasName(shapeField);
            shapeFld.setFieldType(FieldType.Geometry);
            shapeFld.setGeometryType(geometryType);
            shapeFld.setHasZ(hasZ);
            shapeFld.setHasM(hasM);
            // Inserted at index 0, then pushed to index 1 by the OID field below.
            fields.add(0, shapeFld);

            Field oidFld = new Field();
            oidFld.setName(oidField);
            oidFld.setAliasName(oidField);
            oidFld.setFieldType(FieldType.OID);
            // The final order is OID, Shape, then attributes: a layer with fields NAME and AREA
            // and no FID column yields FID, Shape, NAME, AREA.
            fields.add(0, oidFld);

            table.setOidFieldName(oidField);
            oSymbol.setShapeFieldName(shapeField);
            table.setFields(new Fields(fields));

            double[] extent;
            // The four values are passed to createEnvelope in the order GetExtent returns them; a
            // null result leaves the extent unset.
            if ((extent = oLayer.GetExtent()) != null) {
                oSymbol.setExtent(
                        GeometryFactory.createEnvelope(extent[0], extent[1], extent[2], extent[3]));
            }
        }

        return table;
    }

    /**
     * Maps an OGR geometry code to a four-slot array of feature type, geometry type, Z flag and M
     * flag, which wrapLayer and getDatasetNames read by index.
     */
    private static Object[] geometryTypeInfo(int ogr_geometry_type) {
        Object[] rets = new Object[4];
        FeatureType featureType = FeatureType.Unknown;
        // The MultiPolygon starting value is never returned, because every branch, including
        // default, assigns geometryType.
        GeometryType geometryType = GeometryType.MultiPolygon;
        boolean z = false;
        boolean m = false;

        switch (ogr_geometry_type) {
            case ogr.wkbPoint:
                featureType = FeatureType.Point;
                geometryType = GeometryType.Point;
                break;
            case ogr.wkbPoint25D:
                z = true;
                featureType = FeatureType.Point;
                geometryType = GeometryType.Point;
                break;
            case ogr.wkbPointM:
                m = true;
                featureType = FeatureType.Point;
                geometryType = GeometryType.Point;
                break;
            case ogr.wkbPointZM:
                z = true;
                m = true;
                featureType = FeatureType.Point;
                geometryType = GeometryType.Point;
                break;
            case ogr.wkbMultiPoint:
                // Multi-point layers are still classified as point feature classes, differing only
                // in geometry type.
                featureType = FeatureType.Point;
                geometryType = GeometryType.MultiPoint;
                break;
            case ogr.wkbMultiPoint25D:
                z = true;
                featureType = FeatureType.Point;
                geometryType = GeometryType.MultiPoint;
                break;
            case ogr.wkbMultiPointM:
                m = true;
                featureType = FeatureType.Point;
                geometryType = GeometryType.MultiPoint;
                break;
            case ogr.wkbMultiPointZM:
                z = true;
                m = true;
                featureType = FeatureType.Point;
                geometryType = GeometryType.MultiPoint;
                break;
            case ogr.wkbLineString:
            // Linear rings are read back as LineString with no Z or M, whatever flags were used
            // when writing.
            case ogr.wkbLinearRing:
                featureType = FeatureType.Polyline;
                geometryType = GeometryType.LineString;
                break;
            case ogr.wkbLineString25D:
                z = true;
                featureType = FeatureType.Polyline;
                geometryType = GeometryType.LineString;
                break;
            case ogr.wkbLineStringM:
                m = true;
                featureType = FeatureType.Polyline;
                geometryType = GeometryType.LineString;
                break;
            case ogr.wkbLineStringZM:
                z = true;
                m = true;
                featureType = FeatureType.Polyline;
                geometryType = GeometryType.LineString;
                break;
            case ogr.wkbMultiLineString:
                // For example wkbMultiLineString25D yields Polyline, Polyline, true, false.
                featureType = FeatureType.Polyline;
                geometryType = GeometryType.Polyline;
                break;
            case ogr.wkbMultiLineString25D:
                z = true;
                featureType = FeatureType.Polyline;
                geometryType = GeometryType.Polyline;
                break;
            case ogr.wkbMultiLineStringM:
                m = true;
                featureType = FeatureType.Polyline;
                geometryType = GeometryType.Polyline;
                break;
            case ogr.wkbMultiLineStringZM:
                z = true;
                m = true;
                featureType = FeatureType.Polyline;
                geometryType = GeometryType.Polyline;
                break;
            case ogr.wkbPolygon:
                featureType = FeatureType.Polygon;
                geometryType = GeometryType.Polygon;
                break;
            case ogr.wkbPolygon25D:
                z = true;
                featureType = FeatureType.Polygon;
                geometryType = GeometryType.Polygon;
                break;
            case ogr.wkbPolygonM:
                m = true;
                featureType = FeatureType.Polygon;
                geometryType = GeometryType.Polygon;
                break;
            case ogr.wkbPolygonZM:
                z = true;
                m = true;
                featureType = FeatureType.Polygon;
                geometryType = GeometryType.Polygon;
                break;
            case ogr.wkbMultiPolygon:
                featureType = FeatureType.Polygon;
                geometryType = GeometryType.MultiPolygon;
                break;
            case ogr.wkbMultiPolygon25D:
                z = true;
                featureType = FeatureType.Polygon;
                geometryType = GeometryType.MultiPolygon;
                break;
            case ogr.wkbMultiPolygonM:
                m = true;
                featureType = FeatureType.Polygon;
                geometryType = GeometryType.MultiPolygon;
                break;
            case ogr.wkbMultiPolygonZM:
                z = true;
                m = true;
                featureType = FeatureType.Polygon;
                geometryType = GeometryType.MultiPolygon;
                break;
            default:
                // Every unlisted code ends here with no Z or M, and callers treat the layer as a
                // table.
                featureType = FeatureType.Unknown;
                geometryType = GeometryType.Unknown;
                break;
        }

        rets[0] = featureType;
        rets[1] = geometryType;
        // The flags are autoboxed as Boolean and unboxed by the callers' casts.
        rets[2] = z;
        rets[3] = m;

        return rets;
    }

    /**
     * Converts a workspace field to an OGR field definition for layer creation.
     */
    static FieldDefn toFieldDefn(IField field) {
        FieldDefn oField = new FieldDefn();

        oField.SetName(field.getName());
        // Width and precision are set only when given, otherwise OGR's own defaults stay in
        // effect.
        if (field.getLength() != null) oField.SetWidth(field.getLength());
        if (field.getScale() != null)
            oField.SetPrecision(field.getScale());

        if (field.getDefaultValue() != null)
            oField.SetDefault(field.getDefaultValue().toString());

        // Nullable maps to 1 and non-nullable to 0.
        oField.SetNullable(field.getNullable() ? 1 : 0);

        // Short and Int both become 32-bit integers. Float widens to real. DateTime maps to
        // OFTDateTime. Text is stored as a plain string.
        switch (field.getFieldType()) {
            case Short:
            case Int:
                oField.SetType(ogr.OFTInteger);
                break;
            case Long:
                oField.SetType(ogr.OFTInteger64);
                break;
            case Float:
            case Double:
                oField.SetType(ogr.OFTReal);
                break;
            case String:
                oField.SetType(ogr.OFTString);
                break;
            case DateTime:
                oField.SetType(ogr.OFTDateTime);
                break;
            case Blob:
                oField.SetType(ogr.OFTBinary);
                break;
            case Text:
                oField.SetType(ogr.OFTString);
                break;
            default:
                // Any other field type, including OID, Geometry and Unknown, raises an exception.
                throw new RuntimeException("不支持的字段类型：" + field.getFieldType());
        }

        return oField;
    }

    /**
     * Converts an OGR field definition to a workspace field; the mapping is not symmetric with
     * toFieldDefn, so a Short column reads back as Int and a Float as Double.
     */
    static IField toField(FieldDefn oField) {
        Field field = new Field();

        field.setName(oField.GetName());
        // The alias is taken from GetNameRef.
        field.setAliasName(oField.GetNameRef());
        field.setLength(oField.GetWidth());
        field.setScale(oField.GetPrecision());
        field.setDefaultValue(oField.GetDefault());
        // OGR reports nullability as an int, so any positive value counts as nullable.
        field.setNullable(oField.IsNullable() > 0);

        switch (oField.GetFieldType()) {
            case ogr.OFTInteger:
                field.setFieldType(FieldType.Int);
                break;
            case ogr.OFTIntegerList:
                // All list-valued OGR types, including the one below, become Unknown.
                field.setFieldType(FieldType.Unknown);
                break;
            case ogr.OFTReal:
                field.setFieldType(FieldType.Double);
                break;
            case ogr.OFTRealList:
                field.setFieldType(FieldType.Unknown);
                break;
            case ogr.OFTString:
                field.setFieldType(FieldType.String);
                break;
            case ogr.OFTStringList:
                field.setFieldType(FieldType.Unknown);
                break;
            case ogr.OFTWideString:
                field.setFieldType(FieldType.String);
                break;
            case ogr.OFTWideStringList:
                field.setFieldType(FieldType.Unknown);
                break;
            case ogr.OFTBinary:
                field.setFieldType(FieldType.Blob);
                break;
            case ogr.OFTDate:
            case ogr.OFTTime:
            case ogr.OFTDateTime:
                // Date, time and date-time all read as DateTime, so a date-only column written
                // back through toFieldDefn becomes OFTDateTime.
                field.setFieldType(FieldType.DateTime);
                break;
            case ogr.OFTInteger64:
                field.setFieldType(FieldType.Long);
                break;
            default:
                // Other OGR types also come back as Unknown rather than failing.
                field.setFieldType(FieldType.Unknown);
        }

        return field;
    }

    /**
     * Returns the layer's FID column name, or DEFAULT_FID_FIELD when OGR reports null or an empty
     * string.
     */
    static String getOidField(Layer ogrLayer) {
        String oidField;
        if ((oidField = ogrLayer.GetFIDColumn()) == null || oidField.length() == 0) {
            oidField = DEFAULT_FID_FIELD;
        }

        return oidField;
    }

    /**
     * Returns the layer's geometry column name, or DEFAULT_SHAPE_FIELD when OGR reports null or an
     * empty string.
     */
    static String getShapeField(Layer ogrLayer) {
        String shapeField;
        if ((shapeField = ogrLayer.GetGeometryColumn()) == null || shapeField.length() == 0) {
            shapeField = DEFAULT_SHAPE_FIELD;
        }

        return shapeField;
    }

    /**
     * Copies each non-OID field of the row from the OGR feature, reading by field name with the
     * getter that matches the row's field type.
     */
    static void fillRow(String oidField, Feature ogrFeature, IRow iRow) {
        for (IField field : iRow.getFields()) {
            // The OID field is matched ignoring case and skipped.
            if (field.getName().equalsIgnoreCase(oidField)) continue;

            // Field types with no case here, such as Geometry or Unknown, are left untouched in
            // the row.
            switch (field.getFieldType()) {
                case Short:
                case Int:
                    iRow.setValue(field.getName(),
                            Integer.valueOf(ogrFeature.GetFieldAsInteger(field.getName())));
                    break;
                case Long:
                    iRow.setValue(field.getName(),
                            Long.valueOf(ogrFeature.GetFieldAsInteger64(field.getName())));
                    break;
                case Float:
                    // Float fields are read as double and stored as Double, like Double fields.
                    iRow.setValue(field.getName(),
                            Double.valueOf(ogrFeature.GetFieldAsDouble(field.getName())));
                    break;
                case Double:
                    iRow.setValue(field.getName(),
                            Double.valueOf(ogrFeature.GetFieldAsDouble(field.getName())));
                    break;
                case String:
                    iRow.setValue(field.getName(), ogrFeature.GetFieldAsString(field.getName()));
                    break;
                case DateTime:
                    // One-element arrays act as out parameters for GetFieldAsDateTime.
                    int[] pnYear = new int[1];
                    int[] pnMonth = new int[1];
                    int[] pnDay = new int[1];
                    int[] pnHour = new int[1];
                    int[] pnMinute = new int[1];
                    float[] pfSecond = new float[1];
                    int[] pnTZFlag = new int[1];

                    ogrFeature.GetFieldAsDateTime(field.getName(), pnYear, pnMonth, pnDay,
                            pnHour, pnMinute, pfSecond, pnTZFlag);

                    // OGR months are 1-based, Calendar months 0-based
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, pnYear[0]);
                    calendar.set(Calendar.MONTH, pnMonth[0] - 1);
                    calendar.set(Calendar.DATE, pnDay[0]);
                    calendar.set(Calendar.HOUR_OF_DAY, pnHour[0]);
                    calendar.set(Calendar.MINUTE, pnMinute[0]);
                    // The fraction of the seconds gives the milliseconds, so 12.75 becomes 12 s 750 ms.
                    calendar.set(Calendar.SECOND, (int) pfSecond[0]);
                    calendar.set(Calendar.MILLISECOND, Math.round((pfSecond[0] - (int) pfSecond[0]) * 1000));

                    iRow.setValue(field.getName(), calendar.getTime());

                    break;
                case Blob:
                    // Blob values are stored as returned by GetFieldAsBinary.
                    iRow.setValue(field.getName(), ogrFeature.GetFieldAsBinary(field.getName()));
                    break;
                case Text:
                    iRow.setValue(field.getName(), ogrFeature.GetFieldAsString(field.getName()));
                    break;
            }
        }
    }

    /**
     * Applies a query filter to an OGR layer, replacing whatever attribute and spatial filters it
     * held.
     */
    static void applyFilter(Layer ogrLayer, IQueryFilter filter) {
        // Filters left on the shared layer by an earlier cursor are cleared first.
        ogrLayer.SetAttributeFilter(null);
        ogrLayer.SetSpatialFilter(null);
        if (filter != null) {
            // The where clause is applied as given; a null clause leaves no attribute filter.
            ogrLayer.SetAttributeFilter(filter.getWhereClause());

            if (filter instanceof ISpatialFilter) {
                ISpatialFilter spatialFilter = (ISpatialFilter) filter;
                // The spatial filter is set only when a geometry is given.
                if (spatialFilter.getGeometry() != null) {
                    // The filter geometry is carried into OGR through its WKB encoding.
                    ogrLayer.SetSpatialFilter(
                            Geometry.CreateFromWkb(spatialFilter.getGeometry().toWkb()));
                }
            }
        }
    }
}
