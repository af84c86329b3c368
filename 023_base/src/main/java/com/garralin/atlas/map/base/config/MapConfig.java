/*
 * Binds the properties under the map prefix into three string fields through Spring Boot
 * configuration properties, ignoring unknown keys under that prefix. ConfigLoader copies all three
 * into ConfigConstants at startup and uses the inner address as the base for the style and server
 * info URLs.
 */
package com.garralin.atlas.map.base.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true,prefix = "map")
@Component
public class MapConfig {

    private String defaultMapServer;

    private String defaultMapServerInnerAddr;

    private String urlArray;

    public String getDefaultMapServer() {
        return defaultMapServer;
    }

    public void setDefaultMapServer(String defaultMapServer) {
        this.defaultMapServer = defaultMapServer;
    }

    public String getDefaultMapServerInnerAddr() {
        return defaultMapServerInnerAddr;
    }

    public void setDefaultMapServerInnerAddr(String defaultMapServerInnerAddr) {
        this.defaultMapServerInnerAddr = defaultMapServerInnerAddr;
    }

    public String getUrlArray() {
        return urlArray;
    }

    public void setUrlArray(String urlArray) {
        this.urlArray = urlArray;
    }
}
