/*
 * Talks to an IME GIS server over its REST admin API through HttpClientUtil, implementing
 * IGeoServer. Each call builds a URL from the normalized baseUrl, sends string parameters, parses
 * the reply with fastjson and checks a case-insensitive "ok" status before reading results.
 * Listing runs getServices → fetchServices → parseService, which maps the server's type names to
 * ServiceType and rewrites each service URL onto baseUrl. Publishing runs publishService →
 * publishDTile or publishTile → ensureDatasource, which finds or registers the database as a
 * server datasource, and then reads the new service back with getService.
 */
package com.garralin.adf.gis.geosrv.ime;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.garralin.adf.gis.basic.PageList;
import com.garralin.adf.gis.geosrv.IGeoServer;
import com.garralin.adf.gis.geosrv.IGeoService;
import com.garralin.adf.gis.geosrv.ServiceType;
import com.garralin.adf.gis.geosrv.publish.IServicePublishParams;
import com.garralin.adf.gis.geosrv.publish.PublishDataset;
import com.garralin.adf.gis.geosrv.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: IME 服务器接口实现
 */
public class IMEServer implements IGeoServer {
    private static final Logger LOG = LoggerFactory.getLogger(IMEServer.class);

    private final String baseUrl;
    private final String userName;
    private final String password;

    //------------------------------ construction ------------------------------
    public IMEServer(String baseUrl, String username, String password) {
        String url = baseUrl;
        if(url.endsWith("/"))
        {
            url = url.substring(0, url.length()-1);
        }
        this.baseUrl = url;
        this.userName = username;
        this.password = password;
    }

    //------------------------------ interface ------------------------------
    @Override
    public boolean testConnect() {
        // The result comes from HttpClientUtil.testGet on the version endpoint; no reply body is
        // parsed here.
        String url = String.format("%s/rest/admin/version", baseUrl);
        return HttpClientUtil.testGet(url);
    }

    @Override
    public String getUrl() {
        return baseUrl;
    }

    @Override
    public List<IGeoService> getServices() {
        Map<String,String> props = new HashMap<>(0);
        // type=all asks for every kind, but entries whose kind parseService can't map are still
        // dropped.
        props.put("type", "all");
        return fetchServices(props);
    }

    @Override
    public PageList<IGeoService> getServices(List<ServiceType> serviceTypes, String likeName, int pageIndex, int pageSize) {
        List<IGeoService> ls = new ArrayList<>();
        try{
            // With no filter the full list is fetched once; otherwise one list request is sent per
            // type and the results are concatenated in the given order, so a type repeated in the
            // filter yields its services twice.
            if(serviceTypes == null || serviceTypes.size() == 0){
                ls = getServices();
            }else{
                for (ServiceType type : serviceTypes) {
                    Map<String,String> props = new HashMap<>(0);
                    String imeType = toTypeName(type);
                    // Kinds toTypeName can't map (Unknown, VectorTileService) send no type
                    // parameter at all rather than an empty one.
                    if(imeType.length() > 0)
                        props.put("type", imeType);
                    List<IGeoService> ils = fetchServices(props);
                    ls.addAll(ils);
                }
            }

            // The name filter is a case-sensitive substring match applied after fetching; PageList
            // pages the filtered list last.
            if(likeName != null && likeName.length() > 0) {
                ls = ls.stream().filter(k -> k.getName().contains(likeName)).collect(Collectors.toList());
            }
            return new PageList<>(ls, pageIndex, pageSize);
        }catch (Exception ex){
            // Any failure, including the RuntimeException from fetchServices, is rewrapped with
            // its message; an exception without a message gets a default text.
            String msg = ex.getMessage();
            if(msg == null)
                msg = "IME服务器访问失败";

            throw new RuntimeException("获取服务列表失败：" + msg);
        }
    }

