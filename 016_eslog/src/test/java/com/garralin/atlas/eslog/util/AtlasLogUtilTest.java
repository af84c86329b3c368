package com.garralin.atlas.eslog.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.garralin.atlas.eslog.MyESLog;
import com.garralin.atlas.eslog.MyEsClient;
import com.garralin.atlas.eslog.MyLogLine;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import stubs.elasticsearch.ElasticsearchStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AtlasLogUtilTest {

    @Test
    void recordLogStoresOneDocumentWithTheLineFields() throws Exception {
        // recordLog sends to the EsHost of the shipped log4j.properties, so the stand-in takes its port.
        ElasticsearchStandIn es = ElasticsearchStandIn.start(Integer.parseInt(AtlasLogUtil.getEsHost().split(":")[1]));
        try {
            MyESLog.configESHost(es.host());
            AtlasLogUtil.recordLog(new MyLogLine("导出数据", "info", "admin", "127.0.0.1", "/api/export", "XZZY", "DATA", "导出道路", "success", null, null));
            // A line logged after it through the root's ES appender: once it is stored, that appender's queue has been sent.
            Logger.getLogger(AtlasLogUtilTest.class).info("after recordLog");
            for (int i = 0; i < 100 && messages(es, "after recordLog").isEmpty(); i++) {
                Thread.sleep(200);
            }
            assertEquals(1, messages(es, "after recordLog").size());

            List<JsonNode> docs = messages(es, "导出数据");
            assertEquals(1, docs.size(), docs.toString());
            JsonNode doc = docs.get(0);
            assertEquals("admin", doc.get("userName").asText());
            assertEquals("127.0.0.1", doc.get("clientIp").asText());
            assertEquals("/api/export", doc.get("url").asText());
            assertEquals("XZZY", doc.get("eventType").asText());
            assertEquals("DATA", doc.get("operationObject").asText());
            assertEquals("导出道路", doc.get("description").asText());
            assertEquals("success", doc.get("result").asText());
        } finally {
            es.stop();
        }
    }

    private static List<JsonNode> messages(ElasticsearchStandIn es, String message) {
        return es.documents(MyEsClient.IndexName).stream()
                .filter(d -> message.equals(d.path("message").asText()))
                .collect(Collectors.toList());
    }
}
