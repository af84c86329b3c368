package com.garralin.adf.gis.raster.info;

import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import lombok.Data;

import java.util.List;

/**
 * 栅格信息
 *
 */
@Data
public class RasterInfo {
    /**
     * 栅格路径
     */
    private String rasterPath;
    /**
     * 栅格纵向像素个数
     */
    private Integer height;
    /**
     * 栅格横向像素个数
     */
    private Integer width;
    /**
     * 栅格波段数量
     */
    private Integer bandCount;
    /**
     * 栅格X分辨率
     */
    private Double xResolution;
    /**
     * 栅格Y分辨率
     */
    private Double yResolution;
    /**
     * 栅格数据类型
     */
    private PixelDataType pixelDataType;
    /**
     * 是否有无效值
     */
    private Boolean hasInvalidValue;
    /**
     * 多波段栅格无效值数组
     */
    private Double[] invalidValue;
    /**
     * 金字塔层数
     */
    private Integer pyramidLevel;
    /**
     * 是否有金字塔
     */
    private Boolean hasPyramid;
    /**
     * 每一个金字塔级别的大小
     */
    private List<Size> pyramidSizes;
    /**
     * 空间范围
     */
    private IEnvelope extent;
    /**
     * 空间参考系
     */
    private ISpatialReferenceSystem spatialReferenceSystem;

    /**
     * 统计信息
     */
    private RasterStatisticInfo [] statisticInfos;
}
