/*
 * Tests that log lines reach the "atlaslog" index of a local Elasticsearch server, with log4j
 * configured from /log4j2-atlaslog.xml and the server address passed in the atlas.es.url system
 * property. The first test runs a local Spark job with AtlasSparkListener and checks that lines
 * from executor tasks and from the driver all carry the job's task id. The second test logs from a
 * thread named like an idle executor and checks that the line is still stored. Each test reads the
 * documents only after stopping its LoggerContext.
 */
package com.garralin.atlas.gis.toolkit.log;

import com.fasterxml.jackson.databind.JsonNode;
import com.garralin.atlas.common.utils.InheritableThreadLocalUtils;
import com.garralin.atlas.framework.spark.common.listener.AtlasSparkListener;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaSparkContext;
import org.junit.jupiter.api.Test;
import stubs.elasticsearch.ElasticsearchStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EsProviderSparkTest {
    private static final String TASK_ID = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";
    /**
     * The stored taskId is expected in this dashed form of the same digits as TASK_ID, which is
     * the form the job hands over.
     */
    private static final String RAW_TASK_ID = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";

    @Test
    void sparkJobLinesReachAtlaslogWithTaskId() throws Exception {
        ElasticsearchStandIn es = ElasticsearchStandIn.start(0);
        try {
            // The server address reaches the log configuration only through this property, which
            // is set before the configuration is loaded.
            System.setProperty("atlas.es.url", es.host());
            // The shared context of this JVM; with a local master the executors are threads in the
            // same JVM, so the loggers in the job's lambda write through this context too.
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            context.setConfigLocation(EsProviderSparkTest.class.getResource("/log4j2-atlaslog.xml").toURI());

            // local[2] runs two executor threads; the web UI is disabled so the test opens no UI
            // port.
            JavaSparkContext jsc = new JavaSparkContext(new SparkConf().setMaster("local[2]").setAppName("atlaslog")
                    .set("spark.ui.enabled", "false").set("spark.driver.host", "127.0.0.1"));
            // The listener is added before any job is submitted, so it sees the stage that carries
            // the task id.
            jsc.sc().addSparkListener(new AtlasSparkListener());
            try {
                // The driver's task id travels by thread local; executor threads find it by stage id, which
                // AtlasSparkListener maps to the task id that the job's local property carries.
                InheritableThreadLocalUtils.setLocalProperty(InheritableThreadLocalUtils.ATLAS_TASK_ID(), TASK_ID);
                // Spark attaches local properties to the jobs submitted from this thread, which is
                // how the stages learn the task id.
                jsc.setLocalProperty(InheritableThreadLocalUtils.ATLAS_TASK_ID(), TASK_ID);
                // Four items in two partitions give four "item" lines on executor threads; with
                // the driver line after the job, 5 lines are expected.
                jsc.parallelize(Arrays.asList(1, 2, 3, 4), 2)
                        .foreach(i -> LogManager.getLogger("com.garralin.atlas.spark.job").info("item " + i));
                LogManager.getLogger("com.garralin.atlas.spark.job").info("job finished");
            } finally {
                // Stops Spark even when the job fails, before the log context is stopped.
                jsc.stop();
            }
            // Stopping the configuration closes the provider's client, which flushes the queue.
            context.stop();

            // Filters on the logger name, since atlaslog also holds lines from other loggers, such
            // as Spark's own.
            List<JsonNode> docs = es.documents("atlaslog").stream()
                    .filter(d -> "com.garralin.atlas.spark.job".equals(d.path("className").asText()))
                    .collect(Collectors.toList());
            assertEquals(5, docs.size(), "job lines in atlaslog");
            for (JsonNode doc : docs) {
                assertEquals(RAW_TASK_ID, doc.path("taskId").asText(), doc.toString());
                assertEquals(EsProvider.APPLICATION_NAME, doc.path("applicationName").asText());
                assertEquals("INFO", doc.path("level").asText());
                // Item lines must come from executor threads, which proves the task id was found
                // there through the stage and not through the driver's thread local.
                if (doc.path("message").asText().startsWith("item ")) {
                    assertTrue(doc.path("threadName").asText().startsWith("Executor task launch worker"), doc.toString());
                }
            }
            assertTrue(es.hasIndex("atlaslog"));
        } finally {
            es.stop();
        }
    }

    @Test
    void idleExecutorThreadLinesReachAtlaslog() throws Exception {
        ElasticsearchStandIn es = ElasticsearchStandIn.start(0);
        try {
            System.setProperty("atlas.es.url", es.host());
            // A separate context named idle-worker, so this test does not depend on the shared
            // context used by the Spark test.
            LoggerContext context = new LoggerContext("idle-worker");
            context.setConfigLocation(EsProviderSparkTest.class.getResource("/log4j2-atlaslog.xml").toURI());
            // an executor thread between tasks: its name holds no stage
            Thread worker = new Thread(() -> context.getLogger("com.garralin.atlas.spark.job").info("idle line"), "Executor task launch worker-0");
            worker.start();
            // Joins before stopping, so the line is logged before the stop flushes the queue.
            worker.join();
            context.stop();
            // Exactly one document: the line is stored once although no task id can be found for
            // it.
            assertEquals(1, es.documents("atlaslog").stream().filter(d -> "idle line".equals(d.path("message").asText())).count());
        } finally {
            es.stop();
        }
    }
}
