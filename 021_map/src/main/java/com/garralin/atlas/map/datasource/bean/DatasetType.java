/*
 * Dataset kinds, each holding a numeric code from 0 (unknown) to 6.
 */
package com.garralin.atlas.map.datasource.bean;

/**
 * 数据集类型 枚举
 */
public enum DatasetType {

    未知(0),
    要素数据集(1),
    要素类(2),
    表格(3),
    瓦片数据集(4),
    栅格数据集(5),
    镶嵌数据集(6);

    private int code;

    DatasetType(int code) {
        this.code = code;
    }

}
