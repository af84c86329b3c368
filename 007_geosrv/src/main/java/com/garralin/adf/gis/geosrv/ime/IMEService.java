/*
 * Mutable value object holding one service's id, name, alias, URL and ServiceType as read from the
 * server's JSON. IMEServer.parseService fills it through the setters, and callers see it only
 * through the IGeoService getters.
 */
package com.garralin.adf.gis.geosrv.ime;

import com.garralin.adf.gis.geosrv.IGeoService;
import com.garralin.adf.gis.geosrv.ServiceType;

/**
 * @Description: IME服务接口对象
 */
public class IMEService implements IGeoService {
    private String id;
    private String name;
    private String aliasName;
    /**
     * Holds the URL after IMEServer has rewritten its host part onto the server's base URL.
     */
    private String serviceUrl;
    private ServiceType serviceType;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAliasName() {
        return aliasName;
    }

    @Override
    public String getServiceUrl() {
        return serviceUrl;
    }

    @Override
    public ServiceType getServiceType() {
        return serviceType;
    }
}
