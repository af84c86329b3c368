// Stand-in for the IME GIS server (raster/DTile/terrain/3D-tiles server) that 007_geosrv's
// IMEServer calls under /rest/admin/...: keeps registered datasources and published services in
// memory and answers the list, detail, publish, stop, delete and reload calls.
package com.garralin.atlas.stubs.gisservers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImeServerStandIn extends JsonHttpServer {
    private static final Pattern RELOAD = Pattern.compile("/rest/([^/]+)/dtile/reload");

    private final Map<String, JSONObject> services = new LinkedHashMap<>();
    private final Map<String, JSONObject> datasources = new LinkedHashMap<>();

    public ImeServerStandIn() throws IOException {
        super();
    }

    @Override
    protected JSONObject answer(String path, Map<String, String> params) {
        switch (path) {
            case "/rest/admin/version":
                return ok("result", "stand-in");
            case "/rest/admin/list": {
                String type = params.get("type");
                JSONArray results = new JSONArray();
                for (JSONObject service : services.values()) {
                    if (type == null || "all".equals(type) || type.equals(service.getString("serviceType"))) {
                        results.add(service);
                    }
                }
                return ok("results", results);
            }
            case "/rest/admin/detail": {
                JSONObject service = services.get(params.get("name"));
                return service == null ? error("服务不存在：" + params.get("name")) : ok("result", service);
            }
            case "/rest/admin/stop": {
                JSONObject service = services.get(params.get("name"));
                if (service == null) return error("服务不存在：" + params.get("name"));
                service.put("state", "stopped");
                return ok(null, null);
            }
            case "/rest/admin/delete":
                return services.remove(params.get("name")) == null ? error("服务不存在：" + params.get("name")) : ok(null, null);
            case "/rest/admin/publish":
                // DTile (map image) service over a registered datasource
                return publish(params.get("name"), params.get("alias"), "DTile", params.get("datasourceID"), params.get("dataset"));
            case "/rest/admin/publishTile": {
                // a 3D annotation tile set is published with type DTile and listed as Annotation
                String type = params.get("type");
                String serviceType = "DTile".equals(type) ? "Annotation" : type;
                return publish(params.get("name"), params.get("alias"), serviceType, params.get("datasource"), params.get("datasetName"));
            }
            case "/rest/admin/datasource/list": {
                JSONArray results = new JSONArray();
                for (JSONObject datasource : datasources.values()) {
                    if (params.get("cate") == null || params.get("cate").equals(datasource.getString("cate"))) {
                        results.add(datasource);
                    }
                }
                return ok("results", results);
            }
            case "/rest/admin/datasource/publish": {
                for (JSONObject datasource : datasources.values()) {
                    if (datasource.getString("name").equals(params.get("name")) && datasource.getString("cate").equals(params.get("cate"))) {
                        return error("数据源已存在：" + params.get("name"));
                    }
                }
                JSONObject datasource = new JSONObject();
                datasource.put("id", UUID.randomUUID().toString());
                datasource.put("name", params.get("name"));
                datasource.put("cate", params.get("cate"));
                datasource.put("connParams", params.get("connParams"));
                datasource.put("user", params.get("user"));
                datasource.put("type", params.get("type"));
                datasources.put(datasource.getString("id"), datasource);
                return ok("result", datasource);
            }
            default: {
                Matcher matcher = RELOAD.matcher(path);
                if (matcher.matches()) {
                    JSONObject service = services.get(matcher.group(1));
                    if (service == null || !"DTile".equals(service.getString("serviceType"))) {
                        return error("影像服务不存在：" + matcher.group(1));
                    }
                    service.put("state", "started");
                    return ok(null, null);
                }
                return null;
            }
        }
    }

    private JSONObject publish(String name, String alias, String serviceType, String datasourceId, String dataset) {
        if (name == null || name.isEmpty()) return error("服务名称为空");
        if (services.containsKey(name)) return error("服务已存在：" + name);
        if (!datasources.containsKey(datasourceId)) return error("数据源不存在：" + datasourceId);
        if (serviceType == null) return error("服务类型为空");
        JSONObject capacities = new JSONObject();
        String capKey = "Tile".equals(serviceType) ? "wmts" : serviceType.toLowerCase(Locale.ROOT);
        capacities.put(capKey, getUrl() + "/rest/" + name + "/" + capKey);
        JSONObject service = new JSONObject();
        service.put("id", UUID.randomUUID().toString());
        service.put("name", name);
        service.put("alias", alias);
        service.put("serviceType", serviceType);
        service.put("datasource", datasourceId);
        service.put("dataset", dataset);
        service.put("state", "started");
        service.put("capacities", capacities);
        services.put(name, service);
        return ok("result", service);
    }
}
