/*
 * Checks MyEsLogAppender through Log4j 2 configured from log4j2-eslog.xml, against an
 * ElasticsearchStandIn. The first test logs through SLF4J with a marker from MarkerUtil and
 * expects the marker fields in the stored document, with a blank field left out. The second raises
 * the flush interval to an hour, so a queued line reaches the index only when its LoggerContext
 * stops. It also checks that the appender's "log-flusher" thread ends.
 */
package com.garralin.atlas.eslog;

import com.fasterxml.jackson.databind.JsonNode;
import com.garralin.atlas.eslog.enums.EventTypeEnum;
import com.garralin.atlas.eslog.enums.OperationObjectEnum;
import com.garralin.atlas.eslog.util.MarkerUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import stubs.elasticsearch.ElasticsearchStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MyEsLogAppenderTest {

    @Test
    void auditedOperationReachesEsWithMarkerFields() throws Exception {
        ElasticsearchStandIn es = ElasticsearchStandIn.start(0);
        try {
            // The property is set before the configuration is loaded, so the file can resolve
            // atlas.es.url to this server.
            System.setProperty("atlas.es.url", es.host());
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            // Reconfigures the current context from the XML file, replacing whatever configuration
            // earlier tests left.
            context.setConfigLocation(MyEsLogAppenderTest.class.getResource("/log4j2-eslog.xml").toURI());

            // The logger name is what the document must carry as className.
            Logger log = LoggerFactory.getLogger("com.garralin.atlas.audit");
            log.info(MarkerUtil.getMarker("admin", "127.0.0.1", "/api/data/query", EventTypeEnum.SJCX.name(),
                    OperationObjectEnum.DATA.name(), "查询道路图层", "success", "", null), "query roads");

            List<JsonNode> audited = waitForDocuments(es, "query roads");
            assertEquals(1, audited.size());
            JsonNode doc = audited.get(0);
            assertEquals("admin", doc.get("userName").asText());
            assertEquals("127.0.0.1", doc.get("clientIp").asText());
            assertEquals("/api/data/query", doc.get("url").asText());
            assertEquals("SJCX", doc.get("eventType").asText());
            assertEquals("DATA", doc.get("operationObject").asText());
            assertEquals("查询道路图层", doc.get("description").asText());
            assertEquals("success", doc.get("result").asText());
            // The marker was built with label "" and customize null; neither may appear in the
            // document.
            assertFalse(doc.has("label"), "blank marker fields are left out");
            assertEquals("INFO", doc.get("level").asText());
            assertEquals("com.garralin.atlas.audit", doc.get("className").asText());
            assertTrue(es.hasIndex(MyEsClient.IndexName));
        } finally {
            es.stop();
        }
    }

    @Test
    void queuedLinesAreSentWhenLoggingStops() throws Exception {
        ElasticsearchStandIn es = ElasticsearchStandIn.start(0);
        // MaxIntervalSeconds is a shared static, so its old value is kept and restored in finally
        // for later tests.
        int interval = MyEsLogAppender.MaxIntervalSeconds;
        try {
            System.setProperty("atlas.es.url", es.host());
            // An hour-long interval rules out the timed flush during the test.
            MyEsLogAppender.MaxIntervalSeconds = 3600;
            long flushers = flusherThreads();
            // A separate context named "exit" is used so that stopping it leaves the global
            // context running.
            LoggerContext context = new LoggerContext("exit", null, MyEsLogAppenderTest.class.getResource("/log4j2-eslog.xml").toURI());
            context.start();
            context.getLogger("com.garralin.atlas.exit").info("first line");
            assertEquals(1, waitForDocuments(es, "first line").size());
            // queued, not due for an hour: only stopping the context (as Log4j's shutdown hook does) sends it
            context.getLogger("com.garralin.atlas.exit").info("last line");
            context.stop();
            // There is no polling here, so stop() must have sent the queued line before it
            // returned.
            assertTrue(es.documents(MyEsClient.IndexName).stream().anyMatch(d -> "last line".equals(d.path("message").asText())));
            // the stopped appender's flusher thread ends
            for (int i = 0; i < 50 && flusherThreads() > flushers; i++) Thread.sleep(100);
            // Waits at most 50 rounds of 100 ms for the count to fall back to the baseline.
            assertEquals(flushers, flusherThreads());
        } finally {
            MyEsLogAppender.MaxIntervalSeconds = interval;
            es.stop();
        }
    }

    private static long flusherThreads() {
        // Counts live threads by name; the baseline taken first excludes flushers started by other
        // contexts.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "log-flusher".equals(t.getName())).count();
    }

    /**
     * Tries up to 100 times, 200 ms apart, and returns the last list found, which is empty if the
     * message never arrived.
     */
    private static List<JsonNode> waitForDocuments(ElasticsearchStandIn es, String message) throws InterruptedException {
        List<JsonNode> found = null;
        for (int i = 0; i < 100; i++) {
            found = es.documents(MyEsClient.IndexName).stream()
                    .filter(d -> message.equals(d.path("message").asText()))
                    .collect(Collectors.toList());
            if (!found.isEmpty())
                break;
            Thread.sleep(200);
        }
        return found;
    }
}
