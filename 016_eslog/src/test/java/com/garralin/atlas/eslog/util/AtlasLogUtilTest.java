/*
 * Tests AtlasLogUtil.recordLog against an ElasticsearchStandIn bound to the port taken from
 * AtlasLogUtil.getEsHost(). One test checks that a single call stores exactly one document
 * carrying the MyLogLine fields. The other sends 20 lines and counts this process's open TCP
 * connections to that port before and after, through Linux /proc. Both tests bind the same port,
 * so each one stops its server in finally to free the port for the other.
 */
package com.garralin.atlas.eslog.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.garralin.atlas.eslog.MyESLog;
import com.garralin.atlas.eslog.MyEsClient;
import com.garralin.atlas.eslog.MyLogLine;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import stubs.elasticsearch.ElasticsearchStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AtlasLogUtilTest {

    @Test
    void recordLogStoresOneDocumentWithTheLineFields() throws Exception {
        // recordLog sends to the EsHost of the shipped log4j.properties, so the stand-in takes its port.
        ElasticsearchStandIn es = ElasticsearchStandIn.start(Integer.parseInt(AtlasLogUtil.getEsHost().split(":")[1]));
        // The port is the text after the colon in getEsHost(), e.g. "localhost:9200" gives 9200.
        try {
            // MyESLog is pointed at the same server, so lines logged through log4j also land in
            // the index that is searched below.
            MyESLog.configESHost(es.host());
            AtlasLogUtil.recordLog(new MyLogLine("导出数据", "info", "admin", "127.0.0.1", "/api/export", "XZZY", "DATA", "导出道路", "success", null, null));
            // A line logged after it through the root's ES appender: once it is stored, that appender's queue has been sent.
            Logger.getLogger(AtlasLogUtilTest.class).info("after recordLog");
            // Waits at most 100 rounds of 200 ms, about 20 seconds, for the marker line to appear.
            for (int i = 0; i < 100 && messages(es, "after recordLog").isEmpty(); i++) {
                Thread.sleep(200);
            }
            assertEquals(1, messages(es, "after recordLog").size());

            List<JsonNode> docs = messages(es, "导出数据");
            // Exactly one document is required, so a recordLog that stored its line twice fails
            // here; the list is printed on failure.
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
            // Stopping in finally frees the fixed port even when an assertion fails, so the other
            // test can bind it.
            es.stop();
        }
    }

    @Test
    void recordLogLeavesNoConnectionOpen() throws Exception {
        int port = Integer.parseInt(AtlasLogUtil.getEsHost().split(":")[1]);
        ElasticsearchStandIn es = ElasticsearchStandIn.start(port);
        try {
            // The baseline counts connections the process already holds, such as the root
            // appender's, so only new ones are measured.
            long before = connectionsTo(port);
            for (int i = 0; i < 20; i++) {
                AtlasLogUtil.recordLog(new MyLogLine("line " + i, "info", "admin", "127.0.0.1", "/api/export", "XZZY", "DATA", "导出道路", "success", null, null));
            }
            // There is no polling here: by the time the twentieth recordLog returns, its line must
            // already be stored.
            assertEquals(1, messages(es, "line 19").size());
            // Each call's connection is released once its line is sent; only the root's ES appender may hold one more.
            long after = connectionsTo(port);
            // An allowance of one covers a connection the root ES appender may open meanwhile; any
            // leak from the 20 calls would exceed it.
            assertTrue(after <= before + 1, "open connections before " + before + ", after 20 lines " + after);
        } finally {
            es.stop();
        }
    }

    /** This process's established TCP connections to the given remote port (Linux /proc). */
    private static long connectionsTo(int port) throws IOException {
        // Collects the inode numbers of this process's sockets: a descriptor link "socket:[12345]"
        // yields "12345".
        Set<String> sockets = new HashSet<>();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    String link = Files.readSymbolicLink(fd).toString();
                    if (link.startsWith("socket:[")) {
                        sockets.add(link.substring(8, link.length() - 1));
                    }
                } catch (IOException ignored) {
                    // the descriptor closed meanwhile
                }
            }
        }
        // /proc/net/tcp writes ports as four uppercase hex digits, e.g. 9200 becomes ":23F0",
        // matched against the end of the remote address.
        String remote = String.format(":%04X", port);
        long count = 0;
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(Paths.get(table))) {
                // Columns are split on whitespace: f[2] is the remote address, f[3] the state
                // ("01" is established) and f[9] the socket inode. The header line never matches,
                // and the length check skips short lines.
                String[] f = line.trim().split("\\s+");
                if (f.length > 9 && f[2].endsWith(remote) && "01".equals(f[3]) && sockets.contains(f[9])) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * path() yields an empty text for a missing message field instead of null, so documents
     * without one are simply filtered out.
     */
    private static List<JsonNode> messages(ElasticsearchStandIn es, String message) {
        return es.documents(MyEsClient.IndexName).stream()
                .filter(d -> message.equals(d.path("message").asText()))
                .collect(Collectors.toList());
    }
}
