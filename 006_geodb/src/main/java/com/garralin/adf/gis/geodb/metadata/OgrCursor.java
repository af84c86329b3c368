/*
 * Wraps an OGR layer as a row and feature cursor that reads, inserts, updates and deletes records.
 * Each constructor picks the layer in its own way: one runs an SQL statement and owns the result
 * layer, one opens a whole named layer for writing, and one narrows a named layer with attribute
 * and spatial filters. nextRow and nextFeature move the shared currentFeature, and updateRow,
 * updateFeature and deleteFeature act on it, so a read must come before any of those calls.
 * release is meant to be the last call: it commits and syncs a writing cursor, then frees the SQL
 * result set or clears the layer's filters.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.ISpatialFilter;

import java.util.Calendar;
import java.util.Date;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.ogr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ogr游标
 *
 */
class OgrCursor implements ICursor, IFeatureCursor {
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Null for a cursor built from SQL, so getTable returns null and rows read from such a cursor
     * carry no table.
     */
    private ITable table;
    /**
     * Set only when the table is a feature class; insertFeature and updateFeature read the target
     * coordinate type from it.
     */
    private IFeatureClass featureClass;


    private DataSource dataSource;
    /**
     * Either a layer owned by the data source and reached by name by other users of the same data
     * source, or the SQL result layer that release hands back with ReleaseResultSet.
     */
    private org.gdal.ogr.Layer layer;
    private IFields fields;
    /**
     * Chooses the cleanup path in release: free the SQL result set, or clear filters on the named
     * layer.
     */
    private boolean fromSql = false;
    /**
     * Set only by the whole-table constructor, so only that cursor commits and calls SyncToDisk in
     * release.
     */
    private boolean needsSync = false;
    /**
     * True only after this cursor started a layer transaction, which release then commits.
     */
    private boolean inTransaction = false;

    private Feature currentFeature = null;   // 游标当前所在的要素


    /**
     * 指定Sql查询的cursor游标
     */
    OgrCursor(DataSource ogrDataSource, String sql) {

        this.dataSource = ogrDataSource;
        this.fromSql = true;

        // An SQL result layer can have columns that match no table, so the field set is built from
        // the result layer's own definition rather than taken from a table.
        layer = ogrDataSource.ExecuteSQL(sql);
        // 每个游标都将维护自己的Field字段集
        fields = new Fields();
        FeatureDefn di = layer.GetLayerDefn();
        int iField;
        int fieldCount = di.GetFieldCount();
        for (iField = 0; iField < fieldCount; iField++) {
            IField iField1 = OgrWorkspace.toField(di.GetFieldDefn(iField));
            this.fields.addField(iField1);
        }
    }

    /**
     * 创建一个全表游标
     */
    OgrCursor(DataSource ogrDataSource, ITable table) {
        this.table = table;
        if (table instanceof IFeatureClass) {
            featureClass = (IFeatureClass) table;
        }
        dataSource = ogrDataSource;
        // The named layer is shared, so ResetReading rewinds any read position left by earlier use
        // before this cursor starts.
        layer = ogrDataSource.GetLayerByName(table.getName());
        layer.ResetReading();
        fields = table.getFields();

        // 如果数据源没有事务处理能力，则开启图层事务
        if (!ogrDataSource.TestCapability("Transactions")) {
            // 如果支持单个图层事务处理
            if (layer.TestCapability("Transactions")) {
                // A per-layer transaction is opened only when the data source as a whole has no
                // transaction support and the layer itself does.
                layer.StartTransaction();
                inTransaction = true;
            }
        }

        // Marks this cursor as a writer, so release commits any open transaction and flushes the
        // layer to disk.
        needsSync = true;
    }