    @Override
    public void deleteService(ServiceType serviceType, String serviceName) {
        Map<String,String> props = new HashMap<>(0);
        props.put("name", serviceName);

        // The service is stopped before deletion; the stop reply isn't checked, and only the
        // delete reply's status decides success. Both requests carry just the name; serviceType
        // isn't sent.
        HttpClientUtil.doPost(String.format("%s/rest/admin/stop", baseUrl), props);

        String res = HttpClientUtil.doPost(String.format("%s/rest/admin/delete", baseUrl), props);
        JSONObject jsonObj = JSONObject.parseObject(res);
        if(!"OK".equalsIgnoreCase(jsonObj.getString("status"))){
            throw new RuntimeException("删除服务失败!"+jsonObj.getString("message"));
        }
    }

    @Override
    public IGeoService getService(ServiceType serviceType, String serviceName) {
        Map<String,String> props = new HashMap<>(0);
        props.put("name", serviceName);

        // The request carries only the name. A non-ok status is logged and yields null rather than
        // an exception, which publishService uses to detect a failed publish.
        String res = HttpClientUtil.doGet(String.format("%s/rest/admin/detail", baseUrl), props);
        JSONObject jsonObj = JSONObject.parseObject(res);
        if(!"OK".equalsIgnoreCase(jsonObj.getString("status"))){
            LOG.error(serviceName + "获取服务详情失败!"+jsonObj.getString("message"));
            return null;
        }

        // parseService also returns null when the result's serviceType isn't one of the six mapped
        // names.
        return parseService(JSONObject.parseObject(jsonObj.get("result")==null?"":jsonObj.get("result").toString()));
    }

    @Override
    public IGeoService publishService(IServicePublishParams publishParams) {
        // Only IMEServicePublishParams is accepted; any other implementation throws
        // ClassCastException.
        IMEServicePublishParams imePublishParams = (IMEServicePublishParams)publishParams;
        String res;
        // Each supported kind picks the endpoint, the server type name and the datasource
        // category; e.g. TerrainService posts type "Terrain" with category "3" to publishTile.
        // VectorTileService, POIService and Unknown reach the default and throw; a null type
        // throws NullPointerException at the switch.
        switch(imePublishParams.getServiceType()){
            case DTileService:
                res = publishDTile(imePublishParams, "5");
                break;
            case RasterTileService:
                res = publishTile(imePublishParams, "Tile","1");
                break;
            case TerrainService:
                res = publishTile(imePublishParams, "Terrain", "3");
                break;
            case Annotation3dService:
                res = publishTile(imePublishParams, "DTile", "3");
                break;
            case Tiles3dService:
                res = publishTile(imePublishParams, "3dtiles", "3");
                break;
            default:
                throw new RuntimeException("不支持的服务发布类型：" + imePublishParams.getServiceType());
        }

        JSONObject jsonObj = JSONObject.parseObject(res);
        // On success the service is read back by name so the caller gets the server's id and
        // rewritten URL; a null read-back counts as a failed publish.
        if("ok".equalsIgnoreCase(jsonObj.getString("status"))){
            jsonObj.getJSONObject("result");

            IGeoService geoService = getService(imePublishParams.getServiceType(), imePublishParams.getServiceName());
            if(geoService == null){
                throw new RuntimeException(imePublishParams.getServiceName() + "服务发布失败！");
            }

            return geoService;
        }else{
            // The server's message is passed on when present, otherwise a generic failure text.
            throw new RuntimeException(jsonObj.getString("message") == null ?"服务发布失败！":jsonObj.getString("message"));
        }
    }

    // 发布影像地图服务
    private String publishDTile(IMEServicePublishParams imePublishParams, String cate){
        // The datasource has to exist first because its server id goes into the publish request.
        String dsId = ensureDatasource(imePublishParams, cate);
        String name = imePublishParams.getPublishDataset().getDatasetName();
        // One leading "public." prefix is stripped for this endpoint only: "public.roads" is sent
        // as "roads", while publishTile sends the dataset name unchanged.
        if(name.startsWith("public."))
            name = name.substring("public.".length());

        Map<String,String> props = new HashMap<>(0);
        // This endpoint takes the keys datasourceID and dataset, unlike publishTile's datasource
        // and datasetName.
        props.put("type", "DTile");
        props.put("name", imePublishParams.getServiceName());
        props.put("alias", imePublishParams.getServiceAliasName());
        props.put("datasourceID", dsId);
        props.put("dataset", name);

        return HttpClientUtil.doPost(String.format("%s/rest/admin/publish", baseUrl), props);
    }

