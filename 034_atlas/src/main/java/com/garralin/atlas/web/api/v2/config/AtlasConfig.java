/*
 * A Spring component holding the service-center connection URL, injected from the property
 * atlas.server.center and exposed through a getter and setter.
 */
package com.garralin.atlas.web.api.v2.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AtlasConfig {

    @Value("${atlas.server.center}")
    private String rpcCenter;

    public String getRpcCenter() {
        return rpcCenter;
    }

    public void setRpcCenter(String rpcCenter) {
        this.rpcCenter = rpcCenter;
    }
}
