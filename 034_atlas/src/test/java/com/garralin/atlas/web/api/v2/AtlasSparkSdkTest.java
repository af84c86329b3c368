/*
 * Runs the SDK end to end against a real server process. It creates a PostGIS schema with two
 * tables, starts an embedded ZooKeeper, launches the server jar as a child process and waits for
 * it to register. It then starts the SDK in this JVM, pointed at the same registry. The tests load
 * both tables as layers and run a join through the SDK's asynchronous jobs, polling each job to
 * its end. They also check how ServerClient reads a registry address. Setup happens once per
 * class, and teardown stops the SDK, the server and ZooKeeper in that order.
 */
package com.garralin.atlas.web.api.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.common.error.NotSupportException;
import com.garralin.atlas.web.api.v2.component.serverCenter.ServerClient;
import com.garralin.atlas.web.api.v2.domain.rpc.ConnectInfo;
import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The job: ZooKeeper (curator-test), the server started from its own jar as its start line does and
 * registered in ZooKeeper, then the SDK started in-process; the SDK's sql endpoint runs on the
 * server over two layers loaded from PostGIS.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AtlasSparkSdkTest {
    /**
     * Sent as taskid with every job and with _desc, so the result layer is looked up in the task
     * that made it.
     */
    private static final String TASK_ID = "fedcba9876543210fedcba9876543210";
    /**
     * The server registers its rpc address as a child of this node, and center points both the
     * server and the SDK here.
     */
    private static final String REGISTRY_PATH = "/atlas/server";

    private final ObjectMapper objectMapper = new ObjectMapper();
    private TestingServer zookeeper;
    private Process server;
    private ConfigurableApplicationContext sdk;
    private String center;
    private int sdkPort;

    @BeforeAll
    void startServerAndSdk() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas", "atlas", "atlas");
             Statement statement = connection.createStatement()) {
            // The schema is rebuilt each run to give fixed data: id 2 is the only id in both
            // tables, so the join below has one row (2, wood, ann).
            statement.execute("CREATE EXTENSION IF NOT EXISTS postgis");
            statement.execute("DROP SCHEMA IF EXISTS sdk_test CASCADE");
            statement.execute("CREATE SCHEMA sdk_test");
            statement.execute("CREATE TABLE sdk_test.parcels (id integer PRIMARY KEY, kind varchar(20), geom geometry(Polygon, 4326))");
            statement.execute("INSERT INTO sdk_test.parcels VALUES "
                    + "(1, 'field', ST_GeomFromText('POLYGON((0 0, 2 0, 2 1, 0 1, 0 0))', 4326)), "
                    + "(2, 'wood', ST_GeomFromText('POLYGON((2 0, 3 0, 3 1, 2 1, 2 0))', 4326))");
            statement.execute("CREATE TABLE sdk_test.owners (id integer PRIMARY KEY, owner varchar(20), geom geometry(Point, 4326))");
            statement.execute("INSERT INTO sdk_test.owners VALUES (2, 'ann', ST_GeomFromText('POINT(2.5 0.5)', 4326))");
        }
        zookeeper = new TestingServer(new InstanceSpec(null, freePort(), -1, -1, true, -1, -1, -1,
                Collections.singletonMap("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true);
        center = "zookeeper://127.0.0.1:" + zookeeper.getPort() + REGISTRY_PATH;

        File log = new File("target/server-process.log");
        // The server runs in its own JVM, from the jar named by the server.jar system property,
        // using the running JDK's java; each port comes from freePort().
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx2g",
                "-jar", System.getProperty("server.jar"),
                "--server.port=" + freePort(), "--server.address=127.0.0.1", "--atlas.rpc.port=" + freePort(),
                "--atlas.server.center=" + center);
        // Puts Spark on the loopback address, the same address the server's other listeners bind
        // to.
        builder.environment().put("SPARK_LOCAL_IP", "127.0.0.1");
        // stdout and stderr go to one log file, whose path appears in the errors from
        // awaitRegistration.
        server = builder.redirectErrorStream(true).redirectOutput(log).start();
        // Blocks until the registry has an entry, so the SDK starts with a server to find.
        awaitRegistration(log);

        // Port 0 lets the embedded web server pick a port, which is read back from
        // local.server.port.
        sdk = SpringApplication.run(AtlasSparkSdk.class, "--server.port=0", "--server.address=127.0.0.1", "--atlas.server.center=" + center);
        sdkPort = Integer.parseInt(sdk.getEnvironment().getProperty("local.server.port"));
    }

    @AfterAll
    void stop() throws Exception {
        // Resources close in reverse order of start; each null check covers a @BeforeAll that
        // failed partway.
        if (sdk != null) {
            sdk.close();
        }
        if (server != null) {
            server.destroy();
            // waitFor keeps ZooKeeper up until the server process has ended.
            server.waitFor();
        }
        if (zookeeper != null) {
            zookeeper.close();
        }
    }

    private void awaitRegistration(File log) throws Exception {
        try (CuratorFramework client = CuratorFrameworkFactory.newClient(zookeeper.getConnectString(), new RetryOneTime(1000))) {
            client.start();
            // Up to 600 polls 500 ms apart, about five minutes; it returns as soon as the registry
            // node exists and has at least one child.
            for (int i = 0; i < 600; i++) {
                if (client.checkExists().forPath(REGISTRY_PATH) != null && !client.getChildren().forPath(REGISTRY_PATH).isEmpty()) {
                    return;
                }
                // If the server process has died, the test fails at once instead of waiting out
                // the loop.
                if (!server.isAlive()) {
                    throw new AssertionError("server ended, see " + log.getAbsolutePath());
                }
                Thread.sleep(500);
            }
        }
        throw new AssertionError("server not registered in ZooKeeper, see " + log.getAbsolutePath());
    }

    private static int freePort() throws Exception {
        // Port 0 makes the OS pick a free port, which is released when the socket closes and then
        // handed to the server or ZooKeeper.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + sdkPort + path).openConnection();
        // Responses with status 400 and up are read from the error stream, so error answers still
        // parse into a map.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return objectMapper.readValue(in, Map.class);
        }
    }

    /**
     * Starts an @AsyncDeal request under TASK_ID and the given jobid and polls its result.
     */
    private Map<String, Object> job(String path, String jobId) throws Exception {
        // The start call must answer state running; the result is then polled by jobid alone, up
        // to 600 times 200 ms apart, about two minutes.
        Map<String, Object> running = get(path + "&taskid=" + TASK_ID + "&jobid=" + jobId);
        assertEquals("running", running.get("state"), String.valueOf(running));
        for (int i = 0; i < 600; i++) {
            Map<String, Object> result = get("/api/v2/job/result?jobid=" + jobId);
            if (!"running".equals(result.get("state"))) {
                return result;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("job " + jobId + " still running");
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
    }

    @Test
    void sqlOverTwoLayersRunsOnTheRegisteredServer() throws Exception {
        for (String layer : new String[]{"parcels", "owners"}) {
            // Each table is loaded as a layer under its table name, which the sql job refers to as
            // spark:parcels and spark:owners.
            Map<String, Object> loaded = job("/api/v2/data/vector/load/jdbc?atlas_data_url=postgresql://atlas/atlas@localhost:5432/atlas/sdk_test."
                    + layer + "&atlas_data_load_name=" + layer, "load-" + layer);
            assertEquals("success", loaded.get("state"), String.valueOf(loaded));
        }
        // #1 and #2 stand for the base and the other layer in that order; the result is stored as
        // parcel_owners.
        Map<String, Object> sql = job("/api/v2/package/statistic/sql?atlas_data_base_identity=spark:parcels&atlas_data_other_identity=spark:owners"
                + "&atlas_process_run_sql_expression=" + encode("select a.id, a.kind, b.owner from #1 a join #2 b on a.id = b.id")
                + "&atlas_data_result_identity=spark:parcel_owners", "sql");
        assertEquals("success", sql.get("state"), String.valueOf(sql));

        Map<String, Object> desc = get("/api/v2/data/_desc?atlas.data.desc.name=parcel_owners&taskid=" + TASK_ID);
        assertEquals("success", desc.get("state"), String.valueOf(desc));
        String fields = String.valueOf(desc.get("data"));
        // The result layer's fields must include kind from parcels and owner from owners, which
        // shows the join ran over both layers.
        assertTrue(fields.contains("kind") && fields.contains("owner"), fields);
    }

    /**
     * The registry address: only ZooKeeper is a server center the SDK reads; an empty registry
     * path is an error, and an entry "ip:port" is the rpc address.
     */
    @Test
    void serverCenterAddress() throws Exception {
        ServerClient serverClient = new ServerClient();
        // A scheme other than zookeeper gets NotSupportException, and an address with no scheme
        // gets AtlasException.
        assertThrows(NotSupportException.class, () -> serverClient.getConnectInfo("redis://127.0.0.1:6379/atlas/server"));
        assertThrows(AtlasException.class, () -> serverClient.getConnectInfo("127.0.0.1:2181"));
        try (CuratorFramework client = CuratorFrameworkFactory.newClient(zookeeper.getConnectString(), new RetryOneTime(1000))) {
            client.start();
            // An existing node with no children stands for a registry that holds no server.
            client.create().creatingParentsIfNeeded().forPath("/atlas/empty");
            assertThrows(AtlasException.class, () -> serverClient.getConnectInfo("zookeeper://127.0.0.1:" + zookeeper.getPort() + "/atlas/empty"));
            List<String> registered = client.getChildren().forPath(REGISTRY_PATH);
            ConnectInfo connectInfo = serverClient.getConnectInfo(center);
            // The answer is the first registered child, split into host and port.
            assertEquals(registered.get(0), connectInfo.getHost() + ":" + connectInfo.getPort());
        }
    }
}