    // 发布栅格瓦片、三维地形、三维注记、三维模型服务
    private String publishTile(IMEServicePublishParams imePublishParams, String type, String cate){
        String dsId = ensureDatasource(imePublishParams, cate);
        Map<String,String> props = new HashMap<>(0);
        // type is the server name chosen by publishService, which need not match toTypeName:
        // Annotation3dService is sent as "DTile".
        props.put("type", type);
        props.put("name", imePublishParams.getServiceName());
        props.put("alias", imePublishParams.getServiceAliasName());
        props.put("datasource", dsId);
        props.put("datasetName", imePublishParams.getPublishDataset().getDatasetName());

        return HttpClientUtil.doPost(String.format("%s/rest/admin/publishTile", baseUrl), props);
    }

    /**
     * Not part of IGeoServer. Posts an empty form to the service's own reload path, e.g.
     * serviceName "roads" hits baseUrl + "/rest/roads/dtile/reload"; the name is put into the path
     * as given. Returns true only for a case-insensitive "ok" status, and false instead of
     * throwing otherwise.
     */
    public boolean reloadRasterService(String serviceName){
        Map<String,String> props = new HashMap<>(0);

        String res = HttpClientUtil.doPost(String.format("%s/rest/%s/dtile/reload", baseUrl, serviceName), props);
        JSONObject jsonObj = JSONObject.parseObject(res);
        if("ok".equalsIgnoreCase(jsonObj.getString("status"))){
            return true;
        }else{
            return false;
        }
    }

    //------------------------------ internal funs ------------------------------
    /**
     * 获取服务列表
     * @param props
     * @return
     */
    private List<IGeoService> fetchServices(Map<String, String> props){
        List<IGeoService> ls = new ArrayList<>();
        try{
            String httpStr = HttpClientUtil.doGet(String.format("%s/rest/admin/list", baseUrl), props);
            JSONObject jsonObj = JSONObject.parseObject(httpStr);
            // This throw happens inside the try, so the catch below wraps it once more, keeping it
            // as the cause.
            if(!"OK".equalsIgnoreCase(jsonObj.getString("status"))){
                throw new RuntimeException("获取服务列表失败!"+jsonObj.getString("message"));
            }
            // The results value is serialized back to text and parsed as an array; a missing
            // "results" key passes an empty string, and the null check below turns that case into
            // an empty list.
            JSONArray results = JSONArray.parseArray(jsonObj.get("results")==null?"":jsonObj.get("results").toString(), new Feature[0]);
            if(results == null)
                return ls;

            int len = results.size();
            for(int i=0; i<len; i++){
                JSONObject obj = results.getJSONObject(i);
                IMEService service = parseService(obj);
                // Entries of unmapped kinds come back null from parseService and are skipped, so
                // the list can be shorter than results.
                if(service != null)
                    ls.add(service);
            }

            return ls;
        }catch (Exception ex){
            String msg = ex.getMessage();
            if(msg == null)
                msg = "IME服务器访问失败";

            throw new RuntimeException("获取服务列表失败：" + msg, ex);
        }
    }

    /**
     * 解析IME 服务
     * @param obj
     * @return
     */
    private IMEService parseService(JSONObject obj){
        String srvtype = obj.getString("serviceType");
        // toServiceType matches the server's type string case-sensitively; any other name makes
        // the entry Unknown and it is dropped by returning null.
        ServiceType stype = toServiceType(srvtype);
        if(stype == ServiceType.Unknown){
            return null;
        }

        IMEService service = new IMEService();
        service.setName(obj.getString("name"));
        service.setId(obj.getString("id"));
        service.setAliasName(obj.getString("alias"));
        service.setServiceType(stype);
        // The capacities key is the lower-cased type name, e.g. "DTile" → "dtile" and "3dtiles"
        // stays "3dtiles"; raster tiles ("Tile") are read from "wmts" instead.
        String capKey = srvtype.toLowerCase(Locale.ROOT);
        if("Tile".equals(srvtype)){
            capKey = "wmts";
        }
        String url = obj.getJSONObject("capacities").getString(capKey);
        if(!url.startsWith(baseUrl)){
            // 用服务器地址替换服务地址中 /rest 之前的部分
            int p = url.indexOf("/rest");
            if(p > 0)
                url = baseUrl + url.substring(p);
        }
        service.setServiceUrl(url);

        return service;
    }

