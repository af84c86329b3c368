/*
 * Models a mosaic dataset in a Postgres workspace: a catalog feature class of raster footprints, a
 * boundary class and sub-datasets, all supplied through the protected setters. addRaster opens a
 * raster file and computes its footprint and pixel-size range. If the raster's reference system
 * differs from the catalog's, both are reprojected into the catalog's system. It then replaces any
 * catalog rows for the same path with one new feature that carries XML built by toRasterXml.
 * updateExtent reads the mosaic's XML record from public.gw_class_metadata, writes the catalog
 * extent and smallest level-1 pixel size into it, and stores it back. delete removes the
 * sub-datasets and the metadata inside one transaction.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.Dataset;
import com.garralin.atlas.datasource.gis.DatasetType;
import com.garralin.atlas.datasource.gis.IDataset;
import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.basic.GeometryFactory;
import com.garralin.atlas.datasource.gis.basic.IEnvelope;
import com.garralin.atlas.datasource.gis.basic.IGeometry;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;
import com.garralin.atlas.datasource.gis.basic.QueryFilter;
import com.garralin.atlas.datasource.gis.basic.SpatialReferenceSystemFactory;
import com.garralin.atlas.datasource.gis.basic.SpatialReferenceSystemType;
import com.garralin.atlas.datasource.gis.raster.RasterFileWorkspace;
import com.garralin.adf.gis.raster.info.RasterInfo;
import com.garralin.adf.gis.geodb.utils.XmlUtil;
import com.garralin.atlas.datasource.gis.vector.ICursor;
import com.garralin.atlas.datasource.gis.vector.IFeature;
import com.garralin.atlas.datasource.gis.vector.IFeatureClass;
import com.garralin.atlas.datasource.gis.vector.IFeatureCursor;
import com.garralin.atlas.datasource.gis.vector.IMosaicDataset;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class JdbcMosaicDataset extends Dataset implements IMosaicDataset {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Set by a cast in the constructor, so any IWorkspace other than PostgresWorkspace fails there
     * with ClassCastException.
     */
    protected PostgresWorkspace workspace;

    protected ISpatialReferenceSystem spatialReference = null;
    /**
     * Must be set before updateExtent or addRaster, both of which dereference it.
     */
    protected IFeatureClass catalog;
    protected IFeatureClass boundary;

    protected JdbcMosaicDataset(IWorkspace dataSource, String name, String aliasName) {
        super(dataSource, name, aliasName);
        type = DatasetType.MosaicDataset;
        workspace = (PostgresWorkspace) dataSource;
    }

    /**
     * Stores the given list reference as is.
     */
    protected final void setSubsets(List<IDataset> subsets) {
        this.subsets = subsets;
    }

    @Override
    public final ISpatialReferenceSystem getSpatialReference() {
        return spatialReference;
    }

    protected final void setSpatialReference(ISpatialReferenceSystem spatialReferenceSys) {
        this.spatialReference = spatialReferenceSys;
    }

    @Override
    public final IFeatureClass getCatalog() {
        return catalog;
    }

    protected final void setCatalog(IFeatureClass catalogClass) {
        this.catalog = catalogClass;
    }

    @Override
    public final IFeatureClass getBoundary() {
        return boundary;
    }

    protected final void setBoundary(IFeatureClass boundaryClass) {
        this.boundary = boundaryClass;
    }

    @Override
    public final boolean canDelete() {
        return true;
    }

    /**
     * Sub-dataset deletes run while this transaction is open; a JdbcTable subset sees it and joins
     * instead of committing. A failure in any delete therefore rolls back the whole operation and
     * is rethrown.
     */
    @Override
    public final boolean delete() {
        //删除子数据集
        workspace.beginTransaction();
        try {
            for (IDataset dataset : getSubsets()) {
                dataset.delete();
            }
            workspace.deleteDatasetMetadata(getName());
            workspace.commitTransaction();
        } catch (Throwable exp) {
            workspace.rollbackTransaction();
            throw exp;
        }
        return true;
    }

    @Override
    public final boolean alterAliasName(String newAliasName) {
        // The cached alias changes only after the workspace reports a successful update.
        if (workspace.updateDatasetAlias(this, newAliasName)) {
            aliasName = newAliasName;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final IEnvelope updateExtent() {
        try {
            // The lookup matches class_name case-insensitively, with single quotes in the name
            // doubled before being embedded in the query.
            IEnvelope catExtent = catalog.getExtent();
            //读取xml
            Object xml = workspace.queryScalar(String.format("select %s from %s where lower(%s)='%s'",
                    "reserved",
                    "public.gw_class_metadata",
                    "class_name",
                    getName().toLowerCase().replace("'", "''")));
            //解析xml
            Document document = XmlUtil.readDocumentFromStr(xml.toString());
            //更新xml
            XmlUtil.findfirstNode(document, "/MosaicDatainfo/Envelope/Bottom")
                    .setTextContent(String.valueOf(catExtent.getYmin()));
            // Envelope nodes are mapped as Bottom=ymin, Left=xmin, Top=ymax, Right=xmax.
            XmlUtil.findfirstNode(document, "/MosaicDatainfo/Envelope/Left")
                    .setTextContent(String.valueOf(catExtent.getXmin()));
            XmlUtil.findfirstNode(document, "/MosaicDatainfo/Envelope/Top")
                    .setTextContent(String.valueOf(catExtent.getYmax()));
            XmlUtil.findfirstNode(document, "/MosaicDatainfo/Envelope/Right")
                    .setTextContent(String.valueOf(catExtent.getXmax()));

            // Takes the smallest lowps among category-1 rows, which is the category addRaster
            // writes. With no such rows the result is null and CellSize keeps its old text.
            Double minCellsize = (Double) workspace.queryScalar(String.format("select min(lowps) from %s where category=1", catalog.getName()));
            if (minCellsize != null) {
                XmlUtil.findfirstNode(document, "/MosaicDatainfo/CellSize")
                        .setTextContent(String.valueOf(minCellsize));
            }
            //写入metadata
            String xmlInfo = XmlUtil.toXmlString(document);
            // Parameterized write-back, matched on the lower-cased name in the same way as the
            // read.
            workspace.doSql(String.format("update %s set %s=? where lower(%s)=?",
                    "public.gw_class_metadata",
                    "reserved",
                    "class_name"), xmlInfo, getName().toLowerCase());
            //返回范围
            return catExtent;

        } catch (Exception ex) {
            // Any failure, such as no metadata row (xml null) or a missing XML node, is logged and
            // yields null. A failure before the update leaves the stored XML unchanged.
            logger.error("更新镶嵌数据集范围失败", ex);
            return null;
        }
    }

    @Override
    public final boolean addRaster(String rasterPath, boolean overwrite) {
        //打开栅格数据
        File rasterFile = new File(rasterPath);
        // A missing file throws before the catalog is touched.
        if (!rasterFile.exists()) {
            throw new RuntimeException(rasterFile + "文件不存在！");
        }
        RasterInfo rasterInfo = RasterFileWorkspace.openRasterFile(rasterPath, true);

        //获取lowps,highps,maxps
        double lowps = rasterInfo.getXResolution();
        // With a pyramid, highps scales the base resolution by width over the last pyramid level's
        // width. Example: resolution 0.5, width 10000 and last level width 625 give highps 8.0 and
        // maxps 400.0.
        double highps = rasterInfo.getXResolution();
        if (rasterInfo.getHasPyramid()) {
            highps = highps * rasterInfo.getWidth() / rasterInfo.getPyramidSizes().get(rasterInfo.getPyramidLevel() - 1).width;
        }
        double maxps = highps * 50;
        //获取范围
        double xmin = rasterInfo.getExtent().getXMin();
        double ymin = rasterInfo.getExtent().getYMin();
        double xmax = rasterInfo.getExtent().getXMax();
        double ymax = rasterInfo.getExtent().getYMax();
        //WKT范围，转换坐标系
        IGeometry geometry =
                GeometryFactory.createGeometry(MessageFormat.format("POLYGON(({0} {1},{0} {2},{3} {2},{3} {1},{0} {1}))", String.valueOf(xmin), String.valueOf(ymin), String.valueOf(ymax), String.valueOf(xmax)));
        ISpatialReferenceSystem rasterSrs = rasterInfo.getSpatialReferenceSystem() == null ? null : SpatialReferenceSystemFactory.createSpatialReference(rasterInfo.getSpatialReferenceSystem().getWkt());
        // Reprojects only when both reference systems are known and differ. The extent is then
        // taken from the projected polygon's envelope, so the center values below use catalog
        // coordinates.
        if (catalog.getSpatialReference() != null && rasterSrs != null
                && !catalog.getSpatialReference().equals(rasterSrs)) {
            geometry = geometry.projectToCopy(rasterSrs, catalog.getSpatialReference());
            //范围重新赋值
            IEnvelope extent = geometry.GetEnvelope();
            xmin = extent.getXmin();
            ymin = extent.getYmin();
            xmax = extent.getXmax();
            ymax = extent.getYmax();
            //lowps\highps\maxps重新赋值
            if (catalog.getSpatialReference().getType() == SpatialReferenceSystemType.Projected && rasterSrs.getType() == SpatialReferenceSystemType.Geographic) {
                lowps = lowps * 111319.49079327358;
                highps = highps * 111319.49079327358;
                maxps = maxps * 111319.49079327358;
            } else if (rasterSrs.getType() == SpatialReferenceSystemType.Projected && catalog.getSpatialReference().getType() == SpatialReferenceSystemType.Geographic) {
                lowps = lowps * 8.983152841195214e-06;
                highps = highps * 8.983152841195214e-06;
                maxps = maxps * 8.983152841195214e-06;
            }
        }
        //删除勾绘表中urihash为该图的数据
        IQueryFilter queryFilter = new QueryFilter();
        // Removes earlier rows for this exact path, with quotes doubled, so adding the same file
        // again replaces its footprint instead of duplicating it.
        queryFilter.setWhereClause(String.format("urihash='%s'", rasterPath.replace("'", "''")));
        catalog.deleteFeature(queryFilter);
        //插入勾绘
        IFeatureCursor featureCursor = catalog.insertFeature();
        try {
        IFeature feature = catalog.createFeature();
        feature.setGeometry(geometry);
        // Holds null if toRasterXml failed.
        feature.setValue("raster", toRasterXml(rasterInfo));
        feature.setValue("name", rasterFile.getName());
        // maxps is 50 times highps; category 1 is the value updateExtent filters on.
        feature.setValue("minps", 0);
        feature.setValue("maxps", maxps);
        feature.setValue("lowps", lowps);
        feature.setValue("highps", highps);
        feature.setValue("category", 1);
        feature.setValue("tag", "RasterFileDataset");
        feature.setValue("groupname", "");
        feature.setValue("productname", "");
        // Center of the extent, which is reprojected when the reference systems differed.
        feature.setValue("centerx", (xmin + xmax) / 2);
        feature.setValue("centery", (ymin + ymax) / 2);
        feature.setValue("urihash", rasterPath);
        featureCursor.insertFeature(feature);
        ((ICursor) featureCursor).flush();
        } finally {
            ((ICursor) featureCursor).release();
        }
        // Returns true whenever it completes; failures surface as exceptions.
        return true;
    }

    private String toRasterXml(RasterInfo rasterInfo) {
        try {
            Document document = XmlUtil.createDocument();
            Element rootEle = document.createElement("RasterInfo");
            document.appendChild(rootEle);
            //添加项元素
            XmlUtil.appendElement(rootEle, "DataPath", rasterInfo.getRasterPath());
            XmlUtil.appendElement(rootEle, "Format", "");
            XmlUtil.appendElement(rootEle, "Width", String.valueOf(rasterInfo.getWidth()));
            XmlUtil.appendElement(rootEle, "Height", String.valueOf(rasterInfo.getHeight()));
            XmlUtil.appendElement(rootEle, "BandCount", String.valueOf(rasterInfo.getBandCount()));
            XmlUtil.appendElement(rootEle, "PyramidLevel", String.valueOf(rasterInfo.getPyramidLevel()));
            // Nodata is reported only when the first invalid value exists and is non-null;
            // otherwise NodataValue holds the text "null".
            boolean hasNodata = rasterInfo.getInvalidValue() != null && rasterInfo.getInvalidValue().length > 0
                    && rasterInfo.getInvalidValue()[0] != null;
            XmlUtil.appendElement(rootEle, "HasNodata", String.valueOf(hasNodata ? 1 : 0));
            XmlUtil.appendElement(rootEle, "NodataValue", hasNodata ? String.valueOf(rasterInfo.getInvalidValue()[0]) : "null");
            XmlUtil.appendElement(rootEle, "PixelType", String.valueOf(rasterInfo.getPixelDataType().getValue()));
            XmlUtil.appendElement(rootEle, "CellSize", String.valueOf(rasterInfo.getXResolution()));
            // Written as xmin,ymax,xmax,ymin with %f. Example: x 100..200 and y 50..80 give
            // "100.000000,80.000000,200.000000,50.000000".
            XmlUtil.appendElement(rootEle, "Envelope", String.format("%f,%f,%f,%f",
                    rasterInfo.getExtent().getXMin(),
                    rasterInfo.getExtent().getYMax(),
                    rasterInfo.getExtent().getXMax(),
                    rasterInfo.getExtent().getYMin()));
            XmlUtil.appendElement(rootEle, "SpatialReference", rasterInfo.getSpatialReferenceSystem() == null ? "" : rasterInfo.getSpatialReferenceSystem().getWkt());
            return XmlUtil.toXmlString(document);
        } catch (Exception e) {
            logger.error("生成raster xml失败", e);
            return null;
        }
    }
}
