/*
 * Plain holder of a service's address, name, style and class, plus a label-map flag; it has no
 * behavior beyond getters and setters.
 */
package com.garralin.atlas.map.base.bean.access;

public class ServiceAccessBean {

    public static Integer LABEL_MAP = 1;

    public static Integer SINGLE_MAP = 0;

    private String url;

    private String serviceName;

    private String styleId;

    private String svrClass;

    /**
     * Starts as SINGLE_MAP, value 0; LABEL_MAP, value 1, is the only other value named here,
     * though the setter accepts any Integer, null included.
     */
    private Integer labelmap = SINGLE_MAP;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public Integer getLabelmap() {
        return labelmap;
    }

    public void setLabelmap(Integer labelmap) {
        this.labelmap = labelmap;
    }

    public String getSvrClass() {
        return svrClass;
    }

    public void setSvrClass(String svrClass) {
        this.svrClass = svrClass;
    }
}
