/*
 * Copies values from the injected Spring configuration beans into static ConfigConstants fields
 * once, during bean initialization, so that code outside Spring can read them statically. Some
 * values are copied as they are and others are built by appending a fixed path to a base address.
 * afterPropertiesSet runs only after the config beans are injected, so their values are already
 * resolved here, while any read of ConfigConstants before this bean initializes sees whatever
 * those fields held before.
 */
package com.garralin.atlas.map.base.config;

import com.garralin.atlas.map.base.constants.ConfigConstants;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConfigLoader implements InitializingBean {

    @Autowired
    private RescenterConfig rescenterConfig;

    @Autowired
    private MapConfig mapConfig;

    @Autowired
    private ServiceConfig serviceConfig;

    @Autowired
    private AtlasVtileConfig atlasVtileConfig;

    @Override
    public void afterPropertiesSet() throws Exception {

        ConfigConstants.defaultMapServer = mapConfig.getDefaultMapServer();
        String defaultMapServerInnerAddr = mapConfig.getDefaultMapServerInnerAddr();
        ConfigConstants.defaultMapServerInnerAddr = defaultMapServerInnerAddr;
        // These are plain string joins: with inner address A, saveStyleUrl becomes A followed by
        // /styleInfo/save.do, and a null address gives text starting with the word null rather
        // than an error.
        ConfigConstants.saveStyleUrl = defaultMapServerInnerAddr + "/styleInfo/save.do";
        ConfigConstants.defaultSourceUrl = defaultMapServerInnerAddr + "/serverInfo/";
        ConfigConstants.generateTmpStyleUrl = defaultMapServerInnerAddr + "/styleInfo/tmp";
        ConfigConstants.urlArray = mapConfig.getUrlArray();

        String atlasVtileUrl = atlasVtileConfig.getUrl();
        // No separator is inserted, so any slash between the base and the path must come from the
        // configured values.
        String updateDataServiceUrl = atlasVtileUrl + atlasVtileConfig.getUpdateDataService();
        String deleteDataServiceUrl = atlasVtileUrl + atlasVtileConfig.getDeleteDataService();

        String updateMapServiceUrl = atlasVtileUrl + atlasVtileConfig.getUpdateMapService();
        String deleteMapServiceUrl = atlasVtileUrl + atlasVtileConfig.getDeleteMapService();
        ConfigConstants.atlasVtilePrefixUrl = atlasVtileUrl;
        ConfigConstants.updateDataServiceUrl = updateDataServiceUrl;
        ConfigConstants.deleteDataServiceUrl = deleteDataServiceUrl;

        ConfigConstants.updateMapServiceUrl = updateMapServiceUrl;
        ConfigConstants.deleteMapServiceUrl = deleteMapServiceUrl;


        ConfigConstants.previewUrl = atlasVtileConfig.getPreview();
        ConfigConstants.publishVtileServiceUrl = atlasVtileConfig.getPublishVtileService();
        ConfigConstants.cutVtileDataSourceId = atlasVtileConfig.getCutVtileDataSourceId();
        ConfigConstants.cutVtileDataSourceName = atlasVtileConfig.getCutVtileDataSourceName();
        ConfigConstants.cutVtileDataSourceUri = atlasVtileConfig.getCutVtileDataSourceUri();
        ConfigConstants.graphicsSystemUrl = serviceConfig.getGraphicsSystemUrl();
    }
}