    /**
     * Attribute and spatial filters are set on the shared layer until this cursor is released,
     * when release() clears them and rewinds it.
     */
    OgrCursor(DataSource ogrDataSource, ITable table, IQueryFilter filter) {
        this.table = table;
        if (table instanceof IFeatureClass) {
            featureClass = (IFeatureClass) table;
        }
        dataSource = ogrDataSource;
        layer = ogrDataSource.GetLayerByName(table.getName());
        layer.ResetReading();

        if (filter != null) {
            // 设置属性过滤条件
            layer.SetAttributeFilter(filter.getWhereClause());
            if (filter instanceof ISpatialFilter) {
                ISpatialFilter sFilter = (ISpatialFilter) filter;
                if (sFilter.getGeometry() != null) {
                    // The filter geometry is passed to OGR through its WKB form.
                    layer.SetSpatialFilter(org.gdal.ogr.Geometry.CreateFromWkb(sFilter.getGeometry().toWkb()));
                }
            }
            // A sub-field list that is null or "*" keeps the table's cached field set; any other
            // list builds the field set from every field in the layer definition.
            if (filter.getSubFields() != null && !filter.getSubFields().trim().equals("*")) {
                fields = new Fields();
                org.gdal.ogr.FeatureDefn di = layer.GetLayerDefn();
                int iField;
                int fieldCount = di.GetFieldCount();
                for (iField = 0; iField < fieldCount; iField++) {
                    IField iField1 = OgrWorkspace.toField(di.GetFieldDefn(iField));
                    this.fields.addField(iField1);
                }
            } else {
                fields = table.getFields();
            }
        } else {
            fields = table.getFields();
        }
    }


    @Override
    public ITable getTable() {
        return table;
    }


    @Override
    public IFields getFields() {
        return fields;
    }

    /**
     * 获取下一行的属性值
     */
    @Override
    public IRow nextRow() {
        // 读取下一个要素
        currentFeature = layer.GetNextFeature();
        // OGR returns null once the layer or its filtered subset is exhausted, and currentFeature
        // is then null as well.
        if (currentFeature == null) {
            return null;
        }
        //获取要素的ID字段
        String fidFieldName = OgrWorkspace.getFidColumnName(layer);
        // 以ID字段名fidFieldName和字段集fields封装为Row对象
        IRow row = new Row(table, fidFieldName, fields);

        // The object id is taken from the OGR FID, not from a field value; fillRowValues then
        // fills the remaining fields.
        row.setObjectId(currentFeature.GetFID());

        // 填充值
        OgrWorkspace.fillRowValues(fidFieldName, currentFeature, row);
        return row;
    }

    @Override
    public boolean insertRow(IRow buffer) {
        // The new feature is built from the layer definition, so setFieldValues can match fields
        // by index; CreateFeature returns 0 on success.
        Feature row = new Feature(layer.GetLayerDefn());
        setFieldValues(row, buffer);
        return layer.CreateFeature(row) == 0;
    }

    @Override
    public boolean updateRow(IRow row) {
        // Writes into the feature last returned by nextRow or nextFeature and rewrites it by its
        // FID with SetFeature, so a read must come first.
        setFieldValues(currentFeature, row);
        return layer.SetFeature(currentFeature) == 0;
    }

    @Override
    public boolean deleteRow() {
        return deleteFeature();
    }

