/*
 * Acts as an HTTP client for a remote vector-tile server at baseUrl. Each operation sends a form
 * request through HttpClientUtil, parses the JSON reply with fastjson and counts a
 * case-insensitive status of "OK" as success. Publishing is a fixed chain: find or save a
 * datasource, register a data service under a free name, start tile cutting into a cache
 * datasource, register the vector service over that data service, then import a gzip-packed style;
 * each step needs an id or name from the one before. Deletion and cache rebuilding work back from
 * a vector service to its data service ids. The preview base URL is read once from the dictionary
 * endpoint and cached in mapServerUrl, which service parsing reads for every service.
 */
package com.garralin.adf.gis.geosrv.vtile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.gis.basic.PageList;
import com.garralin.adf.gis.geosrv.IGeoServer;
import com.garralin.adf.gis.geosrv.IGeoService;
import com.garralin.adf.gis.geosrv.ServiceType;
import com.garralin.adf.gis.geosrv.publish.IServicePublishParams;
import com.garralin.adf.gis.geosrv.publish.PublishDataset;
import com.garralin.adf.gis.geosrv.util.HttpClientUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 矢量切片服务Server
 */
public class VTileServer implements IGeoServer {

    private static final Logger logger = LoggerFactory.getLogger(VTileServer.class);
    private final String baseUrl;
    private final String userName;
    private final String password;
    /**
     * Timeout in milliseconds passed to every POST; the GET calls in this class do not pass it.
     */
    private final int timeoutMillis = 10000;
    /**
     * Cached preview base URL; it is filled by testConnect or by the first getMapServerUrl call
     * that finds a non-empty value.
     */
    private String mapServerUrl;

