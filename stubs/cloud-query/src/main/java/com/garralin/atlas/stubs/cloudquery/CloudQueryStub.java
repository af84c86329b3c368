// Stand-in for the remote land-survey cloud-query service that 019_gtdcy calls (GtdcyRest):
// /cloudQuery/v3/{getToken, getQueryItems, add, requestAgain, getRecordById, getRecordByRequestId,
// getRecordStateByRequestId, getRecordStateByRequestIds, getRecordStateBytIds, getDetailRecordById}
// and its image server (/obs/<record id>/<n>.jpg, <n>_theme.jpg). Every call but getToken needs the
// "token" header: an HS256 JWT signed with the app secret whose subject is the "appkey" header.
// A record runs for a set time after add or requestAgain, then finishes (state 1), or fails
// (state 2) when its range holds no ring; its details and pictures are made from the query sent.
package com.garralin.atlas.stubs.cloudquery;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.jwt.JWT;
import cn.hutool.jwt.JWTUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class CloudQueryStub {

    /** The query items this service grants, by tag. */
    private static final Map<String, List<String>> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("基础查询", Arrays.asList("基础地类分析", "坐落单位分析", "规划分析"));
        CATALOGUE.put("时序查询", Arrays.asList("遥感影像分析_20201231", "遥感影像分析_20221231"));
        CATALOGUE.put("高级查询", Arrays.asList("耕地等别分析"));
    }

    private static final Pattern RING = Pattern.compile("\\(([^()]+)\\)");
    private static final Pattern DATE_SUFFIX = Pattern.compile("_(\\d{8})$");

    private static class Record {
        final String id;
        final String requestId;
        final Map<String, String> form;
        final long created = System.currentTimeMillis();
        volatile long started = created;

        Record(String id, String requestId, Map<String, String> form) {
            this.id = id;
            this.requestId = requestId;
            this.form = form;
        }
    }

    private final String appKey;
    private final String appSecret;
    private final long runMillis;
    private final Map<String, Record> records = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong();
    private HttpServer server;

    public CloudQueryStub(String appKey, String appSecret, long runMillis) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.runMillis = runMillis;
    }

    /** Listens on 127.0.0.1:port (0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9019;
        CloudQueryStub stub = new CloudQueryStub(System.getProperty("cloud-query.app-key", "atlas-gtdcy"),
                System.getProperty("cloud-query.app-secret", "atlas-gtdcy-secret"),
                Long.getLong("cloud-query.run-millis", 2000L));
        System.out.println("cloud-query stand-in listening on 127.0.0.1:" + stub.start(port));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/obs/")) {
                sendImage(exchange, path.substring("/obs/".length()));
                return;
            }
            if (!path.startsWith("/cloudQuery/v3/")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = decodeForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(decodeForm(new String(readAll(exchange), StandardCharsets.UTF_8)));
            }
            String operation = path.substring("/cloudQuery/v3/".length());
            JSONObject answer;
            if ("getToken".equals(operation)) {
                answer = getToken(params);
            } else if (!tokenValid(exchange.getRequestHeaders().getFirst("token"), exchange.getRequestHeaders().getFirst("appkey"))) {
                answer = result(401, "token无效", null);
            } else {
                answer = call(operation, params, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/obs/");
            }
            send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject call(String operation, Map<String, String> params, String obsBase) {
        switch (operation) {
            case "getQueryItems":
                return result(200, "success", queryItems());
            case "add":
                return add(params);
            case "requestAgain": {
                Record record = records.get(StrUtil.nullToEmpty(params.get("id")));
                if (record == null) {
                    return result(404, "记录不存在", null);
                }
                record.started = System.currentTimeMillis();
                return result(200, "success", new JSONObject().set("id", record.id).set("requestId", record.requestId));
            }
            case "getRecordById": {
                Record record = records.get(StrUtil.nullToEmpty(params.get("id")));
                return record == null ? result(404, "记录不存在", null) : result(200, "success", view(record));
            }
            case "getRecordByRequestId":
                return result(200, "success", list(select(split(params.get("requestId")), null, params.get("analyzeType")), false));
            case "getRecordStateByRequestId":
                return result(200, "success", list(select(split(params.get("requestId")), null, params.get("analyzeType")), true));
            case "getRecordStateByRequestIds":
                return result(200, "success", list(select(split(params.get("requestIds")), null, params.get("analyzeType")), true));
            case "getRecordStateBytIds":
                return result(200, "success", list(select(null, split(params.get("ids")), null), true));
            case "getDetailRecordById":
                return detail(records.get(StrUtil.nullToEmpty(params.get("id"))), obsBase);
            default:
                return result(404, "未知接口 " + operation, null);
        }
    }

    private JSONObject getToken(Map<String, String> params) {
        if (!appKey.equals(params.get("appkey")) || !appSecret.equals(params.get("appsecret"))) {
            return result(401, "appkey或appsecret错误", null);
        }
        long time = Long.parseLong(StrUtil.blankToDefault(params.get("time"), "-1"));
        JWT jwt = JWT.create().setJWTId(params.get("id")).setSubject(appKey).setIssuedAt(new Date());
        if (time >= 0) {
            jwt.setExpiresAt(new Date(System.currentTimeMillis() + time * 1000));
        }
        String token = jwt.setKey(appSecret.getBytes(StandardCharsets.UTF_8)).sign();
        return result(200, "success", new JSONObject().set("token", token).set("time", time));
    }

    private boolean tokenValid(String token, String appkey) {
        try {
            if (StrUtil.isBlank(token) || !appKey.equals(appkey) || !JWTUtil.verify(token, appSecret.getBytes(StandardCharsets.UTF_8))) {
                return false;
            }
            JWT jwt = JWTUtil.parseToken(token);
            Object expires = jwt.getPayload("exp");
            return appkey.equals(jwt.getPayload("sub"))
                    && (expires == null || Long.parseLong(expires.toString()) * 1000 > System.currentTimeMillis());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private JSONArray queryItems() {
        JSONArray items = new JSONArray();
        int tagIndex = 0;
        for (Map.Entry<String, List<String>> entry : CATALOGUE.entrySet()) {
            tagIndex++;
            for (int i = 0; i < entry.getValue().size(); i++) {
                String type = entry.getValue().get(i);
                items.add(new JSONObject().set("id", tagIndex + "0" + (i + 1)).set("tag", entry.getKey()).set("name", type)
                        .set("tablename", "cq_" + tagIndex + "_" + (i + 1)).set("tablecontent", "")
                        .set("displayname", type).set("displayformat", "table").set("displayAnalyzeType", type));
            }
        }
        return items;
    }

    private JSONObject add(Map<String, String> form) {
        String tag = form.get("tag");
        if (StrUtil.hasBlank(tag, form.get("analyzetype"), form.get("range"))) {
            return result(400, "tag、analyzetype、range不能为空", null);
        }
        for (String type : types(form)) {
            if (!CATALOGUE.containsKey(tag) || !CATALOGUE.get(tag).contains(type)) {
                return result(400, "未授权的分析项: " + tag + "/" + type, null);
            }
        }
        String requestId = StrUtil.blankToDefault(form.get("requestId"), IdUtil.simpleUUID());
        Record record = new Record(String.valueOf(sequence.incrementAndGet()), requestId, form);
        records.put(record.id, record);
        return result(200, "success", new JSONObject().set("id", record.id).set("requestId", requestId));
    }

    private JSONObject detail(Record record, String obsBase) {
        if (record == null) {
            return result(404, "记录不存在", null);
        }
        int state = state(record);
        if (state != 1) {
            return result(500, state == 0 ? "云查询未完成" : "查询范围无效", null);
        }
        List<double[]> points = rings(record.form.get("range")).stream().flatMap(List::stream).collect(Collectors.toList());
        double[] box = bounds(points);
        String created = new SimpleDateFormat("yyyyMMdd").format(new Date(record.created));
        JSONObject data = new JSONObject();
        List<String> types = types(record.form);
        for (int i = 0; i < types.size(); i++) {
            String type = types.get(i);
            Matcher date = DATE_SUFFIX.matcher(type);
            JSONArray attributes = new JSONArray();
            attributes.add(new JSONObject().set("name", "分析项").set("value", type));
            attributes.add(new JSONObject().set("name", "面积（亩）").set("value", record.form.get("mj")));
            attributes.add(new JSONObject().set("name", "顶点数").set("value", points.size()));
            JSONObject item = new JSONObject().set("attributes", attributes)
                    .set("location", box[0] + "," + box[1] + "," + box[2] + "," + box[3])
                    .set("images", obsBase + record.id + "/" + i + ".jpg")
                    .set("themeImgs", obsBase + record.id + "/" + i + "_theme.jpg");
            data.set(type, new JSONObject().set(date.find() ? date.group(1) : created, item));
        }
        return result(200, "success", data);
    }

    /** Draws the record's range into a picture of the record's width and height. */
    private void sendImage(HttpExchange exchange, String name) throws IOException {
        Matcher matcher = Pattern.compile("^([^/]+)/(\\d+)(_theme)?\\.jpg$").matcher(name);
        Record record = matcher.matches() ? records.get(matcher.group(1)) : null;
        if (record == null || state(record) != 1 || Integer.parseInt(matcher.group(2)) >= types(record.form).size()) {
            send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int width = Integer.parseInt(StrUtil.blankToDefault(record.form.get("width"), "530"));
        int height = Integer.parseInt(StrUtil.blankToDefault(record.form.get("height"), "426"));
        List<List<double[]>> rings = rings(record.form.get("range"));
        double[] box = bounds(rings.stream().flatMap(List::stream).collect(Collectors.toList()));
        double scale = Math.min((width - 20) / Math.max(box[2] - box[0], 1e-12), (height - 20) / Math.max(box[3] - box[1], 1e-12));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.setStroke(new BasicStroke(2));
        for (List<double[]> ring : rings) {
            Polygon polygon = new Polygon();
            for (double[] point : ring) {
                polygon.addPoint((int) Math.round(10 + (point[0] - box[0]) * scale), (int) Math.round(height - 10 - (point[1] - box[1]) * scale));
            }
            if (matcher.group(3) != null) {
                graphics.setColor(Color.YELLOW);
                graphics.fillPolygon(polygon);
            }
            graphics.setColor(Color.RED);
            graphics.drawPolygon(polygon);
        }
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        send(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    private int state(Record record) {
        if (System.currentTimeMillis() - record.started < runMillis) {
            return 0;
        }
        return rings(record.form.get("range")).isEmpty() ? 2 : 1;
    }

    private List<Record> select(List<String> requestIds, List<String> ids, String analyzeType) {
        if (StrUtil.isNotBlank(analyzeType) && !"0".equals(analyzeType)) {
            // only cloud queries (analyzeType 0) are kept here, no cloud analyses
            return new ArrayList<>();
        }
        return records.values().stream()
                .filter(r -> (requestIds == null || requestIds.contains(r.requestId)) && (ids == null || ids.contains(r.id)))
                .sorted(Comparator.comparingLong(r -> Long.parseLong(r.id)))
                .collect(Collectors.toList());
    }

    private JSONArray list(List<Record> selected, boolean statesOnly) {
        JSONArray list = new JSONArray();
        for (Record record : selected) {
            list.add(statesOnly ? new JSONObject().set("id", record.id).set("requestId", record.requestId).set("state", state(record)) : view(record));
        }
        return list;
    }

    private JSONObject view(Record record) {
        JSONObject view = new JSONObject().set("id", record.id).set("requestId", record.requestId).set("analyzeType", "0")
                .set("state", state(record)).set("createTime", record.created);
        record.form.forEach(view::set);
        if (StrUtil.isNotBlank(record.form.get("mj"))) {
            view.set("mj", Double.parseDouble(record.form.get("mj")));
        }
        return view;
    }

    private static List<String> types(Map<String, String> form) {
        return split(form.get("analyzetype").replace('、', ','));
    }

    private static List<String> split(String values) {
        return values == null ? null : StrUtil.split(values, ',', true, true);
    }

    /** The coordinate rings of a POLYGON or MULTIPOLYGON WKT. */
    private static List<List<double[]>> rings(String wkt) {
        List<List<double[]>> rings = new ArrayList<>();
        Matcher matcher = RING.matcher(StrUtil.nullToEmpty(wkt));
        while (matcher.find()) {
            List<double[]> ring = new ArrayList<>();
            for (String pair : matcher.group(1).split(",")) {
                String[] xy = pair.trim().split("\\s+");
                if (xy.length >= 2 && isNumber(xy[0]) && isNumber(xy[1])) {
                    ring.add(new double[]{Double.parseDouble(xy[0]), Double.parseDouble(xy[1])});
                }
            }
            if (ring.size() >= 3) {
                rings.add(ring);
            }
        }
        return rings;
    }

    private static double[] bounds(List<double[]> points) {
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (double[] point : points) {
            box[0] = Math.min(box[0], point[0]);
            box[1] = Math.min(box[1], point[1]);
            box[2] = Math.max(box[2], point[0]);
            box[3] = Math.max(box[3], point[1]);
        }
        return box;
    }

    private static boolean isNumber(String text) {
        return text.matches("[-+]?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");
    }

    private static JSONObject result(int code, String message, Object data) {
        JSONObject result = new JSONObject().set("code", code).set("message", message);
        return data == null ? result : result.set("data", data);
    }

    /** Query strings and form bodies (application/x-www-form-urlencoded). */
    private static Map<String, String> decodeForm(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : StrUtil.nullToEmpty(encoded).split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
