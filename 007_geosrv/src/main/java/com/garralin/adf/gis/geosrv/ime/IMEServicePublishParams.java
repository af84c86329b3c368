/*
 * Carries one publish request's inputs to IMEServer.publishService: service name and alias, the
 * ServiceType that selects the endpoint, and the PublishDataset giving dataset name and database
 * connection.
 */
package com.garralin.adf.gis.geosrv.ime;

import com.garralin.adf.gis.geosrv.ServiceType;
import com.garralin.adf.gis.geosrv.publish.IServicePublishParams;
import com.garralin.adf.gis.geosrv.publish.PublishDataset;
import lombok.Data;

@Data
public class IMEServicePublishParams implements IServicePublishParams {
    private String serviceName;
    private String serviceAliasName;
    private ServiceType serviceType;
    private PublishDataset publishDataset;

    @Override
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void setServiceAliasName(String serviceAliasName) {
        this.serviceAliasName = serviceAliasName;
    }

    @Override
    public void setPublishDataset(PublishDataset publishDataset) {
        this.publishDataset = publishDataset;
    }
}