    public VTileServer(String url, String userName, String password) {
        this.baseUrl = url;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public boolean testConnect() {
        // Fills the cache as a side effect, so later parseService calls reuse it. A non-OK
        // dictionary reply makes getMapServerUrl throw, so this method can throw instead of
        // returning false.
        this.mapServerUrl = getMapServerUrl();
        return mapServerUrl != null && mapServerUrl.length() > 0;
    }

    @Override
    public String getUrl() {
        return baseUrl;
    }

    @Override
    public List<IGeoService> getServices() {
        // Requests page 0 with no keyword and a row count equal to timeoutMillis (10000), so one
        // call returns up to that many services.
        return queryServices(null, 0, timeoutMillis).getList();
    }

    @Override
    public PageList<IGeoService> getServices(List<ServiceType> serviceTypes, String keyWord, int pageIndex, int pageSize) {
        // This server only holds vector tile services. A non-empty type filter that lacks
        // VectorTileService gets an empty page without any request, while a null or empty filter
        // means all types.
        if (serviceTypes != null && serviceTypes.size() != 0 && !serviceTypes.contains(ServiceType.VectorTileService)) {
            return new PageList<>();
        } else {
            return queryServices(keyWord, pageIndex, pageSize);
        }
    }

    @Override
    public void deleteService(ServiceType serviceType, String serviceName) {
        // Looks the service up by name first because the delete endpoint needs its id and the
        // detail reply carries the linked data service ids; an unknown name returns quietly.
        VTileService vTileService = (VTileService) getService(serviceType, serviceName);
        if (vTileService == null) {
            return;
        }
        //删除矢量服务及样式
        String id = vTileService.getId();
        String url = String.format("%s/service/vector/delete.do", baseUrl);
        logger.info(url, id);
        // The vector service is deleted before its data services. If this step fails the method
        // throws, and the data services are left untouched.
        String result = HttpClientUtil.doPost(url, Collections.singletonMap("ids", id), timeoutMillis);
        JSONObject json = JSONObject.parseObject(result);
        if (!"OK".equalsIgnoreCase(json.getString("status"))) {
            throw new RuntimeException("删除服务失败!" + json.getString("message"));
        }
        logger.info(serviceName + "服务删除成功");
        //删除对应数据服务
        List<String> dataServiceIds = vTileService.getDataServiceIds();
        if (dataServiceIds != null) {
            // Each data service is re-read before deletion so that its current task id and status
            // are known to stopCutData. Ids that cannot be read are skipped, and deleteDataService
            // only logs its own failures, so the loop always runs to the end.
            for (String dataServiceId : dataServiceIds) {
                VTileDataService dataService = getDataService(dataServiceId);
                if(dataService!=null){
                    this.deleteDataService(dataService);
                }
            }
        }
    }

    @Override
    public IGeoService getService(ServiceType serviceType, String serviceName) {
        //查询服务
        Map<String, String> params = new HashMap<>(0);
        // Only the name is sent; serviceType is not part of the request. A non-OK status is logged
        // and turned into null rather than thrown, which callers use as a "not found" signal.
        params.put("serviceName", serviceName);
        JSONObject json = JSONObject.parseObject(HttpClientUtil.doPost(String.format("%s/service/vector/detail.do", baseUrl), params, timeoutMillis));
        if (!"OK".equalsIgnoreCase(json.getString("status"))) {
            logger.warn(serviceName + "获取服务详情失败!" + json.getString("message"));
            return null;
        }
        return parseService(json.getJSONObject("data"));
    }

    @Override
    public IGeoService publishService(IServicePublishParams params) {
        VTileServicePublishParams publishParams = (VTileServicePublishParams) params;
        //注册数据源
        String dataSourceId = resolveDatasourceId(publishParams.getPublishDataset());
        if (dataSourceId == null || dataSourceId.length() == 0) {
            throw new RuntimeException("数据源注册失败");
        }
        //注册图层
        String dataServiceName = registerDataService(publishParams, dataSourceId);
        String dataServiceId = findServiceIdByName(dataServiceName);
        //读取图层最新信息
        VTileDataService dataService = getDataService(dataServiceId);
        if (dataService == null) {
            throw new RuntimeException("数据图层注册失败");
        }
        //创建切片
        String cacheDataSourceId = publishParams.getCacheDatasourceId();
        if (cacheDataSourceId == null || cacheDataSourceId.length() == 0) {
            //未指定切片库，选取mongodb默认库
            List<VTileDatasource> mongoDataSources = this.getMongoDatasource();
            if (mongoDataSources.size() > 0) {
                cacheDataSourceId = mongoDataSources.get(0).getId();
            }
        }
        // Cut levels go as a two-element list [start, end]. Missing bounds default to 4 and 14, so
        // a request with only an end of 10 gives [4, 10].
        List<Integer> cutLevels = new ArrayList<>();
        cutLevels.add(publishParams.getCutStartLevel() == null ? 4 : publishParams.getCutStartLevel());
        cutLevels.add(publishParams.getCutEndLevel() == null ? 14 : publishParams.getCutEndLevel());
        this.cutCache(cacheDataSourceId, cutLevels, dataServiceId);
        //发布服务
        try {
            // If registering the vector service fails, the data service just made (and its cut
            // task) is removed before the error is rethrown. The datasource is kept.
            this.registerVectorService(publishParams.getServiceName(), publishParams.getServiceAliasName(), dataServiceId);
        } catch (Exception ex) {
            this.deleteDataService(dataService);
            throw new RuntimeException(ex);
        }
        //导入样式
        this.importStyle(publishParams, dataServiceName);
        // The service is read back by name so the caller gets the server's view, including id,
        // default style and data service ids.
        IGeoService geoService = getService(ServiceType.VectorTileService, publishParams.getServiceName());
        if (geoService == null) {
            throw new RuntimeException(publishParams.getServiceName() + "服务发布失败！");
        }
        logger.info(publishParams.getServiceName() + "服务发布成功");
        return geoService;
    }

    /**
     * 获取切片地图服务预览地址
     *
     * @return
     */
    public String getMapServerUrl() {
        // Returns the cached value when it is non-empty; a null or empty cache causes the
        // dictionary endpoint to be asked again.
        if(this.mapServerUrl!=null&&this.mapServerUrl.length()>0){
            return this.mapServerUrl;
        }
        JSONObject json = JSONObject.parseObject(HttpClientUtil.doGet(String.format("%s/dictionary.do", baseUrl)));
        if (!"OK".equalsIgnoreCase(json.getString("status"))) {
            throw new RuntimeException("读取服务预览地址失败!" + json.getString("message"));
        }
        // The "data" field holds JSON as a string. When it is missing, an empty string is parsed,
        // which fastjson turns into null, and the method returns an empty string without caching
        // it.
        JSONObject data = JSONObject.parseObject(json.getString("data") == null ? "" : json.getString("data"));
        if (data != null) {
            this.mapServerUrl = data.getString("MapServerUrl");
            return this.mapServerUrl;
        }
        return "";
    }

    private PageList<IGeoService> queryServices(String keyword, int page, int rows) {
        List<IGeoService> serviceList = new ArrayList<>();
        // Paging goes in the query string, and the keyword, when present, goes as a separate
        // parameter.
        String url = String.format("%s/service/vector/list.do?pageIndex=%d&rows=%d", baseUrl, page, rows);
        Map<String, String> param = null;
        if (keyword != null && keyword.length() > 0) {
            // The keyword is passed as a parameter, so it is URL encoded once.
            param = Collections.singletonMap("keyWord", keyword);
        }
        logger.info(url);
        String result = HttpClientUtil.doGet(url, param);
        JSONObject jsonObject = JSONObject.parseObject(result);
        if (!"OK".equalsIgnoreCase(jsonObject.getString("status"))) {
            throw new RuntimeException(jsonObject.getString("message"));
        }
        JSONArray array = jsonObject.getJSONArray("data");
        // A reply without a data array gives an empty page with no total, not an error.
        if(array==null){
            return new PageList<>();
        }
        for (int i = 0, size = array.size(); i < size; i++) {
            serviceList.add(parseService(array.getJSONObject(i)));
        }
        // The total comes from the reply, so it can be larger than the number of services on this
        // page.
        return new PageList<>(serviceList, jsonObject.getLong("total"));
    }

    private IGeoService parseService(JSONObject jsonObject) {
        VTileService vTileService = new VTileService();
        vTileService.setId(jsonObject.getString("id"));
        vTileService.setName(jsonObject.getString("name"));
        vTileService.setAliasName(jsonObject.getString("alias"));
        // The fields copied below come from lower-case keys such as "haslabel", "alias" and
        // "defaultstyle" in the server's JSON.
        vTileService.setHasLabel(jsonObject.getBoolean("haslabel"));
        vTileService.setServiceType(ServiceType.VectorTileService);

        String defaultStyle = jsonObject.getString("defaultstyle");
        String previewUrl = String.format("%s/all/%s/getMap", getMapServerUrl(), vTileService.getName());
        // A default style is recorded only when it is non-empty and not "_default__"; for example
        // "roadStyle" becomes styleId "roadStyle", while "_default__" leaves styleId unset.
        if (defaultStyle != null && defaultStyle.length() > 0 && !defaultStyle.equals("_default__")) {
            previewUrl = String.format("%s?styleId=%s", previewUrl, defaultStyle);
            vTileService.setStyleId(defaultStyle);
        }
        // getMapServerUrl serves the cached value after its first non-empty answer, so parsing a
        // page of services triggers at most one dictionary request once the cache is filled.
        vTileService.setMapServerUrl(this.getMapServerUrl());

        JSONArray dataServiceIds = jsonObject.getJSONArray("dataServiceIds");
        if (dataServiceIds != null) {
            vTileService.setDataServiceIds(dataServiceIds.toJavaObject(ArrayList.class));
        }
        return vTileService;
    }

    /**
     * 获取金字塔列表
     *
     * @return
     */
    public List<VTileGrid> getGrids() {
        // Asks for the first 1000 grids in a single page; this method reads no more than that
        // first page.
        Map<String, String> param = new HashMap<>(0);
        param.put("pageIndex", "0");
        param.put("rows", "1000");
        String url = String.format("%s/service/grid/list.do", baseUrl);
        logger.info(url);
        JSONObject result = JSONObject.parseObject(HttpClientUtil.doPost(url, param, timeoutMillis));
        if (!"ok".equalsIgnoreCase(result.getString("status"))) {
            throw new RuntimeException("获取金字塔列表失败：" + result.getString("message"));
        }
        JSONArray grids = (JSONArray) result.get("data");
        if (grids == null) {
            return new ArrayList<>();
        }
        return grids.toJavaList(VTileGrid.class);
    }

    /**
     * 获取Mongodb切片存储数据库
     *
     * @return
     */
    public List<VTileDatasource> getMongoDatasource() {
        // Filters the datasource list by the type code "7" and returns whatever matches.
        String dbTypes = "7";
        return queryDatasources(dbTypes);
    }


    private List<VTileDatasource> queryDatasources(String dbTypes) {
        Map<String, String> param = new HashMap<>(0);
        // A null or empty dbTypes leaves out the "types" filter, so resolveDatasourceId gets every
        // datasource with source "1", up to 1000.
        param.put("source", "1");
        param.put("pageIndex", "0");
        param.put("rows", "1000");
        if (dbTypes != null && dbTypes.length() > 0) {
            param.put("types", dbTypes);
        }
        JSONObject result = JSONObject.parseObject(HttpClientUtil.doPost(String.format("%s/datasource/list.do", baseUrl), param, timeoutMillis));
        if (!"ok".equalsIgnoreCase(result.getString("status"))) {
            throw new RuntimeException("获取切片存储数据库失败：" + result.getString("message"));
        }
        JSONArray dss = (JSONArray) result.get("data");
        if (dss == null) {
            return new ArrayList<>();
        }
        return dss.toJavaList(VTileDatasource.class);
    }


    /**
     * 获取服务的所有渲染索引样式
     *
     * @param serviceId
     * @return
     */
    public List<VTileServiceStyle> getServiceStyles(String serviceId) {
        // Lists up to 1000 styles linked to the given service id in one page.
        Map<String, String> param = new HashMap<>(0);
        param.put("serviceId", serviceId);
        param.put("pageIndex", "0");
        param.put("rows", "1000");
        String url = String.format("%s/style/list.do", baseUrl);
        logger.info(url);
        JSONObject result = JSONObject.parseObject(HttpClientUtil.doPost(url, param, timeoutMillis));
        if (!"ok".equalsIgnoreCase(result.getString("status"))) {
            throw new RuntimeException("获取渲染索引列表失败：" + result.getString("message"));
        }
        JSONArray styles = (JSONArray) result.get("data");
        if (styles == null) {
            return new ArrayList<>();
        }
        return styles.toJavaList(VTileServiceStyle.class);
    }


    /**
     * 重新创建切片缓存
     *
     * @param iGeoService
     */
    public void reCreateCache(IGeoService iGeoService) {
        VTileService vTileService = (VTileService) iGeoService;
        // A service without data service ids cannot be re-cut, so this is an error instead of a
        // silent no-op.
        if (vTileService.getDataServiceIds() == null || vTileService.getDataServiceIds().size() == 0) {
            throw new RuntimeException("地图服务不存在数据服务");
        }
        for (String dataServiceId : vTileService.getDataServiceIds()) {
            // A data service that cannot be read yields null here and is skipped with a warning.
            VTileDataService dataService = this.getDataService(dataServiceId);
            if (dataService == null) {
                logger.warn("获取数据服务详情失败：" + dataServiceId);
                continue;
            }
            // Any running cut task is stopped before a new one is started for the same data
            // service.
            this.stopCutData(dataService);
            // The data service's stored cut config is sent back unchanged, so the cache is rebuilt
            // with the levels and cache datasource it was first cut with. Data services without a
            // config are only stopped.
            if (dataService.getCutConfig() != null) {
                Map<String, String> mapParams = new HashMap<>(0);
                mapParams.put("id", dataServiceId);
                mapParams.put("config", dataService.getCutConfig());
                JSONObject result = JSONObject.parseObject(HttpClientUtil.doPost(String.format("%s/service/data/cut.do", baseUrl), mapParams, timeoutMillis));
                if (!"OK".equalsIgnoreCase(result.getString("status"))) {
                    String message = result.get("message").toString();
                    // A failure here ends the loop, so data services later in the list are neither
                    // stopped nor re-cut.
                    throw new RuntimeException("创建缓存失败！" + message);
                }
            }
        }
    }

    //region 辅助方法

    /**
     * 注册数据源
     *
     * @param publishDataset
     * @return 数据源
     */
    private String resolveDatasourceId(PublishDataset publishDataset) {
        boolean isExists = false;
        String dataSourceId = "";
        List<VTileDatasource> dss = this.queryDatasources(null);
        for (VTileDatasource ds : dss) {
            // Each stored connectionContent is a JSON string with "address" and "user". A missing
            // user counts as "", so it matches a dataset user of "" but not null.
            JSONObject json = JSONObject.parseObject(ds.getConnectionContent());
            String address = json.getString("address");
            String user = json.getString("user") == null ? "" : json.getString("user");
            if (address.equals(publishDataset.getDbUrl()) && user.equals(publishDataset.getDbUser())) {
                isExists = true;
                dataSourceId = ds.getId();
                break;
            }
        }
        // Saves a new datasource only when no existing one matched; the password goes in the
        // connection JSON, while matching uses only address and user.
        if (!isExists) {
            JSONObject json = new JSONObject();
            json.put("address", publishDataset.getDbUrl());
            json.put("user", publishDataset.getDbUser());
            json.put("password", publishDataset.getDbPassword());
            Map<String, String> param = new HashMap<>(0);
            // The name is the URL with every "/" and ":" removed; for example "db:5432/gis"
            // becomes "db5432gis".
            param.put("name", publishDataset.getDbUrl().replace("/", "").replace(":", ""));
            param.put("type", publishDataset.getDbType() + "");
            param.put("description", "");
            param.put("connectionContent", json.toJSONString());
            param.put("source", "1");
            JSONObject result = JSONObject.parseObject(HttpClientUtil.doPost(String.format("%s/datasource/save.do", baseUrl), param, timeoutMillis));
            // A non-OK save, or a reply without data or id, leaves the id as "", which
            // publishService treats as failure.
            if ("OK".equalsIgnoreCase(result.getString("status"))) {
                json = JSONObject.parseObject(result.getString("data") == null ? "" : result.getString("data"));
                if (json != null) {
                    dataSourceId = json.get("id") == null ? "" : json.get("id").toString();
                }
            }
        }
        return dataSourceId;
    }

    /**
     * 注册矢量数据
     *
     * @param publishParams
     * @param dataSourceId
     * @return
     */
    private String registerDataService(VTileServicePublishParams publishParams, String dataSourceId) {
        String dataServiceName = publishParams.getServiceName();
        // Finds a free data service name by appending _1, _2, and so on: if "roads" and "roads_1"
        // exist, the loop stops at "roads_2". A lookup error also returns null and ends the loop
        // early.
        String serviceId = this.findServiceIdByName(dataServiceName);
        int counter = 0;
        while (serviceId != null) {
            counter++;
            dataServiceName = publishParams.getServiceName() + "_" + counter;
            serviceId = this.findServiceIdByName(dataServiceName);
        }

        String tableName = publishParams.getPublishDataset().getDatasetName();

        //发布图层
        if (!publishParams.getPublishDataset().getDbType().equals("2")
                && !publishParams.getPublishDataset().getDbType().equals("21")) {
            // 非postgresql字段大写
            tableName = tableName.toUpperCase();
            // The publish params are changed in place here, so after this call the caller's
            // geometry field and field names are in the chosen case.
            publishParams.setGeometryField(publishParams.getGeometryField().toUpperCase());
            for (int i = 0; i < publishParams.getFieldNameList().size(); i++) {
                publishParams.getFieldNameList().set(i, publishParams.getFieldNameList().get(i).toUpperCase());
            }
        } else {
            tableName = tableName.toLowerCase();
            publishParams.setGeometryField(publishParams.getGeometryField().toLowerCase());
            for (int i = 0; i < publishParams.getFieldNameList().size(); i++) {
                publishParams.getFieldNameList().set(i, publishParams.getFieldNameList().get(i).toLowerCase());
            }
        }
        JSONObject param = new JSONObject();
        param.put("name", dataServiceName);
        param.put("tableName", tableName);
        param.put("fields", publishParams.getFieldNameList());
        param.put("dataSourceId", dataSourceId);
        // Defaults send grid unit 1 and grid id "-1" when the params leave them null; the group is
        // always -1.
        param.put("gridUnit", publishParams.getGridUnit() == null ? 1 : publishParams.getGridUnit().intValue());
        param.put("groupId", -1);
        param.put("gridId", publishParams.getGridId() == null ? "-1" : publishParams.getGridId().toString());
        param.put("geometryField", publishParams.getGeometryField());

        Map<String, String> mapParams = new HashMap<>(0);
        JSONArray ary = new JSONArray();
        ary.add(param);
        // The register endpoint takes a JSON array of data definitions, so this single definition
        // is wrapped in a one-element array.
        mapParams.put("datas", JSONArray.toJSONString(ary));
        JSONObject result = JSONObject.parseObject(HttpClientUtil.doPost(String.format("%s/service/data/register/mult.do", baseUrl), mapParams, timeoutMillis));
        if ("OK".equalsIgnoreCase(result.getString("status"))) {
            return dataServiceName;
        }
        String message = result.get("message").toString();
        throw new RuntimeException(message);
    }

    /**
     * 根据名称查询数据服务id
     *
     * @param serviceName
     * @return
     */
    private String findServiceIdByName(String serviceName) {
        try {
            Map<String, String> param = new HashMap<>(0);
            param.put("pageIndex", Integer.toString(0));
            param.put("rows", "1000");
            param.put("groupId", "-1");
            // The keyword search can return partial matches, so the loop below keeps only an
            // exact, case-sensitive name match from the first 1000 results.
            param.put("keyWord", serviceName);

            JSONObject result = JSONObject.parseObject(HttpClientUtil.doPost(String.format("%s/service/data/list.do", baseUrl), param, timeoutMillis));
            if (!"OK".equalsIgnoreCase(result.getString("status"))) {
                throw new RuntimeException("查询数据服务失败！" + result.getString("message"));
            }
            JSONArray array = JSONArray.parseArray(result.get("data") == null ? "" : result.get("data").toString());
            if (array != null) {
                for (int index = 0; index < array.size(); index++) {
                    JSONObject service = JSONObject.parseObject(array.getString(index));
                    String id = service.get("id").toString();
                    if (service.get("name").toString().equals(serviceName)) {
                        return id;
                    }
                }
                return null;
            } else {
                return null;
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * 获取数据服务详情
     *
     * @param dataServiceId
     * @return
     */
    private VTileDataService getDataService(String dataServiceId) {
        try {
            // A null or empty id, a non-OK status, a missing data object or any exception all give
            // null.
            if(dataServiceId==null||dataServiceId.length()==0){
                return null;
            }
            Map<String, String> param = new HashMap<>(0);
            param.put("id", dataServiceId);

            JSONObject result = JSONObject.parseObject(HttpClientUtil.doPost(String.format("%s/service/data/detail.do", baseUrl), param, timeoutMillis));
            if (!"OK".equalsIgnoreCase(result.getString("status"))) {
                logger.error("获取数据服务详情失败！" + result.getString("message"));
                return null;
            }
            JSONObject data = result.getJSONObject("data");
            if (data == null) {
                return null;
            } else {
                return data.toJavaObject(VTileDataService.class);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    private void deleteDataService(VTileDataService dataService) {
        try {
            // The cut task is stopped first so the data service is not deleted while it is still
            // being cut.
            this.stopCutData(dataService);
            Map<String, String> mapParams = new HashMap<>(0);
            mapParams.put("ids", dataService.getId());
            JSONObject result = JSONObject.parseObject(HttpClientUtil.doPost(String.format("%s/service/data/delete.do", baseUrl), mapParams, timeoutMillis));
            if (!"OK".equalsIgnoreCase(result.getString("status"))) {
                String message = result.getString("message");
                logger.error("删除数据服务！" + message);
            }
        } catch (Exception ex) {
            logger.error("删除数据服务失败", ex);
        }
    }



    //创建缓存
    private boolean cutCache(String cacheDatasourceId, List<Integer> cutLevel, String serviceId) {
        // An empty cache datasource id stops publishing here, before the vector service is
        // registered.
        if (cacheDatasourceId == null || cacheDatasourceId.length() == 0) {
            throw new RuntimeException("未设置缓存数据库");
        } else {
            // The config is sent as a JSON string like
            // {"cacheDatasourceId":"...","cutLevel":[4,14]} next to the data service id;
            // reCreateCache later resends the config stored from this call.
            JSONObject param = new JSONObject();
            param.put("cacheDatasourceId", cacheDatasourceId);
            param.put("cutLevel", cutLevel);
            Map<String, String> mapParams = new HashMap<>(0);
            mapParams.put("id", serviceId);
            mapParams.put("config", JSONObject.toJSONString(param));
            JSONObject jsonObject = JSONObject.parseObject(HttpClientUtil.doPost(String.format("%s/service/data/cut.do", baseUrl), mapParams, timeoutMillis));
            if ("OK".equals(jsonObject.get("status").toString().toUpperCase(Locale.ROOT))) {
                return true;
            } else {
                String message = jsonObject.get("message").toString();
                throw new RuntimeException("创建缓存失败！" + message);
            }
        }
    }

    /**
     * 停止切片任务
     *
     * @param dataService
     */
    public void stopCutData(VTileDataService dataService) {
        try {
            String taskStatus = dataService.getTaskStatus();
            String taskId = dataService.getTaskId();
            // Sends a stop request only when a task id exists and the task status is not "5". The
            // reply is only logged, and any exception is swallowed.
            if (taskId != null && !"5".equals(taskStatus)) {
                //停止切片任务
                Map<String, String> param = new HashMap<>(0);
                param.put("taskId", taskId);
                String result = HttpClientUtil.doPost(String.format("%s/cut/task/stop.do", baseUrl), param, timeoutMillis);
                logger.info(result);
            }
        } catch (Exception e) {
            logger.error("停止切片任务失败", e);
        }
    }


    /**
     * 注册矢量服务
     *
     * @param serviceName
     * @param aliasName
     * @param dataServiceId
     */
    private void registerVectorService(String serviceName, String aliasName, String dataServiceId) {
        Map<String, String> mapParams = new HashMap<>(0);
        mapParams.put("serviceName", serviceName);///服务英文名称
        mapParams.put("serviceAlias", aliasName);///服务别名
        // The data service id goes as "dataIds", so the new vector service is built over that one
        // data service.
        mapParams.put("dataIds", dataServiceId);
        JSONObject result = JSONObject.parseObject(HttpClientUtil.doPost(String.format("%s/service/vector/registerByDataIds.do", baseUrl), mapParams, timeoutMillis));
        if ("OK".equalsIgnoreCase(result.getString("status"))) {
            return;
        } else {
            String message = result.get("message").toString();
            throw new RuntimeException("地图服务发布失败！" + message);
        }
    }

    /**
     * 导入样式
     *
     * @param publishParams
     * @param dataServiceName
     */
    private Boolean importStyle(VTileServicePublishParams publishParams, String dataServiceName) {
        try {
            String styleName=null;
            JSONObject styleJson = null;
            // A style from the params is parsed, and every "data" value inside it is pointed at
            // the data service name. A parse error leaves styleJson null and falls back to the
            // generated style below.
            if (publishParams.getStyleJson() != null && publishParams.getStyleJson().length() > 0) {
                try {
                    styleJson = JSONObject.parseObject(publishParams.getStyleJson());
                    applyDataName(styleJson,dataServiceName);
                } catch (Exception ex) {
                    logger.error("读取样式json异常", ex);
                }
                styleName = publishParams.getStyleId();
                //未设置，使用数据服务名称
                if (styleName == null || styleName.length() == 0) {
                    styleName = dataServiceName;
                }
            }
            if (styleJson == null) {
                styleName = "ws";
                String layerType = "";
                // Feature type 0, 1 or 2 selects the layer type of the generated style. Any other
                // value throws, which the outer catch turns into a logged false.
                switch (publishParams.getFeatureType()) {
                    case 0:
                        layerType = "point-mark";
                        break;
                    case 1:
                        layerType = "line";
                        break;
                    case 2:
                        layerType = "polygon";
                        break;
                    default:
                        throw new RuntimeException("不支持的几何类型：" + publishParams.getFeatureType());
                }
                styleJson = VTileServiceStyle.getRenderStyle(dataServiceName, layerType);
            }
            //gzip 压缩下
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(bos);
            out.write(styleJson.toJSONString().getBytes(StandardCharsets.UTF_8));
            out.close();
            byte[] buffer = bos.toByteArray();
            int[] temp = new int[buffer.length];
            for (int i = 0; i < buffer.length; i++) {
                temp[i] = Byte.toUnsignedInt(buffer[i]);
            }

            //导入样式
            Map<String, String> mapParams = new HashMap<>(0);
            mapParams.put("belongService", publishParams.getServiceName());
            mapParams.put("styleName", styleName);
            // The same value is sent as both style name and style id, so an id from the params
            // also becomes the displayed name.
            mapParams.put("styleId", styleName);
            mapParams.put("thumb", null);///缩略图
            // A map center is sent only when both coordinates are present.
            if (publishParams.getCenterX() != null && publishParams.getCenterY() != null) {
                mapParams.put("x", publishParams.getCenterX().toString());
                mapParams.put("y", publishParams.getCenterY().toString());
            }
            mapParams.put("styleContent", Arrays.toString(temp).replace("[", "").replace("]", ""));
            String json = HttpClientUtil.doPost(String.format("%s/style/import.do", baseUrl), mapParams, timeoutMillis);
            if ("OK".equals(JSONObject.parseObject(json).get("status").toString().toUpperCase(Locale.ROOT))) {
                return true;
            } else {
                // A non-OK reply gets one more identical request; only a second failure is logged
                // and reported as false.
                JSONObject jsonObject = JSONObject.parseObject(HttpClientUtil.doPost(String.format("%s/style/import.do", baseUrl), mapParams, timeoutMillis));
                if ("OK".equals(jsonObject.get("status").toString().toUpperCase(Locale.ROOT))) {
                    return true;
                } else {
                    String message = jsonObject.get("message").toString();
                    logger.error(publishParams.getServiceName() + "样式导入失败！" + message);
                    return false;
                }
            }
        } catch (Exception ex) {
            logger.error(publishParams.getServiceName() + "样式导入失败！", ex);
            return false;
        }
    }

    /**
     * Walks objects and arrays at any depth and replaces the value of every "data" key whose value
     * is not itself JSON with dataName, so nested layer definitions all point at the new data
     * service.
     */
    private void applyDataName(JSON json, String dataName) {
        if (json instanceof JSONObject) {
            JSONObject tmp = (JSONObject) json;
            Set<String> keys = tmp.keySet();
            for (String key : keys) {
                // A "data" key holding an object or array is searched further, not replaced.
                if (tmp.get(key) instanceof JSON) {
                    applyDataName((JSON) tmp.get(key), dataName);
                } else {
                    //修正layer的data名称
                    if(key.equals("data")){
                        tmp.put("data",dataName);
                    }
                }
            }
        } else if (json instanceof JSONArray) {
            JSONArray tmp = (JSONArray) json;
            for (Object o : tmp) {
                if (o instanceof JSON) {
                    applyDataName((JSON) o,dataName);
                }
            }
        }
    }
    //endregion

}
