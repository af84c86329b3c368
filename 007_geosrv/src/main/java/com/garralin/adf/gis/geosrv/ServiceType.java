/*
 * Lists the kinds of GIS service, each with a Chinese description and an int code; getByValue
 * turns a code back into a constant through IEnum.getByValue.
 */
package com.garralin.adf.gis.geosrv;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 服务类型
 */
public enum ServiceType implements IEnum {
    Unknown("未知", 0x00),
    VectorTileService("矢量瓦片服务", 0x01),
    RasterTileService("栅格瓦片服务", 0x02),
    DTileService("影像地图服务", 0x03),
    POIService("地名地址服务", 0x04),
    TerrainService("三维地形服务", 0x05),
    Annotation3dService("三维注记服务", 0x06),
    Tiles3dService("三维模型服务", 0x07);

    private final String description;
    private final int value;

    ServiceType(String desc, int val){
        description = desc;
        value = val;
    }

    public int getValue() {
        return value;
    }

    public String getDesc(){
        return description;
    }

    /**
     * Codes that match no constant fall back to Unknown, so getByValue(99) yields Unknown rather
     * than null.
     */
    public static ServiceType getByValue(Integer intValue) {
        return IEnum.getByValue(ServiceType.class, intValue).orElse(ServiceType.Unknown);
    }
}
