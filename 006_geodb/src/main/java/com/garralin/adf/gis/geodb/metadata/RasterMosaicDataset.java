/*
 * Manages a mosaic dataset stored in a workspace as a catalog feature class, with one row per
 * raster file, plus an XML metadata record read through PgClassMetadata.queryReserved and written
 * back through the workspace's datasetCache.setDatasetInfo. addRaster opens a raster, derives its
 * footprint polygon and resolutions (reprojected into the catalog's reference system when they
 * differ), and inserts a catalog row with category 1. The count, size and cell-size methods query
 * those rows. The extent, no-data and cell-size methods each re-read the XML, edit nodes and write
 * the whole document back. Most methods expect catalog, and addRaster also the dataset-level
 * rasterInfo, to have been set through the protected setters first.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemType;
import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.IMosaicDataset;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.QueryFilter;
import com.garralin.adf.gis.geodb.utils.XmlUtil;
import com.garralin.adf.gis.raster.IRasterDataset;
import com.garralin.adf.gis.raster.RasterFileWorkspace;
import com.garralin.adf.gis.raster.info.PixelDataType;
import com.garralin.adf.gis.raster.info.RasterInfo;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.gdal.gdal.Dataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the state shared by every operation: the workspace for SQL and metadata, the catalog table
 * of rasters, and the dataset-level RasterInfo that addRaster fills in when it is still
 * incomplete.
 */
class RasterMosaicDataset extends GeoDataset implements IMosaicDataset {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected String fullName;
    protected PgWorkspace workspace;

    /**
     * Both stay null until setSpatialReference or setExtent is called; the getters return them
     * unchanged.
     */
    protected ISpatialReferenceSystem spatialReference = null;
    protected IEnvelope extent = null;
    /**
     * Feature class with one row per added raster; rows written by addRaster carry category 1,
     * which is what the count and cell-size queries filter on.
     */
    protected IFeatureClass catalog;
    protected IFeatureClass boundary;
    protected RasterInfo rasterInfo;