    /**
     * Inverse of toTypeName for the six mapped kinds; VectorTileService has a server name in
     * neither direction.
     */
    private static ServiceType toServiceType(String srvtype){
        switch (srvtype){
            case "Tile":
                return ServiceType.RasterTileService;
            case "POI":
                return ServiceType.POIService;
            case "Terrain":
                return ServiceType.TerrainService;
            case "DTile":
                return ServiceType.DTileService;
            case "Annotation":
                return ServiceType.Annotation3dService;
            case "3dtiles":
                return ServiceType.Tiles3dService;
            default:
                return ServiceType.Unknown;
        }
    }

    /**
     * Returns "" for kinds without a server name, which getServices takes as "send no type
     * parameter".
     */
    private static String toTypeName(ServiceType serviceTypeEnum){
        switch (serviceTypeEnum){
            case RasterTileService:
                return "Tile";
            case POIService:
                return "POI";
            case TerrainService:
                return "Terrain";
            case DTileService:
                return "DTile";
            case Annotation3dService:
                return "Annotation";
            case Tiles3dService:
                return "3dtiles";
            default:
                return "";
        }
    }

    /**
     * 确保数据源已注册，并返回IME中数据源ID
     * @param imePublishParams
     * @return
     */
    private String ensureDatasource(IMEServicePublishParams imePublishParams, String cate){
        PublishDataset publishDataset = imePublishParams.getPublishDataset();
        String imeDatasourceName = publishDataset.getDbUrl().replace("/", "").replace(":","");
        JSONObject ds = findDatasource(cate, imeDatasourceName);
        // Not found: register it with the connection details, then list again, since the id is
        // read from the list and not from the registration reply.
        if(ds == null){
            Map<String,String> props = new HashMap<>(0);
            props.put("cate", cate);
            props.put("name", imeDatasourceName);
            props.put("connParams", publishDataset.getDbUrl());
            props.put("user", publishDataset.getDbUser());
            props.put("pwd", publishDataset.getDbPassword());
            props.put("type", publishDataset.getDbType());

            String res = HttpClientUtil.doPost(String.format("%s/rest/admin/datasource/publish", baseUrl), props);
            JSONObject jsonObj = JSONObject.parseObject(res);
            if("ok".equalsIgnoreCase(jsonObj.getString("status"))){
                ds = findDatasource(cate, imeDatasourceName);
            }
        }
        // Reached when registration returned a non-ok status or the second listing still lacked
        // the name.
        if(ds == null){
            throw new RuntimeException("数据源注册失败！");
        }

        return ds.getString("id");
    }

    private JSONObject findDatasource(String cate, String imeDatasourceName){
        // Only datasources of the given category are listed, so a database registered under
        // category "3" isn't found when looking under "5".
        String res = HttpClientUtil.doGet(String.format("%s/rest/admin/datasource/list?cate=%s", baseUrl, cate));
        JSONObject jsonObj = JSONObject.parseObject(res);
        // A non-ok list status counts as not found, which leads ensureDatasource to try
        // registering.
        if(!"ok".equalsIgnoreCase(jsonObj.getString("status"))){
            return null;
        }

        JSONArray results = JSONArray.parseArray(jsonObj.get("results") == null?"":jsonObj.get("results").toString(), new Feature[0]);
        if(results == null)
            return null;

        int len = results.size();
        for(int i=0; i<len; i++){
            JSONObject obj = results.getJSONObject(i);
            // Exact, case-sensitive name match; the first match wins.
            if(obj.getString("name").equals(imeDatasourceName)){
                return obj;
            }
        }

        return null;
    }
}
