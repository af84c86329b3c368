package com.garralin.adf.gis.geosrv;

import com.garralin.adf.gis.basic.PageList;
import com.garralin.adf.gis.geosrv.publish.IServicePublishParams;

import java.util.List;

/**
 * @description: 定义GIS服务器接口
 */
public interface IGeoServer {

    /**
     * 测试能否连接服务器
     * @return
     */
    boolean testConnect();

    /**
     * 获取服务器地址
     * @return
     */
    String getUrl();

    /**
     * 获取发布的服务列表
     * @return
     */
    List<IGeoService> getServices();

    /**
     * 获取发布的服务列表
     * @param serviceType - 过滤服务类型，可传空
     * @param likeName - 过滤服务名称中关键字，可为空
     * @param pageIndex - 分页参数，页码
     * @param pageSize - 分页参数，每页所包含Record数量
     * @return
     */
    PageList<IGeoService> getServices(List<ServiceType> serviceType, String likeName, int pageIndex, int pageSize);

    /**
     * 删除服务
     * @param type - 服务类型
     * @param serviceName - 服务名称
     */
    void deleteService(ServiceType type, String serviceName);

    /**
     * 获取服务信息
     * @param type- 过滤服务类型，可传空
     * @param serviceName- 服务名称
     * @return
     */
    IGeoService getService(ServiceType type, String serviceName);

    /**
     * 发布服务
     * @param publishParams- 发布接口参数
     * @return
     */
    IGeoService publishService(IServicePublishParams publishParams);
}
