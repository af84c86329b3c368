/*
 * Describes one published vector-tile map service and derives the URLs that clients call from its
 * base server URL, its name and a style id. The setters are package-local, so only code in this
 * package can fill in the fields, and the public getters only read them. The no-argument URL and
 * capability methods pass the stored styleId to the overloads that take a style, so both paths
 * share one rule: a null, empty or "_default__" style adds no query string.
 */
package com.garralin.adf.gis.geosrv.vtile;

import com.garralin.adf.gis.geosrv.IGeoService;
import com.garralin.adf.gis.geosrv.ServiceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VTileService implements IGeoService {

    private String id;

    private String name;

    private String aliasName;

    private String remark;

    private ServiceType serviceType;

    /**
     * 地图(矢量动态切片)服务地址
     */
    private String mapServerUrl;
    /**
     * 参考样式id
     */
    private String styleId;
    /**
     * 标注中间库图层服务id集合
     */
    private List<String> dataServiceIds;

    /**
     * Boxed, so it is null until set, and a caller that unboxes it without checking gets a
     * NullPointerException.
     */
    private Boolean hasLabel;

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
    public ServiceType getServiceType() {
        return serviceType;
    }

    public String getMapServerUrl() {
        return mapServerUrl;
    }

    public String getStyleId() {
        return styleId;
    }

    public List<String> getDataServiceIds() {
        return dataServiceIds;
    }

    public Boolean getHasLabel() {
        return hasLabel;
    }

    /**
     * Implements the interface method with the stored styleId; to get a URL for another style,
     * call the overload below.
     */
    @Override
    public String getServiceUrl() {
        return getServiceUrl(styleId);
    }

    public Map<String, String> getServiceCapabilities() {
        return getServiceCapabilities(styleId);
    }

    private Map<String, String> capabilityMap;

    /**
     * Builds base/all/name/getMap and adds the style only when it is a real id. For example, base
     * B, name "roads" and style "s1" give "B/all/roads/getMap?styleId=s1", while "_default__"
     * gives just "B/all/roads/getMap". A null base URL or name is printed as "null" by
     * String.format.
     */
    public String getServiceUrl(String styleId) {
        String url = String.format("%s/all/%s/getMap", getMapServerUrl(), getName());
        if (styleId != null && styleId.length()>0 && !styleId.equals("_default__")){
            url = String.format("%s?styleId=%s", url, styleId);
        }
        return url;
    }

    /**
     * Returns a new map on each call: mapImg uses the vmap path and the three label entries use
     * the label path, and all four share one optional style query. With style "s1", labelData
     * becomes "B/label/roads/getData?styleId=s1".
     */
    public Map<String, String> getServiceCapabilities(String styleId) {
        Map<String, String> map = new HashMap<>();
        String styleQuery = "";
        if (styleId != null && styleId.length()>0 && !styleId.equals("_default__")){
            styleQuery = "?styleId=" + styleId;
        }
        map.put("mapImg", String.format("%s/vmap/%s/getMap%s", getMapServerUrl(), name, styleQuery));
        map.put("labelImg", String.format("%s/label/%s/getImg%s", getMapServerUrl(), name, styleQuery));
        map.put("labelData", String.format("%s/label/%s/getData%s", getMapServerUrl(), name, styleQuery));
        map.put("labelImgData", String.format("%s/label/%s/getImgData%s", getMapServerUrl(), name, styleQuery));
        return map;
    }

    void setId(String id) {
        this.id = id;
    }

    void setName(String name) {
        this.name = name;
    }

    void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    void setMapServerUrl(String mapServerUrl) {
        this.mapServerUrl = mapServerUrl;
    }

    void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    /**
     * Stores the reference it is given, so later changes the caller makes to that list show
     * through getDataServiceIds.
     */
    void setDataServiceIds(List<String> dataServiceIds) {
        this.dataServiceIds = dataServiceIds;
    }

    void setHasLabel(Boolean hasLabel) {
        this.hasLabel = hasLabel;
    }
}
