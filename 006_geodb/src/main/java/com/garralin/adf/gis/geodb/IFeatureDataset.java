package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.field.IFields;

/**
 * 数据集对象
 */
public interface IFeatureDataset extends IGeoDataset {
    /**
     * 获取空间参考系
     * @return 空间参考系
     */
    public ISpatialReferenceSystem getSpatialReferenceSystem();

    /**
     * 获取数据集范围
     * @return 数据集范围范围[minx,miny,maxx,maxy]
     */
    public IEnvelope getExtent();

    /**
     * 在当前数据集下创建要素类
     * @param featureName 图层名称，同时也是表名
     * @param fields 要素字段集合
     * @param featureType 要素类型
     * @param featureAliasName 要素别名（描述）
     * @param configKeyword 配置关键字
     * @return 要素类
     */
    public IFeatureClass createFeatureClass(String featureName,IFields fields, FeatureType featureType, String featureAliasName, String configKeyword);
}
