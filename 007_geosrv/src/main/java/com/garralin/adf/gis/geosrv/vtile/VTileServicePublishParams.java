/*
 * Holds the inputs for publishing a dataset as a vector-tile service: service names, the fields
 * and geometry field, the grid choice, the start and end cut levels, the cache datasource, the map
 * center and the style. Lombok's @Data generates the accessors, equals, hashCode and toString, so
 * the class has no logic of its own.
 */
package com.garralin.adf.gis.geosrv.vtile;

import com.garralin.adf.gis.geosrv.publish.IServicePublishParams;
import com.garralin.adf.gis.geosrv.publish.PublishDataset;
import lombok.Data;

import java.util.List;

@Data
public class VTileServicePublishParams implements IServicePublishParams {
    /**
     * 发布到矢量服务中的名称
     */
    private String serviceName;
    private String serviceAliasName;
    /**
     * 字段集合
     */
    private List<String> fieldNameList;
    /**
     * 集合表中指定的空间字段
     */
    private String geometryField;
    /**
     * 图层要素类型
     */
    private Integer featureType;
    /**
     * 格网种类
     */
    private Integer gridUnit;
    /**
     * 格网id
     */
    private String gridId;
    /**
     * 发布的起始切片级别
     */
    private Integer cutStartLevel;
    /**
     * 发布的终止切片级别
     */
    private Integer cutEndLevel;
    /**
     * 缓存数据存放的数据源
     */
    private String cacheDatasourceId;
    /**
     * 切片发布的数据集
     */
    private PublishDataset publishDataset;
    /**
     * 中心点x坐标
     */
    private Double centerX;
    /**
     * 中心点y坐标
     */
    private Double centerY;
    private String styleJson;
    private String styleId;
}
