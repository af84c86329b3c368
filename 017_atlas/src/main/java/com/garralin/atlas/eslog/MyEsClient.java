/*
 * Talks to Elasticsearch over HTTP through MyHTTPClient, which holds the credentials.
 * createIfNotExistsIndex sends a HEAD and, if needed, a PUT with a fixed mapping. bulkInsert
 * serializes MyLogLine objects into one _bulk request and logs item-level failures. Neither method
 * throws; every error goes to InnerLogger. IndexName is a mutable static shared by all instances.
 */
package com.garralin.atlas.eslog;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.eslog.util.InnerLogger;
import com.garralin.atlas.eslog.vo.IndexResponseVO;

import java.util.List;

/**
 * ES客户端：检查/创建日志索引，批量写入日志（_bulk）
 */
public class MyEsClient {
    /**
     * 日志索引名称
     */
    public static String IndexName = "atlaslog";

    /**
     * level, taskId and jobId are keyword fields for exact matching; message and stackTrace are
     * analyzed text. The date pattern is the one GAEnv uses for ISO time, e.g.
     * 2024-01-02T03:04:05.678+0800.
     */
    private static final String INDEX_MAPPING = "{\"mappings\":{\"properties\":{"
            + "\"timeStamp\":{\"type\":\"date\",\"format\":\"yyyy-MM-dd'T'HH:mm:ss.SSSZ\"},"
            + "\"message\":{\"type\":\"text\"},\"stackTrace\":{\"type\":\"text\"},"
            + "\"level\":{\"type\":\"keyword\"},\"taskId\":{\"type\":\"keyword\"},\"jobId\":{\"type\":\"keyword\"}}}}";

    /**
     * NON_NULL leaves null fields out of each document. Unknown properties are ignored, so
     * response fields that IndexResponseVO lacks do not break parsing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String esUrl;
    private final MyHTTPClient httpClient;
    /**
     * volatile so a change made by one thread is seen by threads reading it.
     */
    private volatile boolean enabled = true;

    public MyEsClient(String host, String user, String password) {
        this.esUrl = (host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host)
                .replaceAll("/+$", "");
        this.httpClient = new MyHTTPClient(user, password);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 索引不存在时创建索引
     */
    public void createIfNotExistsIndex() {
        try {
            String indexUrl = esUrl + "/" + IndexName;
            // A 200 on HEAD means the index exists, so no PUT is sent.
            if (httpClient.headRequest(indexUrl).code == 200)
                return;

            MyHTTPClient.HttpResult result = httpClient.putJson(indexUrl, INDEX_MAPPING);
            // An already-exists error is not logged, because another writer may create the index
            // between the HEAD and the PUT; String.valueOf also copes with a null body.
            if (result.code >= 300 && !String.valueOf(result.data).contains("resource_already_exists_exception"))
                InnerLogger.logError("创建ES索引失败：" + IndexName + " " + result.data);
        } catch (Exception ex) {
            InnerLogger.logError("创建ES索引失败：" + IndexName, ex);
        }
    }

    /**
     * 批量写入日志
     */
    public void bulkInsert(List<MyLogLine> lines) {
        try {
            // _bulk takes newline-delimited JSON: an action line before each document and a
            // newline after every line, including the last. Two lines give a four-line body.
            String action = "{\"index\":{\"_index\":\"" + IndexName + "\"}}\n";
            StringBuilder body = new StringBuilder();
            for (MyLogLine line : lines) {
                body.append(action).append(MAPPER.writeValueAsString(line)).append('\n');
            }

            MyHTTPClient.HttpResult result = httpClient.postJson(esUrl + "/_bulk", body.toString());
            if (result.code >= 300) {
                InnerLogger.logError("批量写入ES日志失败：" + result.data);
                return;
            }
            // Elasticsearch can answer a bulk request with 2xx yet set errors=true; each failed
            // item's error is logged and the successful ones stay stored.
            IndexResponseVO response = MAPPER.readValue(result.data, IndexResponseVO.class);
            if (response.errors && null != response.items) {
                for (IndexResponseVO.IndexItem item : response.items) {
                    if (null != item.index && null != item.index.error)
                        InnerLogger.logError("ES日志写入失败：" + item.index.error);
                }
            }
        } catch (Exception ex) {
            InnerLogger.logError("批量写入ES日志失败", ex);
        }
    }

    public void close() {
        httpClient.close();
    }
}
