/*
 * Stand-in for an Elasticsearch server, for the log appenders of 016_eslog, 017_atlas and 018_log.
 * It answers the calls those appenders make: HEAD /{index} (exists?), PUT /{index} (create, with
 * the mapping kept as sent) and POST /_bulk or /{index}/_bulk (NDJSON "index"/"create" actions).
 * It keeps every document in memory; GET /{index}/_search and GET /{index}/_count read them back.
 * It listens on 127.0.0.1 only.
 */
package stubs.elasticsearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ElasticsearchStandIn {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    /** index name -> mapping sent when the index was created (empty object when made by a bulk call) */
    private final Map<String, JsonNode> mappings = new ConcurrentHashMap<>();
    /** index name -> documents in arrival order */
    private final Map<String, List<JsonNode>> documents = new ConcurrentHashMap<>();

    private ElasticsearchStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "es-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts on 127.0.0.1:port; port 0 takes a free one. */
    public static ElasticsearchStandIn start(int port) throws IOException {
        return new ElasticsearchStandIn(port);
    }

    public static void main(String[] args) throws IOException {
        ElasticsearchStandIn es = start(args.length > 0 ? Integer.parseInt(args[0]) : 9200);
        System.out.println("Elasticsearch stand-in listening on " + es.host());
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public boolean hasIndex(String index) {
        return mappings.containsKey(index);
    }

    public JsonNode mapping(String index) {
        return mappings.get(index);
    }

    public List<JsonNode> documents(String index) {
        List<JsonNode> docs = documents.get(index);
        if (docs == null) {
            return new ArrayList<>();
        }
        synchronized (docs) {
            return new ArrayList<>(docs);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.length == 1 && path[0].isEmpty()) {
                // Any method on the root path answers 200 with only a name and tagline, while
                // Elasticsearch's root GET also reports cluster and version details.
                reply(ex, 200, MAPPER.createObjectNode().put("name", "es-standin").put("tagline", "stand-in"));
            } else if (path[path.length - 1].equals("_bulk") && method.equals("POST")) {
                reply(ex, 200, bulk(path.length > 1 ? path[0] : null, body));
            } else if (path.length == 1 && method.equals("HEAD")) {
                reply(ex, hasIndex(path[0]) ? 200 : 404, null);
            } else if (path.length == 1 && method.equals("PUT")) {
                JsonNode mapping = body.trim().isEmpty() ? MAPPER.createObjectNode() : MAPPER.readTree(body);
                if (mappings.putIfAbsent(path[0], mapping) != null) {
                    reply(ex, 400, error("resource_already_exists_exception", "index [" + path[0] + "] already exists", 400));
                } else {
                    documents.putIfAbsent(path[0], new ArrayList<>());
                    reply(ex, 200, MAPPER.createObjectNode().put("acknowledged", true).put("index", path[0]));
                }
            } else if (path.length == 2 && (path[1].equals("_search") || path[1].equals("_count"))) {
                if (!hasIndex(path[0])) {
                    reply(ex, 404, error("index_not_found_exception", "no such index [" + path[0] + "]", 404));
                    return;
                }
                List<JsonNode> docs = documents(path[0]);
                ObjectNode result = MAPPER.createObjectNode().put("count", docs.size());
                if (path[1].equals("_search")) {
                    // Every stored document comes back, with any query, size or paging in the body
                    // ignored and hits.total as a plain number; Elasticsearch applies the query
                    // and returns ten hits unless size is set.
                    ArrayNode hits = result.putObject("hits").put("total", docs.size()).putArray("hits");
                    docs.forEach(d -> hits.addObject().put("_index", path[0]).set("_source", d));
                }
                reply(ex, 200, result);
            } else {
                reply(ex, 405, error("illegal_argument_exception", method + " " + ex.getRequestURI() + " is not served by the stand-in", 405));
            }
        } catch (Exception e) {
            reply(ex, 400, error("parse_exception", String.valueOf(e.getMessage()), 400));
        }
    }

    /** NDJSON: an action line ({"index":{...}} or {"create":{...}}) followed by the document line. */
    private ObjectNode bulk(String pathIndex, String body) {
        long start = System.currentTimeMillis();
        ObjectNode result = MAPPER.createObjectNode();
        ArrayNode items = MAPPER.createArrayNode();
        boolean errors = false;
        // A body that lacks a final newline is accepted here, which Elasticsearch rejects.
        String[] lines = body.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().isEmpty()) {
                continue;
            }
            ObjectNode item = items.addObject();
            try {
                JsonNode action = MAPPER.readTree(lines[i]);
                // Every action name is handled alike, so a delete action also takes the next line
                // as its document, whereas in Elasticsearch a delete has no document line.
                String op = action.fieldNames().next();
                JsonNode meta = action.get(op);
                String index = meta.hasNonNull("_index") ? meta.get("_index").asText() : pathIndex;
                String id = meta.hasNonNull("_id") ? meta.get("_id").asText() : UUID.randomUUID().toString();
                ObjectNode answer = item.putObject(op).put("_index", index).put("_id", id);
                if (i + 1 >= lines.length) {
                    errors = true;
                    answer.put("status", 400).set("error", itemError("action_request_validation_exception", "document line missing"));
                    continue;
                }
                JsonNode doc;
                try {
                    doc = MAPPER.readTree(lines[++i]);
                } catch (IOException e) {
                    errors = true;
                    answer.put("status", 400).set("error", itemError("mapper_parsing_exception", "failed to parse: " + e.getMessage()));
                    continue;
                }
                if (index == null) {
                    errors = true;
                    answer.put("status", 400).set("error", itemError("action_request_validation_exception", "index is missing"));
                    continue;
                }
                // A bulk call into an unknown index records an empty mapping, where Elasticsearch
                // would infer field mappings from the documents.
                mappings.putIfAbsent(index, MAPPER.createObjectNode());
                List<JsonNode> docs = documents.computeIfAbsent(index, k -> new ArrayList<>());
                synchronized (docs) {
                    docs.add(doc);
                }
                // Each item reports version 1, created and 201, and the document is appended even
                // when its _id is already stored; Elasticsearch reports updated for index or a 409
                // conflict for create.
                answer.put("_version", 1).put("result", "created").put("status", 201);
            } catch (Exception e) {
                errors = true;
                item.putObject("index").put("status", 400).set("error", itemError("illegal_argument_exception", String.valueOf(e.getMessage())));
            }
        }
        result.put("took", System.currentTimeMillis() - start).put("errors", errors).set("items", items);
        return result;
    }

    private static ObjectNode itemError(String type, String reason) {
        return MAPPER.createObjectNode().put("type", type).put("reason", reason);
    }

    private static ObjectNode error(String type, String reason, int status) {
        ObjectNode node = MAPPER.createObjectNode();
        ObjectNode err = node.putObject("error");
        err.put("type", type).put("reason", reason);
        err.putArray("root_cause").addObject().put("type", type).put("reason", reason);
        node.put("status", status);
        return node;
    }

    private static void reply(HttpExchange ex, int code, JsonNode body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : MAPPER.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (ex.getRequestMethod().equals("HEAD") || bytes.length == 0) {
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
