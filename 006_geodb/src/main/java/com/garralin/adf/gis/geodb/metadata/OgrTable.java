/*
 * Presents a named OGR layer of the workspace's data source as a table, with a cached field set
 * and oid name, and looks the layer up again by name for each operation. Field changes go to the
 * layer first, and the cached Fields changes only when OGR reports success. Cursor requests return
 * OgrCursor, while deleteRow, count and getRow work on the layer directly and clear any filters
 * they set, because the layer is shared. detectEncoding reads the code-page marker byte from a
 * shapefile's dbf header and falls back to a .cpg file.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

import lombok.extern.slf4j.Slf4j;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;

@Slf4j
class OgrTable extends GeoDataset implements ITable {
    /**
     * Set through setOidFieldName and used by createRow; rows read from the layer use the layer's
     * FID column name instead.
     */
    protected String oidFieldName;
    /**
     * The cached schema returned by getFields; OgrCursor takes this same object for unfiltered
     * cursors.
     */
    protected Fields fields;
    protected OgrWorkspace workspace;
    /**
     * Taken from the workspace at construction, so all tables of one workspace share the data
     * source and its layers.
     */
    protected DataSource dataSource;
    protected String encoding;   // 编码

    protected OgrTable(IFeatureWorkspace workspace, String tableName, String aliasName) {
        super(workspace, tableName, aliasName);
        // The cast requires an OgrWorkspace; any other IFeatureWorkspace throws ClassCastException
        // here.
        this.workspace = (OgrWorkspace) workspace;
        this.type = GeoDatasetType.Table;
        dataSource = this.workspace.dataSource;
    }

    @Override
    public IFields getFields() {
        return fields;
    }

    protected void setFields(Fields fields) {
        this.fields = fields;
    }

    /**
     * 获得OID字段
     */
    @Override
    public String getOidFieldName() {
        return oidFieldName;
    }

    protected void setOidFieldName(String oidFieldName) {
        this.oidFieldName = oidFieldName;
    }

    /**
     * 可以删除
     */
    @Override
    public boolean canDelete() {
        return workspace.supportsDeleteLayer();
    }

    /**
     * 删除本身
     */
    @Override
    public boolean delete() {
        return workspace.deleteDataset(getName());
    }

    /**
     * 重置别名
     */
    @Override
    public boolean alterAliasName(String alias) {
        return false;
    }

    /**
     * 获取空间图层要素个数
     */
    @Override
    public Long getDataCount() {
        // Returns null rather than 0 when no layer has this name, so a missing layer can be told
        // apart from an empty one.
        Layer layer = dataSource.GetLayerByName(getName());
        if (layer != null) {
            return layer.GetFeatureCount();
        }
        return null;
    }

    /**
     * 获取table的数据量大小
     */
    @Override
    public Long getDataSize() {
        return null;
    }

    /**
     * 新增字段
     */
    @Override
    public boolean addField(IField field) {
        Layer layer = dataSource.GetLayerByName(getName());

        if (layer != null) {
            // 判断名字是否重复
            int index = layer.FindFieldIndex(field.getName(), 0);
            if (index >= 0) {
                // A duplicate name throws, while other failures here return false.
                throw new RuntimeException("字段已存在：" + field.getName());
            }
            boolean bSuccess = layer.CreateField(OgrWorkspace.toOgrFieldDefn(field)) == 0;
            // The cache changes only after OGR has created the field, so a failed CreateField
            // leaves both the layer and the cache as they were.
            if (bSuccess) {
                fields.addField(field);
                return true;
            }
        }
        return false;
    }

    /**
     * 修改字段信息
     */
    @Override
    public boolean alterField(String targetField, IField field) {
        Layer layer = dataSource.GetLayerByName(getName());
        if (layer != null) {
            // An unknown target name returns false before anything is changed.
            int index = layer.FindFieldIndex(targetField, 0);
            if (index < 0) {
                return false;
            }
            // 127为字段定义修改标志位的组合
            if (layer.AlterFieldDefn(index, OgrWorkspace.toOgrFieldDefn(field), 127) == 0) {
                int i = fields.findFieldIndex(targetField);
                // If the cache lacks the target name, the layer is still altered and the method
                // returns true.
                if (i > -1) {
                    // Replaced in place, so the cached field keeps its position as in the layer.
                    IField[] array = fields.toArray();
                    array[i] = field;
                    fields = new Fields(java.util.Arrays.asList(array));
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 修改字段的别名
     */
    @Override
    public boolean alterFieldAliasName(String fileName, String alias) {
        return false;
    }

    /**
     * 删除指定字段
     */
    @Override
    public boolean deleteField(String fieldName) {
        Layer layer = dataSource.GetLayerByName(getName());
        if (layer != null) {
            // The field must exist both in the cache and in the layer; each index is looked up on
            // its own side and used only there.
            int i = fields.findFieldIndex(fieldName);
            if (i > -1) {
                int index = layer.FindFieldIndex(fieldName, 0);
                if (index >= 0) {
                    if (layer.DeleteField(index) == 0) {
                        fields.removeField(i);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 查询
     */
    @Override
    public ICursor searchRow(IQueryFilter queryFilter) {
        // The filtered cursor must be released, because only release clears the filters from the
        // shared layer.
        return new OgrCursor(dataSource, this, queryFilter);
    }

    /**
     * 插入
     */
    @Override
    public ICursor insertRow() {
        // This whole-layer cursor starts a layer transaction when it can, and only release commits
        // it.
        return new OgrCursor(dataSource, this);
    }

    /**
     * 批量插入
     */
    @Override
    public ICursor batchInsertRow() {
        return new OgrCursor(dataSource, this);
    }

    @Override
    public ICursor updateRow(IQueryFilter queryFilter) {
        // Returns the same filtered cursor as searchRow; callers update through it after each
        // read.
        return new OgrCursor(dataSource, this, queryFilter);
    }

    @Override
    public boolean deleteRow(Object oid) {
        // 获取存储要素的图层
        Layer layer = dataSource.GetLayerByName(getName());
        // Non-integer ids throw in toLongOid, and the delete is synced to disk at once; OGR's
        // result code 0 means success.
        int res = layer.DeleteFeature(toLongOid(oid));
        layer.SyncToDisk();
        return res == 0;
    }

    @Override
    public boolean deleteRow(IQueryFilter queryFilter) {
        // 获取存储要素的图层
        Layer layer = dataSource.GetLayerByName(getName());
        // 设置当前layer图层的过滤条件
        OgrWorkspace.applyFilter(layer, queryFilter);
        // Each matching feature is deleted while the filtered read goes on; afterwards the read
        // position and both filters are reset because the layer is shared.
        Feature feature = layer.GetNextFeature();
        while (feature != null) {
            layer.DeleteFeature(feature.GetFID());
            feature = layer.GetNextFeature();
        }
        layer.ResetReading();
        layer.SetSpatialFilter(null);
        layer.SetAttributeFilter(null);
        // 将修改同步到磁盘
        layer.SyncToDisk();
        return true;
    }

    @Override
    public long count(IQueryFilter queryFilter) {
        // 获取存储要素的图层
        Layer layer = dataSource.GetLayerByName(getName());
        // 设置当前layer图层的过滤条件
        OgrWorkspace.applyFilter(layer, queryFilter);
        // The count honours the filters just applied, and they are cleared straight after so the
        // shared layer is left unfiltered.
        long count = layer.GetFeatureCount();
        layer.SetSpatialFilter(null);
        layer.SetAttributeFilter(null);
        return count;
    }

    @Override
    public IRow getRow(Object oid) {
        // 获取存储要素的图层
        Layer layer = dataSource.GetLayerByName(getName());
        // 根据oid获取对应的要素,如果查询不到对应的要素，则此处的feature为null
        Feature feature = layer.GetFeature(toLongOid(oid));
        if (feature == null) return null;
        //获取要素的ID字段
        String fidFieldName = OgrWorkspace.getFidColumnName(layer);

        //以ID字段名fidFieldName和字段集fields封装为Row对象
        IRow row = new Row(this, fidFieldName, getFields());

        row.setObjectId(feature.GetFID());

        // 填充值
        OgrWorkspace.fillRowValues(fidFieldName, feature, row);
        return row;
    }

    @Override
    public IRow createRow() {
        // Builds an empty row from the cached oid name and fields; nothing is written to the layer
        // here.
        return new Row(this, oidFieldName, fields);
    }

    /**
     * Accepts only Integer or Long and widens an Integer to long; for example 7 gives 7L, while
     * the String "7" or null throws.
     */
    long toLongOid(Object oid) {
        if (oid instanceof Integer) return (Integer) oid;
        if (oid instanceof Long) return (Long) oid;
        throw new RuntimeException("不支持非整型的oid：" + oid);
    }


    /**
     * Returns a charset name for a shapefile's dbf, or null for drivers other than shapefile, for
     * unmatched markers, and for any error.
     */
    private String detectEncoding() {
        //尝试识别编码
        try {
            if (!dataSource.GetDriver().getName().equals("ESRI Shapefile"))
                return null;

            // The connection string may name either the .shp file or its folder; a .shp path is
            // reduced to its folder so the .dbf is found beside it.
            File file = new File(workspace.getConnectionString());
            if (file.isFile() && file.getName().toLowerCase().endsWith(".shp"))
                file = file.getParentFile();

            // The dbf file is named after the table, so the table name has to match the file's
            // base name.
            File dbfFile = new File(file, this.name + ".dbf");
            Object bw = null;

            RandomAccessFile raf = new RandomAccessFile(dbfFile, "r");
            // dbf文件头第29字节为语言驱动标识
            raf.seek(29);
            byte codePageMarker = raf.readByte();
            raf.close();

            // The marker is read as a signed byte, so cases for values above 127 have to be
            // written as (byte) casts.
            switch (codePageMarker) {
                case 1:
                case 9:
                case 11:
                case 13:
                case 15:
                case 17:
                case 21:
                case 24:
                case 25:
                case 27:   // DOS USA code page 437
                    return "IBM437";
                case 2:
                case 10:
                case 14:
                case 16:
                case 18:
                case 20:
                case 22:
                case 26:
                case 29:
                case 37:
                case 55:  // DOS Multilingual code page 850
                    return "ibm850";
                case 3:
                case 88:
                case 89: // code page 1252
                    return "Windows-1252";
                case 4:  // Macintosh Roman
                    return "macintosh";
                case 8:
                case 23:
                case 102: // DOS Nordic code page 865
                    return "IBM865";
                case 19:
                case 123: // Shift-JIS code page 932
                    return "Shift_JIS";
                case 28:
                case 108: // DOS Canadian French code page 863
                    return "IBM863";
                case 36: // DOS Portuguese code page 860
                    return "IBM860";
                case 38:
                case 101: // Russian code page 866
                    return "cp866";
                case 77:
                case 122: // code page 936
                    return "gbk";
                case 78:
                case 121: // code page 949
                    return "ks_c_5601-1987";
                case 79:
                case 120: // code page 950
                    return "big5";
                case 80:
                case 124: // code page 874
                    return "windows-874";
                case 103: // DOS Icelandic code page 861
                    return "ibm861";
                case 104:
                    return "utf-8";
                case 105:
                    return "utf-8";
                // These two markers give no code page, so the charset is read from the first line
                // of a .cpg file beside the dbf, tried in lower case first and then upper case.
                case 87: // Windows ANSI
                case 0: // Unknown

                    File cpgFile = new File(file, this.name + ".cpg");

                    if (!cpgFile.exists()) {
                        cpgFile = new File(file, this.name + ".CPG");  //可能是大写
                        if (!cpgFile.exists()) {
                            cpgFile = new File(file, this.name + ".CPG");

                            // With neither spelling present, the encoding stays unknown.
                            return null;
                        }
                    }

                    try {
                        FileInputStream inputStream = new FileInputStream(cpgFile);
                        DataInputStream dataStream = new DataInputStream(inputStream);

                        String codeName = dataStream.readLine();
                        dataStream.close();
                        inputStream.close();

                        // An empty first line also gives null; otherwise surrounding spaces are
                        // trimmed.
                        if (codeName == null || codeName.length() == 0)
                            return null;

                        codeName = codeName.trim();
                        return codeName;
                    } catch (Exception ex) {
                        // A failure while reading the cpg file gives null here instead of reaching
                        // the outer handler.
                        return null;
                    }
                case (byte) 0xC8:
                    return "windows-1250";
                case (byte) 0xC9:
                    return "windows-1251";
                case (byte) 0xCA:
                    return "windows-1254";
                case (byte) 0xCB:
                    return "windows-1253";
                case (byte) 0xCC:
                    return "windows-1257";

                case 106:
                case (byte) 0x86:
                    return "ibm737";
                case 31:
                case 34:
                case 35:
                case 64:
                case 100:
                case (byte) 0x87:
                    return "ibm852";
                case 107:
                case (byte) 0x88:
                    return "ibm857";

                case (byte) 0x96:
                    return "x-mac-cyrillic";
                case (byte) 0x97:
                    return "x-mac-ce";
                case (byte) 0x98:
                    return "x-mac-greek";

                default:
                    return null;
            }

        } catch (Exception ex) {
            // A missing dbf or a driver error is logged and gives null.
            log.error("shpfile编码读取异常", ex);
            return null;
        }
    }
}
