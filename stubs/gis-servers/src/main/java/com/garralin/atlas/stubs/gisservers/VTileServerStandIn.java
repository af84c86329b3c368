// Stand-in for the vector-tile GIS server that 007_geosrv's VTileServer calls (*.do endpoints):
// keeps datasources, data services (layers), vector services, cut tasks, tiling grids and imported
// styles in memory and answers the list, detail, save, register, cut, stop, delete and import calls.
package com.garralin.atlas.stubs.gisservers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class VTileServerStandIn extends JsonHttpServer {
    /** datasource type of a MongoDB tile cache */
    public static final String MONGODB_TYPE = "7";

    private final Map<String, JSONObject> datasources = new LinkedHashMap<>();
    private final Map<String, JSONObject> dataServices = new LinkedHashMap<>();
    private final Map<String, JSONObject> vectorServices = new LinkedHashMap<>();
    private final Map<String, JSONObject> grids = new LinkedHashMap<>();
    private final List<JSONObject> styles = new ArrayList<>();

    public VTileServerStandIn() throws IOException {
        super();
        JSONObject grid = new JSONObject();
        grid.put("id", "-1");
        grid.put("name", "EPSG:3857");
        grid.put("description", "default web mercator grid");
        grid.put("isDefault", 1);
        grids.put("-1", grid);
    }

    @Override
    protected JSONObject answer(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "/dictionary.do": {
                JSONObject data = new JSONObject();
                data.put("MapServerUrl", getUrl() + "/map");
                return ok("data", data);
            }
            case "/service/vector/list.do":
                return page(new ArrayList<>(vectorServices.values()), params);
            case "/service/vector/detail.do": {
                JSONObject service = findByName(vectorServices, params.get("serviceName"));
                return service == null ? error("服务不存在：" + params.get("serviceName")) : ok("data", service);
            }
            case "/service/vector/delete.do":
                for (String id : params.get("ids").split(",")) {
                    JSONObject service = vectorServices.remove(id);
                    if (service == null) return error("服务不存在：" + id);
                    styles.removeIf(style -> style.getString("belongService").equals(service.getString("name")));
                }
                return ok(null, null);
            case "/service/vector/registerByDataIds.do": {
                String name = params.get("serviceName");
                if (findByName(vectorServices, name) != null) return error("服务已存在：" + name);
                List<String> dataIds = Arrays.asList(params.get("dataIds").split(","));
                for (String dataId : dataIds) {
                    if (!dataServices.containsKey(dataId)) return error("数据服务不存在：" + dataId);
                }
                JSONObject service = new JSONObject();
                service.put("id", UUID.randomUUID().toString());
                service.put("name", name);
                service.put("alias", params.get("serviceAlias"));
                service.put("haslabel", false);
                service.put("defaultstyle", "_default__");
                service.put("dataServiceIds", new JSONArray(new ArrayList<>(dataIds)));
                vectorServices.put(service.getString("id"), service);
                return ok("data", service);
            }
            case "/service/grid/list.do":
                return page(new ArrayList<>(grids.values()), params);
            case "/datasource/list.do": {
                List<JSONObject> list = new ArrayList<>();
                List<String> types = params.get("types") == null ? null : Arrays.asList(params.get("types").split(","));
                for (JSONObject datasource : datasources.values()) {
                    if (types == null || types.contains(datasource.getString("type"))) list.add(datasource);
                }
                return page(list, params);
            }
            case "/datasource/save.do": {
                JSONObject connection = JSON.parseObject(params.get("connectionContent"));
                if (connection == null || connection.getString("address") == null) return error("连接信息为空");
                JSONObject datasource = new JSONObject();
                datasource.put("id", UUID.randomUUID().toString());
                datasource.put("name", params.get("name"));
                datasource.put("description", params.get("description"));
                datasource.put("connectionContent", params.get("connectionContent"));
                datasource.put("source", Integer.valueOf(params.get("source")));
                datasource.put("type", params.get("type"));
                datasource.put("status", 1);
                datasources.put(datasource.getString("id"), datasource);
                return ok("data", datasource);
            }
            case "/service/data/register/mult.do": {
                JSONArray datas = JSON.parseArray(params.get("datas"));
                for (int i = 0; i < datas.size(); i++) {
                    JSONObject data = datas.getJSONObject(i);
                    if (findByName(dataServices, data.getString("name")) != null) return error("数据服务已存在：" + data.getString("name"));
                    if (!datasources.containsKey(data.getString("dataSourceId"))) return error("数据源不存在：" + data.getString("dataSourceId"));
                    if (!grids.containsKey(data.getString("gridId"))) return error("金字塔不存在：" + data.getString("gridId"));
                }
                for (int i = 0; i < datas.size(); i++) {
                    JSONObject data = datas.getJSONObject(i);
                    data.put("id", UUID.randomUUID().toString());
                    dataServices.put(data.getString("id"), data);
                }
                return ok(null, null);
            }
            case "/service/data/list.do":
                return page(new ArrayList<>(dataServices.values()), params);
            case "/service/data/detail.do": {
                JSONObject dataService = dataServices.get(params.get("id"));
                return dataService == null ? error("数据服务不存在：" + params.get("id")) : ok("data", dataService);
            }
            case "/service/data/delete.do":
                for (String id : params.get("ids").split(",")) {
                    if (dataServices.remove(id) == null) return error("数据服务不存在：" + id);
                }
                return ok(null, null);
            case "/service/data/cut.do": {
                JSONObject dataService = dataServices.get(params.get("id"));
                if (dataService == null) return error("数据服务不存在：" + params.get("id"));
                JSONObject config = JSON.parseObject(params.get("config"));
                JSONObject cache = datasources.get(config.getString("cacheDatasourceId"));
                if (cache == null || !MONGODB_TYPE.equals(cache.getString("type"))) return error("缓存数据库不存在：" + config.getString("cacheDatasourceId"));
                if (config.getJSONArray("cutLevel") == null || config.getJSONArray("cutLevel").size() != 2) return error("切片级别无效");
                dataService.put("cutConfig", params.get("config"));
                dataService.put("taskId", UUID.randomUUID().toString());
                dataService.put("taskStatus", "1");
                return ok(null, null);
            }
            case "/cut/task/stop.do":
                for (JSONObject dataService : dataServices.values()) {
                    if (params.get("taskId").equals(dataService.getString("taskId"))) {
                        dataService.put("taskStatus", "5");
                        return ok(null, null);
                    }
                }
                return error("切片任务不存在：" + params.get("taskId"));
            case "/style/import.do": {
                JSONObject service = findByName(vectorServices, params.get("belongService"));
                if (service == null) return error("服务不存在：" + params.get("belongService"));
                JSONObject content = JSON.parseObject(gunzip(params.get("styleContent")));
                if (content == null) return error("样式内容为空");
                JSONObject style = new JSONObject();
                style.put("id", UUID.randomUUID().toString());
                style.put("styleId", params.get("styleId"));
                style.put("name", params.get("styleName"));
                style.put("belongService", service.getString("name"));
                styles.add(style);
                if ("_default__".equals(service.getString("defaultstyle"))) service.put("defaultstyle", params.get("styleId"));
                return ok("data", style);
            }
            case "/style/list.do": {
                JSONObject service = vectorServices.get(params.get("serviceId"));
                if (service == null) return error("服务不存在：" + params.get("serviceId"));
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject style : styles) {
                    if (style.getString("belongService").equals(service.getString("name"))) list.add(style);
                }
                return page(list, params);
            }
            default:
                return null;
        }
    }

    private static JSONObject findByName(Map<String, JSONObject> items, String name) {
        for (JSONObject item : items.values()) {
            if (item.getString("name").equals(name)) return item;
        }
        return null;
    }

    /** keyWord filters by name (contains); pageIndex counts from 0 */
    private static JSONObject page(List<JSONObject> items, Map<String, String> params) {
        String keyWord = params.get("keyWord");
        List<JSONObject> matched = new ArrayList<>();
        for (JSONObject item : items) {
            if (keyWord == null || item.getString("name").contains(keyWord)) matched.add(item);
        }
        int pageIndex = params.get("pageIndex") == null ? 0 : Integer.parseInt(params.get("pageIndex"));
        int rows = params.get("rows") == null ? matched.size() : Integer.parseInt(params.get("rows"));
        int from = Math.min(pageIndex * rows, matched.size());
        JSONObject json = ok("data", new JSONArray(new ArrayList<>(matched.subList(from, Math.min(from + rows, matched.size())))));
        json.put("total", matched.size());
        return json;
    }

    /** styleContent is the gzip of the style JSON written as comma-separated unsigned bytes */
    private static String gunzip(String styleContent) throws IOException {
        String[] values = styleContent.split(",");
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) Integer.parseInt(values[i].trim());
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
