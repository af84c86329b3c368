/*
 * Starts the whole map program on a fixed free port and drives it over HTTP. The program runs
 * against PostgreSQL and the local MapHosts server, which answers for the CAS, tile-manager and
 * data-source routes. The @DynamicPropertySource method creates the database and that server
 * before the Spring context is built, then points the program's outside URLs at them. Each test
 * signs in with its own Browser, checks the JSON replies and database rows through query, and
 * deletes the rows it made. Browser keeps only this program's cookies and does not follow
 * redirects by itself, so tests can assert on Location headers.
 */
package com.garralin.atlas.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.base.job.QuartzManager;
import com.garralin.atlas.map.base.task.BaseMapserverTask;
import com.garralin.atlas.map.base.task.MapserverTaskChain;
import com.garralin.atlas.map.config.CasOAuth2Config;
import com.garralin.atlas.map.config.MapServerClient;
import com.garralin.atlas.map.data.service.impl.MaskServiceImpl;
import com.garralin.atlas.map.service.impl.OAuth2ServiceImpl;
import com.garralin.atlas.stubs.maphosts.MapHosts;
import com.northpool.service.client.Client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The map program's jobs against the real PostgreSQL (database atlas_map) and the stand-ins of stubs/map-hosts (CAS,
 * atlas-vtile manager, atlas-datasource-server), in CAS sign-in mode as application.yml sets it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class AtlasMapApplicationTest {

    /**
     * Server part of the JDBC URLs; query, execute and the setup append a database name to it.
     */
    static final String DB = "jdbc:postgresql://localhost:5432/";
    static MapHosts hosts;
    /**
     * Port the program listens on, chosen in hostsOnThisMachine and used by Browser to build every
     * URL.
     */
    static int port;

    @Autowired
    MapServerClient msClient;

    @DynamicPropertySource
    static void hostsOnThisMachine(DynamicPropertyRegistry registry) throws Exception {
        try (Connection connection = DriverManager.getConnection(DB + "atlas", "atlas", "atlas");
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select 1 from pg_database where datname = 'atlas_map'")) {
            if (!rs.next()) {
                st.execute("create database atlas_map");
            }
        }
        Map<String, String> datastores = new HashMap<>();
        datastores.put("ATLAS_MAP_DS", DB + "atlas_map");
        // The ATLAS_MAP_DS key is mapped to the test database; the URLs below are built from the
        // server's getPort.
        hosts = new MapHosts(0, datastores, "atlas", "atlas", "atlas-map", "atlas-map-secret", MapHosts.defaultUser());
        // Asks the system for a free port and closes the socket at once, so the program can bind
        // that port through server.port; DEFINED_PORT makes Spring Boot use that property.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String stand = "http://localhost:" + hosts.getPort();
        // The CAS, tile-manager and data-source URLs all lead to the same local server under
        // different paths, while the success URL and the OAuth2 base point back into this program
        // under /atlas-map.
        registry.add("server.port", () -> port);
        registry.add("cas.server-url-prefix", () -> stand + "/cas");
        registry.add("cas.default-success-url", () -> "http://localhost:" + port + "/atlas-map/");
        registry.add("cas.oauth2.base-url", () -> "http://localhost:" + port + "/atlas-map");
        registry.add("atlas-vtile.url", () -> stand + "/atlas-vtile");
        registry.add("service.atlas-datasource-server", () -> stand + "/atlas-datasource-server");
        registry.add("zuul.routes.atlas-datasource-server.url", () -> stand + "/atlas-datasource-server");
    }

    @AfterAll
    static void stopHosts() {
        hosts.stop();
    }

    @Test
    void startRegistersJobAndMaskLayer() throws Exception {
        // Checks what start-up leaves behind: a scheduled job, and the mask layer's data source,
        // data service, vector service and style in the engine.
        assertTrue(QuartzManager.hasJob("DATASET_STATUS_CHECK_JOB"));
        Client client = msClient.getClient();
        assertNotNull(client.getDataSourcesManager().get(MaskServiceImpl.DATASOURCE_ID));
        assertNotNull(client.getDataServiceManager().get(MaskServiceImpl.MASK_SERVICE_NAME));
        assertNotNull(client.getVectorServiceManager().get(MaskServiceImpl.MASK_SERVICE_NAME));
        // The mask style is looked up by service name and style id joined with "_".
        assertEquals(179.99, client.getStyleManager().get(MaskServiceImpl.MASK_SERVICE_NAME + "_" + MaskServiceImpl.MASK_STYLE_ID).getXmax());
    }

    @Test
    void signInThroughCasThenLogout() throws Exception {
        Browser browser = new Browser();
        // Before sign-in the endpoint answers with a redirect to /atlas-map/login; Browser does
        // not follow it, so location holds that target.
        assertTrue(browser.get("/getUserInfo.do").location.endsWith("/atlas-map/login"));
        browser.signIn();
        JSONObject user = JSONObject.parseObject(browser.get("/getUserInfo.do").body);
        assertEquals("OK", user.getString("status"));
        assertEquals("1", user.getJSONObject("data").getString("userId"));
        assertEquals("admin", user.getJSONObject("data").getString("userName"));
        // Counting the server's active tokens before logout lets the test show that logout revoked
        // exactly one.
        int tokens = hosts.activeTokens();
        assertTrue(browser.get("/logout").location.endsWith("login"));
        assertEquals(tokens - 1, hosts.activeTokens());
        assertTrue(browser.get("/getUserInfo.do").location.endsWith("/atlas-map/login"));
    }

    @Test
    void ssoLogoutWithSignOutServerDownCountsAsFailed() throws Exception {
        CasOAuth2Config config = new CasOAuth2Config();
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed when the try ends, so nothing listens on that port. The
            // sign-out call therefore cannot connect, and ssoLogout has to answer false instead of
            // throwing.
            ReflectionTestUtils.setField(config, "serverUrlPrefix", "http://localhost:" + socket.getLocalPort() + "/cas");
        }
        assertFalse(new OAuth2ServiceImpl(config).ssoLogout("f_token"));
    }

    @Test
    void maskSaveStoresPolygonAndRefusesEmptyOrOtherGeometry() throws Exception {
        Browser browser = new Browser();
        browser.signIn();
        // The geometry travels as a URL-encoded query parameter, and the reply's data holds the
        // new row's gid.
        JSONObject saved = JSONObject.parseObject(browser.get("/mask/save.do?geometry="
                + URLEncoder.encode("POLYGON((1 1,2 1,2 2,1 2,1 1))", "UTF-8")).body);
        assertEquals("OK", saved.getString("status"));
        // A polygon is stored as a multipolygon with the same single ring.
        assertEquals("MULTIPOLYGON(((1 1,2 1,2 2,1 2,1 1)))",
                query("select st_astext(geom) from tbmap_mask where gid = " + saved.getInteger("data")));
        // An empty geometry and a line are both refused with FAILURE.
        assertEquals("FAILURE", JSONObject.parseObject(browser.get("/mask/save.do?geometry=").body).getString("status"));
        assertEquals("FAILURE", JSONObject.parseObject(browser.get("/mask/save.do?geometry="
                + URLEncoder.encode("LINESTRING(0 0,1 1)", "UTF-8")).body).getString("status"));
        // Removes the row by gid so later runs start from the same table.
        execute("delete from tbmap_mask where gid = " + saved.getInteger("data"));
    }

    @Test
    void zuulRegistersDataSetsAndUploadsOnceImported() throws Exception {
        // The nanoTime suffix makes the table name new on each run, so registration never meets an
        // old table.
        String table = "t_roads_" + System.nanoTime();
        execute("create table " + table + " (gid serial primary key, name varchar(20), geom geometry(LineString, 4326));"
                + "insert into " + table + " (name, geom) values ('a', st_geomfromtext('LINESTRING(116 39,117 40)', 4326))");
        Browser browser = new Browser();
        browser.signIn();
        // Goes through the program's Zuul route to the data-source server; the reply lists the
        // registered data set under data.datasets.
        JSONObject reg = JSONObject.parseObject(browser.get("/atlas-datasource-server/dsManager/regDataset?dsKey=ATLAS_MAP_DS&tableNames="
                + table + "&aliasName=Roads").body);
        assertEquals(table, reg.getJSONObject("data").getJSONArray("datasets").getJSONObject(0).getString("name"));
        // Registration stores a custom service row of user 1 for the table. Its extent comes from
        // the line, so xmax is 117.
        String id = query("select f_id from tbmap_custom_service where f_table_name = '" + table + "' and f_userid = 1");
        assertNotNull(id);
        assertEquals(117.0, Double.parseDouble(query("select f_xmax from tbmap_custom_service where f_id = '" + id + "'")));
        assertNotNull(msClient.getClient().getDataServiceManager().get(id));
        assertNotNull(msClient.getClient().getVectorServiceManager().get(id));
        assertTrue(hosts.getVtileDataServices().containsKey(id));

        String upload = "t_upload_" + System.nanoTime();
        // The body holds two points as text, one per line; the import finishes later, so the reply
        // only queues it.
        Response queued = browser.post("/atlas-datasource-server/dsImport/uploadDataImport?dsKey=ATLAS_MAP_DS&name=" + upload,
                "POINT(116.3 39.9)\nPOINT(121.4 31.2)\n");
        assertEquals(upload, JSONObject.parseObject(queued.body).getJSONObject("data").getJSONArray("datasets").getJSONObject(0).getString("name"));
        String uploaded = null;
        // Polls up to 60 times, 500 ms apart (about 30 s), and stops as soon as the imported
        // table's service row appears.
        for (int i = 0; i < 60 && uploaded == null; i++) {
            Thread.sleep(500);
            uploaded = query("select f_id from tbmap_custom_service where f_table_name = '" + upload + "' and f_userid = 1");
        }
        assertNotNull(uploaded);
        // xmax is the larger x of the two points, 121.4 against 116.3.
        assertEquals(121.4, Double.parseDouble(query("select f_xmax from tbmap_custom_service where f_id = '" + uploaded + "'")));
        assertNotNull(msClient.getClient().getVectorServiceManager().get(uploaded));
        // Drops both tables and deletes their custom and data service rows.
        execute("drop table " + table + "; drop table " + upload + "; delete from tbmap_custom_service where f_id in ('" + id + "', '" + uploaded
                + "'); delete from tbmap_data_service where f_id in ('" + id + "', '" + uploaded + "')");
    }

    @Test
    void zuulPassesUpstreamFailuresOn() throws Exception {
        Browser browser = new Browser();
        browser.signIn();
        // With an unknown dsKey both proxied calls fail upstream, and the failure has to reach the
        // caller as FAILURE.
        assertEquals("FAILURE", JSONObject.parseObject(browser.get("/atlas-datasource-server/dsManager/regDataset?dsKey=f_none&tableNames=f_none").body).getString("status"));
        assertEquals("FAILURE", JSONObject.parseObject(browser.post("/atlas-datasource-server/dsImport/uploadDataImport?dsKey=f_none&name=f_none",
                "POINT(0 0)\n").body).getString("status"));
    }

    @Test
    void taskChainRollbackUndoesEveryStartedTask() {
        List<String> undone = new ArrayList<>();
        MapserverTaskChain chain = new MapserverTaskChain();
        // Adds "data" and then "vector"; start does nothing and rollback only records the task's
        // name.
        for (String name : new String[]{"data", "vector"}) {
            chain.addTask(new BaseMapserverTask() {
                public void start() {
                }

                public void rollback() {
                    undone.add(name);
                }
            });
        }
        chain.start();
        chain.rollback();
        // Rollback runs in reverse order of adding, so the task added last is undone first.
        assertEquals(Arrays.asList("vector", "data"), undone);
    }

    /**
     * Opens a new connection on each call and gives the first column of the first row as text, or
     * null when there is no row; tests use null as "row absent".
     */
    static String query(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(DB + "atlas_map", "atlas", "atlas");
             Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static void execute(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(DB + "atlas_map", "atlas", "atlas");
             Statement st = connection.createStatement()) {
            st.execute(sql);
        }
    }

    /**
     * code is the HTTP status, location is the Location header (null if none), and body is the
     * reply decoded as UTF-8.
     */
    static class Response {
        int code;
        String location;
        String body;
    }

    /**
     * A browser of this program: keeps its session cookie and follows redirects by hand.
     */
    static class Browser {
        /**
         * Cookie name to value; a later Set-Cookie with the same name replaces the earlier value.
         */
        final Map<String, String> cookies = new HashMap<>();

        /**
         * Starts at /login and follows up to 10 Location headers by hand, through CAS and back, so
         * the program can set its session cookie; the limit ends a redirect loop.
         */
        void signIn() throws IOException {
            Response response = get("/login");
            for (int i = 0; i < 10 && response.location != null; i++) {
                response = request(response.location, null);
            }
            assertTrue(cookies.containsKey("JSESSIONID"));
        }

        Response get(String path) throws IOException {
            return request("http://localhost:" + port + "/atlas-map" + path, null);
        }

        Response post(String path, String body) throws IOException {
            return request("http://localhost:" + port + "/atlas-map" + path, body);
        }

        Response request(String url, String body) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so the caller sees each Location and the cookies set on
            // each hop.
            connection.setInstanceFollowRedirects(false);
            // Cookies go only to this program's origin, never to the MapHosts server on its own
            // port, so the two sessions do not mix; the pairs are joined as "a=1; b=2".
            if (url.startsWith("http://localhost:" + port + "/") && !cookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                cookies.forEach((k, v) -> cookie.append(cookie.length() == 0 ? "" : "; ").append(k).append('=').append(v));
                connection.setRequestProperty("Cookie", cookie.toString());
            }
            // A body makes the request a text/plain POST; without one it stays a GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            Response response = new Response();
            response.code = connection.getResponseCode();
            response.location = connection.getHeaderField("Location");
            List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
            // Stores only cookies set by this program's origin, matching the rule for sending
            // them.
            if (setCookies != null && url.startsWith("http://localhost:" + port + "/")) {
                for (String setCookie : setCookies) {
                    // Keeps the name=value part before the first ';' and drops attributes such as
                    // Path. It splits at the first '=', so "JSESSIONID=abc; Path=/atlas-map"
                    // stores JSESSIONID as abc, and a value holding '=' stays whole.
                    String pair = setCookie.split(";")[0];
                    cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            // Error statuses are read from the error stream, which may be null; then the body
            // stays empty.
            InputStream in = response.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = input.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            response.body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return response;
        }
    }
}
