package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.field.IFields;

/**
 * 分组对象
 */
public interface IGroupDataset extends IGeoDataset {
    /**
     * 在当前数据集下创建要素类
     * @param featureName 图层名称，同时也是表名
     * @param fields 要素字段集合
     * @param featureType 要素类型
     * @param featureAliasName 要素别名（描述）
     * @param configKeyword 配置关键字
     * @return 要素类
     */
    public IFeatureClass createFeatureClass(String featureName,IFields fields,FeatureType featureType,String featureAliasName,String configKeyword);

    /**
     * 在当前数据集下创建表格
     * @param tableName 表名
     * @param fields 表字段集合
     * @return  表
     */
    public ITable createTable(String tableName,IFields fields);
}
