/*
 * Carries the inputs and the resulting service id for publishing a vector tile service from one or
 * more data services, as plain fields with getters and setters; nothing inside the class checks
 * values or fills defaults.
 */
package com.garralin.atlas.map.rescenter.resmain.bean;

public class PublishServiceBean {
    /**
     * 数据服务id，多个用英文状态的逗号隔开
     */
    private String dataServiceIds;
    /**
     * 创建的矢量切片服务ID
     */
    private String serviceId;
    /**
     * 服务英文名称，保证全局唯一
     */
    private String serviceName;
    /**
     * 服务名称，选填，默认等于服务英文名称
     */
    private String serviceAliasName;

    /**
     * 矢量切片服务默认样式
     */
    private String defaultStyleId;
    /**缩略图**/
    private String thumb;
    /**
     * Returns the ids exactly as set, still comma-joined; splitting, trimming and handling of
     * empty entries are left to callers.
     */
    public String getDataServiceIds() {
        return dataServiceIds;
    }

    public void setDataServiceIds(String dataServiceIds) {
        this.dataServiceIds = dataServiceIds;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Returns null when never set, because the fallback to the English service name is not applied
     * here.
     */
    public String getServiceAliasName() {
        return serviceAliasName;
    }

    public void setServiceAliasName(String serviceAliasName) {
        this.serviceAliasName = serviceAliasName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getDefaultStyleId() {
        return defaultStyleId;
    }

    public void setDefaultStyleId(String defaultStyleId) {
        this.defaultStyleId = defaultStyleId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
