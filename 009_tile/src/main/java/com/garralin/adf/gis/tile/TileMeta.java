package com.garralin.adf.gis.tile;

import com.garralin.adf.gis.tile.meta.TileSchema;
import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * 瓦片数据集描述串
 *
 */
@Data
public class TileMeta {

    /**
     * 数据集英文名
     */
    protected String name;

    /**
     * 数据集中文名
     */
    protected String aliasName;

    /**
     * 数据集瓦片类型
     */
    protected TileType tileType = TileType.RasterTile;

    /**
     * 切片模式
     */
    protected TileSchema tileSchema;

    /**
     * 四至范围，左下角X值
     */
    protected Double xmin;

    /**
     * 四至范围，右上角X值
     */
    protected Double xmax;

    /**
     * 四至范围，左下角Y值
     */
    protected Double ymin;

    /**
     * 四至范围，右上角Y值
     */
    protected Double ymax;

    /**
     * 瓦片数据格式，如png/pbf等
     */
    protected String dataFormat;

    /**
     * 起始层级
     */
    protected Integer startLevel;

    /**
     * 结束层级
     */
    protected Integer endLevel;

    /**
     * 具体层级,若此字段写了则优先采用
     */
    protected List<Integer> levels;

    /**
     * 标签
     */
    protected String tag;

    /**
     * 版本号
     */
    protected String version;

    /**
     * 最后修改时间
     */
    protected Date updateTime;
}
