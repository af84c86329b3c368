/*
 * Runs MyApp1.main on its own thread with atlas.es.url pointed at an ElasticsearchStandIn. It then
 * polls the index named by MyEsClient.IndexName until two documents exist, and checks that the
 * first carries "hello 0" with its level, class and thread name, and the second "hello 1".
 */
package com.garralin.atlas.eslog.test;

import com.fasterxml.jackson.databind.JsonNode;
import com.garralin.atlas.eslog.MyEsClient;

import java.util.List;

import org.junit.jupiter.api.Test;
import stubs.elasticsearch.ElasticsearchStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MyApp1Test {

    @Test
    void myApp1LinesArriveThroughLog4j1Appender() throws Exception {
        ElasticsearchStandIn es = ElasticsearchStandIn.start(0);
        System.setProperty("atlas.es.url", es.host());

        // The thread is named MyApp1 because that name is asserted as threadName; as a daemon
        // thread it cannot keep the JVM alive if main never returns.
        Thread app = new Thread(() -> MyApp1.main(new String[0]), "MyApp1");
        app.setDaemon(true);
        app.start();

        List<JsonNode> docs = es.documents(MyEsClient.IndexName);
        // Polls at most 150 times, 200 ms apart, so the test gives up after about 30 seconds.
        for (int i = 0; i < 150 && docs.size() < 2; i++) {
            Thread.sleep(200);
            docs = es.documents(MyEsClient.IndexName);
        }
        assertTrue(docs.size() >= 2, "documents in the stand-in: " + docs.size());
        JsonNode first = docs.get(0);
        assertEquals("hello 0", first.get("message").asText());
        assertEquals("INFO", first.get("level").asText());
        // className holds Class.toString() of MyApp1, which is why the expected value has the
        // "class " prefix.
        assertEquals("class " + MyApp1.class.getName(), first.get("className").asText());
        assertEquals("MyApp1", first.get("threadName").asText());
        assertEquals("hello 1", docs.get(1).get("message").asText());
        assertTrue(es.hasIndex(MyEsClient.IndexName));
    }
}
