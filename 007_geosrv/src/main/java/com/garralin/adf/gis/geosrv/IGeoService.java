package com.garralin.adf.gis.geosrv;

/**
 * @description: 定义GIS服务接口
 */
public interface IGeoService {

    /**
     * 获取服务ID
     * @return
     */
    String getId();

    /**
     * 获取服务名称
     * @return
     */
    String getName();

    /**
     * 获取服务别名名称
     * @return
     */
    String getAliasName();

    /**
     * 获取服务地址
     * @return
     */
    String getServiceUrl();

    /**
     * 获取服务类型
     * @return
     */
    ServiceType getServiceType();
}