    @Override
    public void release() {
        // 保存Feature修改
        if (needsSync) {
            // The layer transaction opened by the whole-table constructor is committed here;
            // without this step the written features stay uncommitted.
            if (inTransaction) {
                //提交事务
                layer.CommitTransaction();
            }
            // A failed sync is logged and not rethrown, so the cleanup step below still runs.
            try {
                layer.SyncToDisk();
            } catch (Exception e) {
                log.error("ogrLayer SyncToDisk error", e);
            }
        }

        try {
            if (fromSql) {
                //清空ExecuteSQL返回的结果集
                dataSource.ReleaseResultSet(layer);
            } else {
                // The filters were set on the shared named layer, so they are cleared and reading
                // is rewound for the next user of that layer.
                layer.SetAttributeFilter(null);
                layer.SetSpatialFilter(null);
                layer.ResetReading();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    @Override
    public IFeature nextFeature() {
        currentFeature = layer.GetNextFeature();
        if (currentFeature == null) {
            return null;
        }
        String fidFieldName = OgrWorkspace.getFidColumnName(layer);
        // The table is cast to IFeatureClass, so this method expects a cursor opened on a feature
        // class; an SQL cursor passes a null class.
        IFeature row = new com.garralin.adf.gis.geodb.cursor.Feature((IFeatureClass) table, fidFieldName, OgrWorkspace.getGeometryColumnName(layer), fields);

        row.setObjectId(currentFeature.GetFID());
        // The geometry is wrapped from the OGR feature's own geometry reference through
        // GeometryFunc.
        row.setGeometry(GeometryFunc.createGeometryByObject(currentFeature.GetGeometryRef()));
        // 填充值
        OgrWorkspace.fillRowValues(fidFieldName, currentFeature, row);
        return row;
    }

    @Override
    public boolean insertFeature(IFeature row) {
        Feature feature = new Feature(layer.GetLayerDefn());
        setFieldValues(feature, row);
        // 几何图形
        if (row.getGeometry() != null) {
            // The geometry is cloned because SetGeometryDirectly gives it to the OGR feature, and
            // that feature is deleted below; the caller's geometry object is not handed over.
            org.gdal.ogr.Geometry geometry = ((org.gdal.ogr.Geometry) row.getGeometry().getObject()).Clone();
            // The Z and M flags follow the target feature class, e.g. a ZM class turns a 2D input
            // geometry into ZM.
            setCoordinateType(geometry, featureClass.getCoordinateType());

            feature.SetGeometryDirectly(geometry);
        }
        boolean res = layer.CreateFeature(feature) == 0;
        // The temporary OGR feature is freed once the result code has been read.
        feature.delete();
        return res;
    }

    @Override
    public boolean updateFeature(IFeature row) {
        setFieldValues(currentFeature, row);
        if (row.getGeometry() != null) {
            // The geometry is cloned for the same ownership reason as in insertFeature.
            org.gdal.ogr.Geometry geometry = ((org.gdal.ogr.Geometry) row.getGeometry().getObject()).Clone();
            setCoordinateType(geometry, featureClass.getCoordinateType());

            currentFeature.SetGeometryDirectly(geometry);
        }

        int res = layer.SetFeature(currentFeature);
        // The current feature is not freed here, so a later update or delete of it without a new
        // read still works, as after updateRow.
        return res == 0;
    }

    @Override
    public boolean deleteFeature() {
        // Deletes the feature last returned by nextRow or nextFeature, identified by its FID; 0
        // means success.
        return layer.DeleteFeature(currentFeature.GetFID()) == 0;
    }


    /**
     * Sets the Z flag for Z and ZM and the M flag for M and ZM, and clears each flag otherwise.
     * For example, XY gives Set3D(0) and SetMeasured(0), so a 3D input is stored flat.
     */
    private void setCoordinateType(org.gdal.ogr.Geometry geometry, CoordinateType coordinateType) {
        geometry.Set3D(coordinateType == CoordinateType.Z || coordinateType == CoordinateType.ZM ? 1 : 0);
        geometry.SetMeasured(coordinateType == CoordinateType.M || coordinateType == CoordinateType.ZM ? 1 : 0);
    }

    /**
     * Copies row values into the OGR feature one field at a time, looking each value up by the
     * layer's field name at the same index. A value whose Java type doesn't match the OGR field
     * type is skipped, and the feature keeps whatever it held before. For example, an Integer
     * given for an OFTInteger64 field is not written.
     */
    private void setFieldValues(Feature feature, IRow row) {
        for (int iField = 0; iField < feature.GetFieldCount(); iField++) {
            String fieldName = this.layer.GetLayerDefn().GetFieldDefn(iField).GetName();
            Object obj = row.getValue(fieldName);

            switch (feature.GetFieldType(iField)) {
                case ogr.OFTInteger:
                    if (obj instanceof Integer) {
                        feature.SetField(iField, (int) obj);
                    }
                    break;
                case ogr.OFTInteger64:
                    if (obj instanceof Long) {
                        feature.SetFieldInteger64(iField, (long) obj);
                    }
                    break;
                case ogr.OFTReal:
                    if (obj instanceof Double) {
                        feature.SetField(iField, (double) obj);
                    } else if (obj instanceof Float) {
                        feature.SetField(iField, (float) obj);
                    }
                    break;
                case ogr.OFTString:
                case ogr.OFTWideString:
                    if (obj instanceof String) {
                        feature.SetField(iField, (String) obj);
                    }
                    break;
                case ogr.OFTBinary:
                    if (obj instanceof byte[]) {
                        // A byte array is raw binary and is written through its hex form.
                        feature.SetFieldBinaryFromHexString(iField, PgCopyCursor.toHex((byte[]) obj));
                    } else if (obj instanceof String) {
                        feature.SetFieldBinaryFromHexString(iField, (String) obj);
                    }
                    break;
                case ogr.OFTDateTime:
                case ogr.OFTDate:
                case ogr.OFTTime:
                    // Calendar.getInstance uses the default time zone, so the Date is split into
                    // local clock fields. Only whole seconds are passed, so milliseconds are
                    // dropped.
                    if (obj instanceof Date) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime((Date) obj);
                        // Calendar的月份从0开始，OGR的月份从1开始
                        feature.SetField(iField, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DAY_OF_MONTH),
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE),
                                calendar.get(Calendar.SECOND),
                                1);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
