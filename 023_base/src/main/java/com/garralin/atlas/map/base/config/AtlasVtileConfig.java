/*
 * Spring component that fills the vector tile service settings from the atlas-vtile properties
 * through @Value field injection and exposes them through getters. ConfigLoader reads these
 * getters once at startup and copies the results, some joined to url, into static ConfigConstants
 * fields, so calling a setter here later leaves those static fields unchanged.
 */
package com.garralin.atlas.map.base.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AtlasVtileConfig {


    /**
     * Fixed name held as a static constant; it is not read from properties.
     */
    public static final String SOURCE_NAME = "Atlas-map";

    /**
     * None of these placeholders has a default, so a missing property makes bean creation fail and
     * stops the application context from starting.
     */
    @Value("${atlas-vtile.url}")
    private String url;

    /**
     * Copied unchanged to ConfigConstants.previewUrl, without being joined to url.
     */
    @Value("${atlas-vtile.preview}")
    private String preview;

    /**
     * ConfigLoader appends these four paths straight to url with no separator added, so either url
     * must end in a slash or each path must start with one.
     */
    @Value("${atlas-vtile.update-data-service}")
    private String updateDataService;

    @Value("${atlas-vtile.delete-data-service}")
    private String deleteDataService;

    @Value("${atlas-vtile.update-map-service}")
    private String updateMapService;

    @Value("${atlas-vtile.delete-map-service}")
    private String deleteMapService;

    /**
     * Copied as is, like the three cut-vtile-data-source values below, without url in front.
     */
    @Value("${atlas-vtile.publish-vtile-service}")
    private String publishVtileService;

    @Value("${atlas-vtile.cut-vtile-data-source.id}")
    private String cutVtileDataSourceId;

    @Value("${atlas-vtile.cut-vtile-data-source.name}")
    private String cutVtileDataSourceName;

    @Value("${atlas-vtile.cut-vtile-data-source.uri}")
    private String cutVtileDataSourceUri;


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdateDataService() {
        return updateDataService;
    }

    public void setUpdateDataService(String updateDataService) {
        this.updateDataService = updateDataService;
    }

    public String getDeleteDataService() {
        return deleteDataService;
    }

    public void setDeleteDataService(String deleteDataService) {
        this.deleteDataService = deleteDataService;
    }

    public String getUpdateMapService() {
        return updateMapService;
    }

    public void setUpdateMapService(String updateMapService) {
        this.updateMapService = updateMapService;
    }

    public String getDeleteMapService() {
        return deleteMapService;
    }

    public void setDeleteMapService(String deleteMapService) {
        this.deleteMapService = deleteMapService;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPublishVtileService() {
        return publishVtileService;
    }

    public void setPublishVtileService(String publishVtileService) {
        this.publishVtileService = publishVtileService;
    }

    public String getCutVtileDataSourceId() {
        return cutVtileDataSourceId;
    }

    public void setCutVtileDataSourceId(String cutVtileDataSourceId) {
        this.cutVtileDataSourceId = cutVtileDataSourceId;
    }

    public String getCutVtileDataSourceName() {
        return cutVtileDataSourceName;
    }

    public void setCutVtileDataSourceName(String cutVtileDataSourceName) {
        this.cutVtileDataSourceName = cutVtileDataSourceName;
    }

    public String getCutVtileDataSourceUri() {
        return cutVtileDataSourceUri;
    }

    public void setCutVtileDataSourceUri(String cutVtileDataSourceUri) {
        this.cutVtileDataSourceUri = cutVtileDataSourceUri;
    }




}
