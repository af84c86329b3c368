/*
 * Stand-in for the outside analysis engines that the onemap4 services (037_api) call, none of which can be had here:
 * - /geoserver3: the overlay-analysis server. Its analysis services (intersect, contain) overlay a range (WKT, SRID
 *   4326) on a layer (a table with a geometry column in the configured PostGIS database) and keep each run's figures
 *   under a task id, which coverInfo reports; metadata describes a layer from the PostGIS catalogue.
 * - /atlas and /engine: the two model sources of online analysis. Each lists the models it runs (buffer, intersect)
 *   and runs a task of one: the result is written into a new table of the same database, whose name is the data set
 *   id of the result; each task keeps its log lines.
 * Answers are JSON {"StatusCode", "Message", "Results"}. One JDK HTTP server on 127.0.0.1.
 */
package com.garralin.atlas.stubs.onemap4engines;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Onemap4Engines {

    private final HttpServer server;
    private final String jdbcUrl;
    private final String dbUser;
    private final String dbPassword;
    private final Map<String, JSONObject> coverTasks = new ConcurrentHashMap<>();
    private final Map<String, List<String>> taskLogs = new ConcurrentHashMap<>();

    public Onemap4Engines(int port, String jdbcUrl, String dbUser, String dbPassword) throws IOException {
        this.jdbcUrl = jdbcUrl;
        this.dbUser = dbUser;
        this.dbPassword = dbPassword;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/geoserver3/", this::geoserver3);
        server.createContext("/atlas/", exchange -> models(exchange, "atlas"));
        server.createContext("/engine/", exchange -> models(exchange, "engine"));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void geoserver3(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/geoserver3/".length());
        Map<String, String> query = query(exchange);
        try {
            if (path.equals("services")) {
                JSONArray services = new JSONArray();
                services.add(service("intersect", "相交分析"));
                services.add(service("contain", "包含分析"));
                reply(exchange, 200, "success", services);
            } else if (path.startsWith("analysis/")) {
                String name = path.substring("analysis/".length());
                if (!name.equals("intersect") && !name.equals("contain")) {
                    reply(exchange, 404, "没有分析服务: " + name, null);
                    return;
                }
                reply(exchange, 200, "success", overlay(name, JSON.parseObject(body(exchange))));
            } else if (path.equals("coverInfo")) {
                JSONObject task = coverTasks.get(String.valueOf(query.get("uniqueTaskId")));
                if (task == null) {
                    reply(exchange, 404, "任务不存在: " + query.get("uniqueTaskId"), null);
                } else {
                    reply(exchange, 200, "success", task);
                }
            } else if (path.equals("metadata")) {
                reply(exchange, 200, "success", metadata(query.get("layer")));
            } else {
                reply(exchange, 404, "not found: " + path, null);
            }
        } catch (Exception e) {
            reply(exchange, 500, e.getMessage(), null);
        }
    }

    private static JSONObject service(String name, String title) {
        JSONObject service = new JSONObject(true);
        service.put("name", name);
        service.put("title", title);
        return service;
    }

    /**
     * Overlays the range on the layer: the features the range intersects (or fully contains), each with the area
     * the range covers of it, their count and the covered area in all. The figures are kept under a new task id.
     */
    private JSONObject overlay(String name, JSONObject request) throws SQLException {
        String layer = request.getString("layer");
        String wkt = request.getString("wkt");
        try (Connection connection = connection()) {
            String geometry = geometryColumn(connection, layer);
            String range = "st_setsrid(st_geomfromtext(?), st_srid(t." + quote(geometry) + "))";
            String sql = "select t.*, st_area(st_intersection(t." + quote(geometry) + ", " + range + ")) as cover_area from "
                    + quote(layer) + " t where " + (name.equals("contain")
                    ? "st_contains(" + range + ", t." + quote(geometry) + ")"
                    : "st_intersects(t." + quote(geometry) + ", " + range + ")");
            JSONArray features = new JSONArray();
            double area = 0;
            try (PreparedStatement st = connection.prepareStatement(sql)) {
                st.setString(1, wkt);
                st.setString(2, wkt);
                try (ResultSet rs = st.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        JSONObject feature = new JSONObject(true);
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            if (!md.getColumnName(i).equals(geometry)) {
                                feature.put(md.getColumnName(i), rs.getObject(i) instanceof Number || rs.getObject(i) == null
                                        ? rs.getObject(i) : rs.getString(i));
                            }
                        }
                        area += rs.getDouble("cover_area");
                        features.add(feature);
                    }
                }
            }
            JSONObject task = new JSONObject(true);
            task.put("uniqueTaskId", UUID.randomUUID().toString().replace("-", ""));
            task.put("service", name);
            task.put("layer", layer);
            task.put("count", features.size());
            task.put("area", area);
            coverTasks.put(task.getString("uniqueTaskId"), task);
            JSONObject result = new JSONObject(true);
            result.putAll(task);
            result.put("features", features);
            return result;
        }
    }

    private JSONObject metadata(String layer) throws SQLException {
        try (Connection connection = connection()) {
            JSONObject metadata = new JSONObject(true);
            metadata.put("layer", layer);
            try (PreparedStatement st = connection.prepareStatement(
                    "select f_geometry_column, type, srid from geometry_columns where f_table_name = ?")) {
                st.setString(1, layer);
                try (ResultSet rs = st.executeQuery()) {
                    if (!rs.next()) {
                        throw new SQLException("没有图层: " + layer);
                    }
                    metadata.put("geometryField", rs.getString(1));
                    metadata.put("geometryType", rs.getString(2));
                    metadata.put("srid", rs.getInt(3));
                }
            }
            JSONArray fields = new JSONArray();
            try (PreparedStatement st = connection.prepareStatement("select column_name, udt_name from information_schema.columns "
                    + "where table_name = ? and column_name <> ? order by ordinal_position")) {
                st.setString(1, layer);
                st.setString(2, metadata.getString("geometryField"));
                try (ResultSet rs = st.executeQuery()) {
                    while (rs.next()) {
                        JSONObject field = new JSONObject(true);
                        field.put("name", rs.getString(1));
                        field.put("type", rs.getString(2));
                        fields.add(field);
                    }
                }
            }
            metadata.put("fields", fields);
            return metadata;
        }
    }

    private void models(HttpExchange exchange, String source) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(source.length() + 2);
        try {
            if (path.equals("models")) {
                String name = query(exchange).get("name");
                JSONArray models = new JSONArray();
                for (JSONObject model : sourceModels(source)) {
                    if (name == null || model.getString("name").contains(name) || model.getString("id").contains(name)) {
                        models.add(model);
                    }
                }
                reply(exchange, 200, "success", models);
            } else if (path.startsWith("models/")) {
                String id = path.substring("models/".length());
                JSONObject model = sourceModels(source).stream().filter(m -> m.getString("id").equals(id)).findFirst().orElse(null);
                reply(exchange, model == null ? 404 : 200, model == null ? "没有模型: " + id : "success", model);
            } else if (path.equals("tasks")) {
                reply(exchange, 200, "success", runTask(source, JSON.parseObject(body(exchange))));
            } else if (path.startsWith("tasks/") && path.endsWith("/logs")) {
                String id = path.substring("tasks/".length(), path.length() - "/logs".length());
                List<String> logs = taskLogs.get(id);
                reply(exchange, logs == null ? 404 : 200, logs == null ? "任务不存在: " + id : "success", logs);
            } else {
                reply(exchange, 404, "not found: " + path, null);
            }
        } catch (Exception e) {
            reply(exchange, 500, e.getMessage(), null);
        }
    }

    /** The models a source runs: the atlas source buffers; the analysis engine buffers and intersects. */
    private static List<JSONObject> sourceModels(String source) {
        List<JSONObject> models = new ArrayList<>();
        models.add(model("buffer", "缓冲区分析", param("wkt", "分析范围", "geometry", "输入"), param("distance", "缓冲距离", "number", "参数")));
        if (source.equals("engine")) {
            models.add(model("intersect", "叠加分析", param("wkt", "分析范围", "geometry", "输入"), param("layer", "叠加图层", "layer", "输入")));
        }
        return models;
    }

    private static JSONObject model(String id, String name, JSONObject... params) {
        JSONObject model = new JSONObject(true);
        model.put("id", id);
        model.put("name", name);
        JSONArray list = new JSONArray();
        for (JSONObject param : params) {
            list.add(param);
        }
        model.put("params", list);
        return model;
    }

    private static JSONObject param(String name, String label, String type, String group) {
        JSONObject param = new JSONObject(true);
        param.put("name", name);
        param.put("label", label);
        param.put("type", type);
        param.put("group", group);
        param.put("required", true);
        return param;
    }

    /**
     * Runs a model: its result goes into a new table named after the task; the task's state and log come back.
     */
    private JSONObject runTask(String source, JSONObject request) {
        String taskId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        List<String> logs = new ArrayList<>();
        taskLogs.put(taskId, logs);
        String modelId = request.getString("modelId");
        JSONObject params = request.getJSONObject("params") == null ? new JSONObject() : request.getJSONObject("params");
        JSONObject task = new JSONObject(true);
        task.put("taskId", taskId);
        logs.add("任务开始: " + source + "/" + modelId);
        String table = "zxfx_result_" + taskId;
        try (Connection connection = connection()) {
            PreparedStatement st;
            if ("buffer".equals(modelId)) {
                st = connection.prepareStatement("create table " + table + " as select 1 as gid, "
                        + "st_buffer(st_geomfromtext(?, 4326), ?) as geom");
                st.setString(1, params.getString("wkt"));
                st.setDouble(2, params.getDoubleValue("distance"));
            } else if ("intersect".equals(modelId) && source.equals("engine")) {
                String layer = params.getString("layer");
                String geometry = geometryColumn(connection, layer);
                st = connection.prepareStatement("create table " + table + " as select t.*, st_intersection(t." + quote(geometry)
                        + ", st_setsrid(st_geomfromtext(?), st_srid(t." + quote(geometry) + "))) as result_geom from " + quote(layer)
                        + " t where st_intersects(t." + quote(geometry) + ", st_setsrid(st_geomfromtext(?), st_srid(t." + quote(geometry) + ")))");
                st.setString(1, params.getString("wkt"));
                st.setString(2, params.getString("wkt"));
            } else {
                throw new SQLException("没有模型: " + modelId);
            }
            try (PreparedStatement create = st) {
                create.execute();
            }
            int count;
            try (PreparedStatement st2 = connection.prepareStatement("select count(*) from " + table);
                 ResultSet rs = st2.executeQuery()) {
                rs.next();
                count = rs.getInt(1);
            }
            logs.add("结果写入 " + table + ": " + count + " 条");
            JSONObject result = new JSONObject(true);
            result.put("dataSetId", table);
            result.put("name", modelId + "结果");
            result.put("count", count);
            JSONArray results = new JSONArray();
            results.add(result);
            task.put("status", "SUCCESS");
            task.put("results", results);
        } catch (Exception e) {
            logs.add("任务失败: " + e.getMessage());
            task.put("status", "FAILED");
            task.put("message", e.getMessage());
        }
        logs.add("任务结束");
        task.put("logs", logs);
        return task;
    }

    private Connection connection() throws SQLException {
        return DriverManager.getConnection(jdbcUrl, dbUser, dbPassword);
    }

    /** The geometry column of a layer, from the PostGIS catalogue (which also shows that the table exists). */
    private static String geometryColumn(Connection connection, String layer) throws SQLException {
        try (PreparedStatement st = connection.prepareStatement("select f_geometry_column from geometry_columns where f_table_name = ?")) {
            st.setString(1, layer);
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("没有图层: " + layer);
                }
                return rs.getString(1);
            }
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int statusCode, String message, Object results) throws IOException {
        JSONObject answer = new JSONObject(true);
        answer.put("StatusCode", statusCode);
        answer.put("Message", message);
        answer.put("Results", results);
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Onemap4Engines engines = new Onemap4Engines(Integer.getInteger("onemap4engines.port", 8091),
                System.getProperty("onemap4engines.jdbc-url", "jdbc:postgresql://localhost:5432/atlas_map"),
                System.getProperty("onemap4engines.db-user", "atlas"), System.getProperty("onemap4engines.db-password", "atlas"));
        System.out.println("onemap4 engines stand-in listening on 127.0.0.1:" + engines.getPort());
    }
}
