package com.garralin.adf.gis.geosrv.publish;

/**
 * 发布服务参数
 */
public interface IServicePublishParams {
    /**
     * 设置服务名称
     * @param serviceName
     */
    void setServiceName(String serviceName);

    /**
     * 设置服务别名
     * @param serviceAliasName
     */
    void setServiceAliasName(String serviceAliasName);

    /**
     * 设置服务数据集
     * @param publishDataset
     */
    void setPublishDataset(PublishDataset publishDataset);

}
