/*
 * Lists the kinds of geodatabase object, each with a display description and an integer code. It
 * maps a code back to its kind and uses Unknown for any code with no match.
 */
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 数据类型
 */
public enum GeoDatasetType implements IEnum {
    /**
     * 未知类型
     */
    Unknown("未知类型",0),
    /**
     * 要素数据集
     */
    FeatureDataset("要素数据集",1),

    /**
     * 分组数据集
     */
    GroupDataset("分组数据集",11),

    /**
     * 要素类
     */
    FeatureClass("要素类",2),

    /**
     * 表格
     */
    Table("表格",3),

    /**
     * 镶嵌数据集
     */
    MosaicDataset("镶嵌数据集",6),

    /**
     * 表格视图
     */
    TableView("表格视图",7);

    private final int value;

    private final String description;

    /**
     * The description comes before the code here. The codes don't follow declaration order
     * (GroupDataset is 11 between 1 and 2), so use getValue rather than ordinal.
     */
    GeoDatasetType(String description,int value) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return this.value;
    }

    public String getDesc(){
        return this.description;
    }

    public static GeoDatasetType getByValue(Integer type){
        return IEnum.getByValue(GeoDatasetType.class,type).orElse(Unknown);
    }
}