    /**
     * The workspace must be a PgWorkspace, because the cast throws ClassCastException for any
     * other IFeatureWorkspace; fullName starts as the given name and can be replaced through
     * setFullName.
     */
    protected RasterMosaicDataset(IFeatureWorkspace ws, String name,
                                  String asName) {
        super(ws, name, asName);

        this.fullName = name;
        this.type = GeoDatasetType.MosaicDataset;
        this.workspace = (PgWorkspace) ws;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    protected void setFullName(String fullname) {
        this.fullName = fullname;
    }

    protected void setSubsets(List<IGeoDataset> subsets) {
        this.subsets = subsets;
    }

    @Override
    public ISpatialReferenceSystem getSpatialReferenceSystem() {
        return this.spatialReference;
    }

    @Override
    public IEnvelope getExtent() {
        return this.extent;
    }

    protected void setExtent(IEnvelope extent) {
        this.extent = extent;
    }

    protected void setSpatialReference(ISpatialReferenceSystem sr) {
        this.spatialReference = sr;
    }

    @Override
    public IFeatureClass getCatalog() {
        return catalog;
    }

    protected void setCatalog(IFeatureClass catalog) {
        this.catalog = catalog;
    }

    @Override
    public IFeatureClass getBoundary() {
        return boundary;
    }

    protected void setBoundary(IFeatureClass boundary) {
        this.boundary = boundary;
    }

    @Override
    public RasterInfo getRasterInfo() {
        return rasterInfo;
    }

    @Override
    public Dataset getRaster() {
        return null;
    }

    protected void setRasterInfo(RasterInfo rasterInfo) {
        this.rasterInfo = rasterInfo;
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    /**
     * Runs in one workspace transaction: it drops each subset's table, then removes the dataset's
     * metadata entry, then commits. Subsets are cleared only after the commit succeeds.
     */
    @Override
    public boolean delete() {
        try {
            this.workspace.beginTransaction();
            // Every subset must be a PgTable; a ClassCastException here is caught below, so the
            // transaction is rolled back and false is returned with subsets left as they were.
            for (IGeoDataset subdataset : getSubsets()) {
                ((PgTable) subdataset).dropTable();
            }
            this.workspace.datasetCache.deleteDataset(getFullName());
            this.workspace.commitTransaction();

            this.subsets = new ArrayList<>();
            return true;
        } catch (Exception ex) {
            log.error(getFullName() + "镶嵌数据集删除失败", ex);
            this.workspace.rollbackTransaction();
            return false;
        }
    }

    @Override
    public boolean alterAliasName(String aliasname) {
        // The local alias changes only when the cache rename reports success, so a failed rename
        // leaves aliasName untouched.
        if (this.workspace.datasetCache.renameDataset(this, aliasname)) {
            this.aliasName = aliasname;
            return true;
        }
        return false;
    }

    /**
     * Counts only the catalog rows marked category=1, which is the value addRaster writes for each
     * raster; a null scalar result is reported as 0.
     */
    @Override
    public Long getDataCount() {
        String sql = "select count(*) from " + this.catalog.getFullName()
                + " where category=1";
        Object rVal = this.workspace.queryScalar(sql);
        if (rVal != null)
            return Long.valueOf(rVal.toString());
        else
            return 0L;
    }

    /**
     * On the first call the catalog has no datasize column. The method adds it, walks every row
     * with an update cursor, stores each file's size and returns the sum. Later calls just run an
     * SQL sum over the column.
     */
    @Override
    public Long getDataSize() {
        IFeatureCursor fc = null;
        try {
            if (!catalog.getFields().contains("datasize")) {
                Field sizeField = new Field("datasize", "datasize", FieldType.Long);
                catalog.addField(sizeField);

                long totalSize = 0;
                // This local workspace exists only inside the if branch; the else branch's
                // workspace.queryScalar uses the PgWorkspace field.
                RasterFileWorkspace workspace = new RasterFileWorkspace("");
                fc = catalog.updateFeature(null);
                IFeature rFeature = fc.nextFeature();
                while (rFeature != null) {
                    // The urihash column holds the raster's file path, as written by addRaster.
                    // Rows whose file cannot be opened or sized keep a null datasize, which SQL
                    // sum ignores later.
                    IRasterDataset rasterDs = workspace.openRasterDataset(rFeature.getValue("urihash").toString());
                    if (rasterDs != null) {
                        Long size = getRasterFileSize(rasterDs);
                        if (size != null) {
                            rFeature.setValue("datasize", size);
                            fc.updateFeature(rFeature);
                            totalSize += size;
                        }
                        rasterDs.closeRaster();
                    }

                    rFeature = fc.nextFeature();
                }
                return totalSize;
            } else {
                // For example, stored sizes 1000, 2500 and null give 3500. A null result, as with
                // an empty catalog, is reported as 0.
                String sql = "select sum(datasize) from " + catalog.getFullName();
                Object rVal = workspace.queryScalar(sql);
                if (rVal != null)
                    return Long.valueOf(rVal.toString());
                else
                    return 0L;
            }
        } catch (Exception ex) {
            log.error(fullName + "计算影像大小失败", ex);
            return null;
        } finally {
            if (fc != null)
                fc.release();
        }
    }

    /**
     * Recomputes the extent from the catalog rows and pushes it into the metadata XML. The boolean
     * from changeExtent is ignored, so the envelope is returned even if saving the metadata
     * failed.
     */
    @Override
    public IEnvelope updateExtent() {
        try {
            IEnvelope ext = this.catalog.updateExtent();
            changeExtent(ext);
            return ext;
        } catch (Exception ex) {
            log.error("更新镶嵌数据集范围失败", ex);
            return null;
        }
    }

    /**
     * Writes the envelope into the Extent node of the metadata XML, then also sets it on the
     * catalog. The returned value reflects only whether the metadata save succeeded.
     */
    @Override
    public boolean changeExtent(IEnvelope extent) {
        try {
            String xmlContent = PgClassMetadata.queryReserved(this.workspace, this.workspace.datasetCache.stripDefaultSchema(this.getFullName()));
            Document xmlDoc = XmlUtil.readDocumentFromStr(xmlContent);
            // Bottom and Top take YMin and YMax, while Left and Right take XMin and XMax.
            Node node = XmlUtil.findfirstNode(xmlDoc, "/MosaicDatainfo/Extent/Bottom");
            node.setTextContent(String.valueOf(extent.getYMin()));
            node = XmlUtil.findfirstNode(xmlDoc, "/MosaicDatainfo/Extent/Left");
            node.setTextContent(String.valueOf(extent.getXMin()));
            node = XmlUtil.findfirstNode(xmlDoc, "/MosaicDatainfo/Extent/Top");
            node.setTextContent(String.valueOf(extent.getYMax()));
            node = XmlUtil.findfirstNode(xmlDoc, "/MosaicDatainfo/Extent/Right");
            node.setTextContent(String.valueOf(extent.getXMax()));

            xmlContent = XmlUtil.toXmlString(xmlDoc);
            boolean res = this.workspace.datasetCache.setDatasetInfo(this.getFullName(),
                    xmlContent);

            // This runs even when setDatasetInfo returned false, so the catalog extent can change
            // while the stored metadata does not.
            this.catalog.changeExtent(extent);
            return res;
        } catch (Exception ex) {
            log.error("更新镶嵌数据集范围失败", ex);
            return false;
        }
    }

    /**
     * Read-modify-write of the NoDataValue node; String.valueOf turns a null argument into the
     * text "null". Any exception is logged and reported as false.
     */
    public boolean defineNoDataValue(Double noDataValue) {
        try {
            String xmlContent = PgClassMetadata.queryReserved(this.workspace, this.workspace.datasetCache.stripDefaultSchema(this.getFullName()));
            Document xmlDoc = XmlUtil.readDocumentFromStr(xmlContent);
            Node node = XmlUtil.findfirstNode(xmlDoc, "/MosaicDatainfo/NoDataValue");
            node.setTextContent(String.valueOf(noDataValue));
            xmlContent = XmlUtil.toXmlString(xmlDoc);
            return this.workspace.datasetCache.setDatasetInfo(this.getFullName(),
                    xmlContent);
        } catch (Exception ex) {
            log.error("更新镶嵌数据集无效值失败", ex);
            return false;
        }
    }

    public boolean saveAs(String rasterFile) {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores the smallest lowps among raster rows as the dataset's CellSize, which is the first
     * CellSize element anywhere in the document.
     */
    @Override
    public boolean calculateCellSizeRanges() {
        try {
            String rawContent = PgClassMetadata.queryReserved(this.workspace, this.workspace.datasetCache.stripDefaultSchema(this.getFullName()));
            Document xmlDoc = XmlUtil.readDocumentFromStr(rawContent);

            String sql = String.format("select min(lowps) from %s where category=1",
                    this.catalog.getFullName());
            // The scalar must come back as a Double; any other type throws ClassCastException,
            // which is caught and reported as false. With no raster rows the minimum is null, so
            // the XML is written back unchanged.
            Double minCellSize = (Double) this.workspace.queryScalar(sql);
            if (minCellSize != null)
                XmlUtil.findfirstNode(xmlDoc, "//CellSize").setTextContent(String.valueOf(minCellSize));
            rawContent = XmlUtil.toXmlString(xmlDoc);
            boolean res = this.workspace.datasetCache.setDatasetInfo(this.getFullName(),
                    rawContent);
            return res;
        } catch (Exception ex) {
            log.error("更新镶嵌像元大小失败", ex);
        }
        return false;
    }

    public boolean calculateStatisticInfo(boolean makeSameBand) {
        return false;
    }

    /**
     * Fails fast with a RuntimeException when the file is missing or cannot be opened. The dataset
     * opened here is always closed after the delegate returns or throws; the other overload leaves
     * closing to its caller.
     */
    @Override
    public boolean addRaster(String rasterPath, boolean overwrite) {
        File file = new File(rasterPath);
        if (!file.exists()) {
            throw new RuntimeException(file + "文件不存在");
        }
        RasterFileWorkspace rasterFileWorkspace = new RasterFileWorkspace(file.getParent());
        IRasterDataset rasterDataset = rasterFileWorkspace.openRasterDataset(rasterPath);
        if (rasterDataset == null) {
            throw new RuntimeException(rasterPath + " 打开失败");
        }
        try {
            return addRaster(rasterDataset, overwrite);
        } finally {
            rasterDataset.closeRaster();
        }
    }

    /**
     * Exceptions are not caught here; they reach the caller, and only the cursors are released in
     * finally. A row is inserted only after the path, extent, reprojection and duplicate checks
     * all pass.
     */
    @Override
    public boolean addRaster(IRasterDataset rasterDataset, boolean overwrite) {
        String rasterPath = rasterDataset.getRasterInfo().getRasterPath();
        File file = new File(rasterPath);
        if (!file.exists()) {
            throw new RuntimeException(file + "文件不存在");
        }
        IFeatureCursor rfCursor = null, ifc = null;
        try {
            RasterInfo rasterInfo = rasterDataset.getRasterInfo();
            IEnvelope extent = rasterInfo.getExtent();
            // The log text uses "null" for a missing reference system, extent or invalid-value
            // array, so logging works before the null-extent check below.
            String rasterDataInfo = String.format("[%s]数据详情：\r\n空间参考：%s\r\n范围：%s\r\n像素类型：%s\r\n波段数：%s\r\n无效值：%s",
                    rasterPath,
                    rasterInfo.getSpatialReferenceSystem() == null ? "null" : rasterInfo.getSpatialReferenceSystem().getWkt(),
                    extent == null ? "null" : extent.getXMin() + "," + extent.getYMin() + "," + extent.getXMax() + "," + extent.getYMax(),
                    rasterInfo.getPixelDataType().toString(),
                    rasterInfo.getBandCount(),
                    rasterInfo.getInvalidValue() == null ? "null" : Arrays
                            .stream(rasterInfo.getInvalidValue())
                            .map(item -> item == null ? "null" : item.toString())
                            .collect(Collectors.joining(",")));
            log.info(rasterDataInfo);
            Double xRes = null, yRes = null;
            IGeometry geom = null;

            if (rasterInfo.getExtent() == null) {
                throw new RuntimeException(rasterPath + " 范围为空");
            }

            xRes = rasterInfo.getXResolution();
            yRes = rasterInfo.getXResolution();

            //影像数据分辨率，需要除去缩略图分辨率
            if (rasterInfo.getHasPyramid()) {
                // Scales by full width over the width of the last pyramid level. For example,
                // resolution 0.5, width 10000 and last-level width 625 give 0.5 * 10000 / 625 = 8,
                // and then rasterMaxSize = 8 * 50 = 400.
                yRes = yRes * rasterInfo.getWidth()
                        / rasterInfo.getPyramidSizes().get(rasterInfo.getPyramidLevel() - 1).width;
            }

            double rasterMaxSize = yRes * 50;

            double minx = extent.getXMin();
            double miny = extent.getYMin();
            double maxx = extent.getXMax();
            double maxy = extent.getYMax();

            // The numbers are passed as strings so MessageFormat does not apply locale number
            // formatting to them. For example, minx 0, miny 0, maxx 10 and maxy 5 give POLYGON((0
            // 0,0 5,10 5,10 0,0 0)), a closed ring.
            geom = GeometryFunc.createGeometry(MessageFormat.format(
                    "POLYGON(({0} {1},{0} {2},{3} {2},{3} {1},{0} {1}))",
                    String.valueOf(minx), String.valueOf(miny),
                    String.valueOf(maxy), String.valueOf(maxx)));


            // Reprojects only when both reference systems are known and differ. The projected
            // polygon's envelope then replaces the bounds used for the center values.
            if (catalog.getSpatialReferenceSystem() != null &&
                    rasterInfo.getSpatialReferenceSystem() != null &&
                    !catalog.getSpatialReferenceSystem().equals(rasterInfo.getSpatialReferenceSystem())) {
                geom = geom.projectToCopy(rasterInfo.getSpatialReferenceSystem(),
                        catalog.getSpatialReferenceSystem());
                if (geom == null || geom.isEmpty()) {
                    throw new RuntimeException(rasterPath + " 投影后范围为空");
                } else {
                    IEnvelope env = geom.getEnvelope();
                    minx = env.getXMin();
                    miny = env.getYMin();
                    maxx = env.getXMax();
                    maxy = env.getYMax();
                    log.info("投影后范围：" + minx + "," + miny + "," + maxx + "," + maxy);

                    //地理坐标系转投影坐标系
                    if (catalog.getSpatialReferenceSystem().getType() == SpatialReferenceSystemType.Projected &&
                            rasterInfo.getSpatialReferenceSystem().getType() == SpatialReferenceSystemType.Geographic) {
                        // The resolutions and rasterMaxSize are scaled by fixed factors only for a
                        // geographic-to-projected pair or the reverse. Any other differing pair
                        // keeps the values in source units.
                        xRes = 111319.49079327358 * xRes;
                        yRes = 111319.49079327358 * yRes;
                        rasterMaxSize = 111319.49079327358 * rasterMaxSize;
                    } else if (rasterInfo.getSpatialReferenceSystem().getType() == SpatialReferenceSystemType.Projected &&
                            catalog.getSpatialReferenceSystem().getType() == SpatialReferenceSystemType.Geographic) {
                        //投影坐标系转地理坐标系
                        xRes = 8.983152841195214e-06 * xRes;
                        yRes = 8.983152841195214e-06 * yRes;
                        rasterMaxSize = 8.983152841195214e-06 * rasterMaxSize;
                    }
                }
            }

            IQueryFilter filter = new QueryFilter();
            // urihash holds the exact path, and single quotes are doubled so a path like a'b.tif
            // yields the literal 'a''b.tif'.
            filter.setWhereClause(String.format("urihash='%s'", rasterPath.replace("'", "''")));
            rfCursor = catalog.searchFeature(filter);
            IFeature rFeature = rfCursor.nextFeature();
            // Only the first matching row is examined. With overwrite it is deleted before the new
            // insert; without overwrite an existing row aborts with a RuntimeException.
            if (overwrite) {
                if (rFeature != null) {
                    catalog.deleteFeature(rFeature.getObjectId());
                }
            } else {
                if (rFeature != null) {
                    throw new RuntimeException(rasterPath + " 已存在");
                }
            }
            // The search cursor is released and nulled before the insert cursor opens, so finally
            // does not release it twice.
            rfCursor.release();
            rfCursor = null;

            ifc = catalog.insertFeature();

            IFeature ft = catalog.createFeature();
            ft.setGeometry(geom);
            String rasterXml = buildRasterXml(rasterInfo);
            // If buildRasterXml failed it returned null, and the raster column is then stored as
            // null.
            ft.setValue("raster", rasterXml);
            ft.setValue("name", file.getName());
            ft.setValue("minps", 0);
            // The row's scale range runs from minps 0 to maxps rasterMaxSize. lowps and highps
            // carry the two resolution values computed above.
            ft.setValue("maxps", rasterMaxSize);
            ft.setValue("lowps", xRes);
            ft.setValue("highps", yRes);
            ft.setValue("category", 1);
            ft.setValue("tag", "RasterDataset");
            ft.setValue("groupname", "");
            ft.setValue("productname", "");
            // The center is the midpoint of the possibly reprojected bounds, so the example bounds
            // 0 to 10 and 0 to 5 give (5, 2.5).
            ft.setValue("centerx", (minx + maxx) / 2);
            ft.setValue("centery", (miny + maxy) / 2);
            ft.setValue("urihash", rasterPath);

            // The datasize column exists only after getDataSize has created it. Filling it here
            // keeps later SQL sums current; the value is null if sizing failed.
            if (ft.getFields().contains("datasize")) {
                ft.setValue("datasize", getRasterFileSize(rasterDataset));
            }
            ifc.insertFeature(ft);
            ifc.release();
            ifc = null;

            // this.rasterInfo is the dataset's own info and must be non-null. The unqualified
            // rasterInfo is the added raster's info, which shadows the field. Band count and pixel
            // type are copied from the raster only while the dataset's values are still unset.
            if (this.rasterInfo.getBandCount() < 1 || this.rasterInfo.getPixelDataType() == PixelDataType.Unknown) {
                try {
                    String rawContent = PgClassMetadata.queryReserved(this.workspace, this.workspace.datasetCache.stripDefaultSchema(this.getFullName()));
                    Document xmlDoc = XmlUtil.readDocumentFromStr(rawContent);
                    if (this.rasterInfo.getBandCount() < 1) {
                        this.rasterInfo.setBandCount(rasterInfo.getBandCount());
                        XmlUtil.findfirstNode(xmlDoc, "//BandCount").setTextContent(String.valueOf(rasterInfo.getBandCount()));
                    }
                    if (this.rasterInfo.getPixelDataType() == PixelDataType.Unknown) {
                        this.rasterInfo.setPixelDataType(rasterInfo.getPixelDataType());
                        XmlUtil.findfirstNode(xmlDoc, "//PixelType").setTextContent(String.valueOf(rasterInfo.getPixelDataType().getValue()));
                    }
                    rawContent = XmlUtil.toXmlString(xmlDoc);
                    this.workspace.datasetCache.setDatasetInfo(getFullName(), rawContent);
                } catch (Exception e) {
                    log.error("更新镶嵌数据集元数据信息异常", e);
                }
            }
            return true;
        } finally {
            if (rfCursor != null)
                rfCursor.release();
            if (ifc != null)
                ifc.release();
        }
    }

    /**
     * Serializes the raster's properties into a standalone RasterInfo XML document for the
     * catalog's raster column, or returns null if building it fails.
     */
    private String buildRasterXml(RasterInfo rasterInfo) {
        try {
            Document xmlDoc = XmlUtil.createDocument();
            Element elem = xmlDoc
                    .createElement("RasterInfo");
            xmlDoc.appendChild(elem);

            XmlUtil.appendElement(elem, "DataPath", rasterInfo.getRasterPath());
            XmlUtil.appendElement(elem, "Format", "");
            XmlUtil.appendElement(elem, "Width", String.valueOf(rasterInfo.getWidth()));
            XmlUtil.appendElement(elem, "Height", String.valueOf(rasterInfo.getHeight()));
            XmlUtil.appendElement(elem, "BandCount", String.valueOf(rasterInfo.getBandCount()));
            XmlUtil.appendElement(elem, "PyramidLevel", String.valueOf(rasterInfo.getPyramidLevel()));
            // A no-data value is recorded only when the array is non-empty and its first entry is
            // non-null; HasNodata is written as 1 or 0.
            boolean hasNodata = rasterInfo.getInvalidValue() != null && rasterInfo.getInvalidValue().length > 0
                    && rasterInfo.getInvalidValue()[0] != null;
            XmlUtil.appendElement(elem, "HasNodata", String.valueOf(hasNodata ? 1 : 0));
            // Only the first invalid value is stored; without one the text "null" is written.
            XmlUtil.appendElement(elem, "NodataValue", hasNodata ? String.valueOf(rasterInfo.getInvalidValue()[0]) : "null");

            XmlUtil.appendElement(elem, "PixelType", String.valueOf(rasterInfo.getPixelDataType().getValue()));
            XmlUtil.appendElement(elem, "CellSize", String.valueOf(rasterInfo.getXResolution()));
            XmlUtil.appendElement(elem, "CellSizeY", String.valueOf(rasterInfo.getYResolution()));
            // The Envelope order is xmin, ymax, xmax, ymin, i.e. the upper-left corner then the
            // lower-right corner, each written with %f to six decimals.
            XmlUtil.appendElement(elem, "Envelope", String.format("%f,%f,%f,%f",
                    rasterInfo.getExtent().getXMin(),
                    rasterInfo.getExtent().getYMax(),
                    rasterInfo.getExtent().getXMax(),
                    rasterInfo.getExtent().getYMin()));
            XmlUtil.appendElement(elem, "SpatialReference",
                    rasterInfo.getSpatialReferenceSystem() == null ? "" : rasterInfo.getSpatialReferenceSystem().getWkt());

            return XmlUtil.toXmlString(xmlDoc);
        } catch (Exception ex) {
            log.error("生成raster xml失败", ex);
            return null;
        }
    }

    @Override
    public void closeRaster() {
    }

    /**
     * Sums the lengths of all files that GDAL's GetFileList reports for the dataset, for example a
     * main file plus sidecar files. Any exception gives null instead of a partial sum.
     */
    protected Long getRasterFileSize(IRasterDataset rasterDataset) {
        try {
            long totalSize = 0;
            Vector<String> files = rasterDataset.getRaster().GetFileList();
            for (int i = 0; i < files.size(); ++i) {
                File file = new File(files.get(i).toString());
                // File.length is 0 for a path that does not exist, so such a file adds nothing to
                // the total.
                totalSize += file.length();
            }
            return totalSize;
        } catch (Exception ex) {
            log.error(rasterDataset.getFullName() + "计算文件大小失败", ex);
            return null;
        }
    }
}
