package com.garralin.atlas.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.data.service.IDataServiceService;
import com.garralin.atlas.map.datasource.bean.response.DataSetBean;
import com.garralin.atlas.map.datasource.convert.DataSet2DataService;
import com.garralin.atlas.stubs.maphosts.MapHosts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Publishing by manager, the region tree, the region filter of a data service and polygon labels on the running map
 * program, signed in through the CAS stand-in as user 1, on tables t_i33_* in atlas_map registered as data services.
 */
@SpringBootTest(classes = AtlasMapApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@DirtiesContext
class MapPublishRegionJobsTest {

    static final String DB = "jdbc:postgresql://localhost:5432/";
    static final String PREFIX = "t_i33_" + System.nanoTime() + "_";
    static MapHosts hosts;
    static int port;

    @Autowired
    IDataServiceService dataServiceService;

    @DynamicPropertySource
    static void hostsOnThisMachine(DynamicPropertyRegistry registry) throws Exception {
        Map<String, String> datastores = new HashMap<>();
        datastores.put("ATLAS_MAP_DS", DB + "atlas_map");
        hosts = new MapHosts(0, datastores, "atlas", "atlas", "atlas-map", "atlas-map-secret", MapHosts.defaultUser());
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String stand = "http://localhost:" + hosts.getPort();
        registry.add("server.port", () -> port);
        registry.add("cas.server-url-prefix", () -> stand + "/cas");
        registry.add("cas.default-success-url", () -> "http://localhost:" + port + "/atlas-map/");
        registry.add("cas.oauth2.base-url", () -> "http://localhost:" + port + "/atlas-map");
        registry.add("atlas-vtile.url", () -> stand + "/atlas-vtile");
        registry.add("service.atlas-datasource-server", () -> stand + "/atlas-datasource-server");
        registry.add("zuul.routes.atlas-datasource-server.url", () -> stand + "/atlas-datasource-server");
    }

    @BeforeAll
    void signIn() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        request("/login");
    }

    @AfterAll
    static void stopHosts() throws SQLException {
        CookieHandler.setDefault(null);
        hosts.stop();
        execute("delete from tbmap_custom_region where f_code like '98%'; delete from tbmap_data_service where f_table_name like '" + PREFIX
                + "%'; delete from tbmap_custom_service where f_name like '" + PREFIX + "%'");
        try (Connection connection = DriverManager.getConnection(DB + "atlas_map", "atlas", "atlas");
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select tablename from pg_tables where tablename like '" + PREFIX + "%'")) {
            while (rs.next()) {
                execute("drop table " + rs.getString(1));
            }
        }
    }

    @Test
    void publishByManagerKeepsTheThumbAndCoversEveryDataService() throws Exception {
        String a = register("a", "LineString, 4326", "st_geomfromtext('LINESTRING(116 39,117 40)', 4326)");
        String b = register("b", "LineString, 4326", "st_geomfromtext('LINESTRING(10 10,11 11)', 4326)");
        execute("update tbmap_custom_service set f_thumb = 'thumb-a' where f_id = '" + a + "'");
        String serviceId = "vt" + System.nanoTime();
        assertEquals("OK", get("/atlasVtile/publishServiceByManager.do?dataServiceIds=" + a + "," + b + "&serviceId=" + serviceId
                + "&serviceName=" + serviceId + "&serviceAliasName=" + PREFIX + "both&defaultStyleId=s1").getString("status"));
        assertEquals("thumb-a 10 10 117 40", query("select f_thumb || ' ' || f_xmin || ' ' || f_ymin || ' ' || f_xmax || ' ' || f_ymax"
                + " from tbmap_custom_service where f_id = '" + serviceId + "'"));
    }

    @Test
    void regionTreeHangsEachCityUnderItsOwnProvince() throws Exception {
        execute("insert into tbmap_custom_region (f_code, f_name, f_pcode, f_level, f_whole_name) values"
                + " ('980000', 'P1', null, 1, 'P1'), ('980100', 'C1', '980000', 2, 'P1 C1'),"
                + " ('981000', 'P2', null, 1, 'P2'), ('981100', 'C2', '981000', 2, 'P2 C2') on conflict (f_code) do nothing");
        JSONArray tree = get("/data/query/region/tree.do?levels=2").getJSONArray("data");
        for (int i = 0; i < tree.size(); i++) {
            JSONObject province = tree.getJSONObject(i);
            for (Object city : province.getJSONArray("children")) {
                assertEquals(province.getString("code"), ((JSONObject) city).getString("pcode"));
            }
        }
        assertTrue(tree.toJSONString().contains("981100"));
    }

    @Test
    void regionFilterReprojectsTheRegionToTheDataSrid() throws Exception {
        execute("insert into tbmap_custom_region (f_code, f_name, f_pcode, f_level, f_whole_name, sgeom) values ('982000', 'P3', null, 1,"
                + " 'P3', st_geomfromtext('POLYGON((116 39,118 39,118 41,116 41,116 39))', 4326)) on conflict (f_code) do nothing");
        String id = register("gk", "Point, 4527", "st_transform(st_geomfromtext('POINT(116.5 39.5)', 4326), 4527)),"
                + " (st_transform(st_geomfromtext('POINT(117.5 40.5)', 4326), 4527)), (st_transform(st_geomfromtext('POINT(118.3 40)', 4326), 4527)),"
                + " (st_transform(st_geomfromtext('POINT(117 41.5)', 4326), 4527)");
        String inside = query("select count(*) from " + PREFIX + "gk, tbmap_custom_region r where r.f_code = '982000'"
                + " and st_intersects(geom, st_transform(r.sgeom, 4527))");
        assertEquals("2", inside);
        assertEquals(inside, get("/data/query/getData.do?id=" + id + "&regionCode=982000").getJSONObject("data").getString("total"));
    }

    @Test
    void multiPolygonTableRegistersWithPolygonLabels() throws Exception {
        String id = register("mp", "MultiPolygon, 4326", "st_geomfromtext('MULTIPOLYGON(((116 39,117 39,117 40,116 39)))', 4326)");
        assertEquals(Boolean.TRUE, JSON.parseObject(hosts.getVtileDataServices().get(id).get("config")).getBoolean("hasPolygonLabel"));
    }

    // ---------------------------------------------------------------------------------------------------------

    /**
     * Makes table PREFIX + name with one geom column ("Type, srid") and the given rows, and registers it for user 1 as
     * the data-source route's filter does (the route itself is not called: Zuul keeps the filters of the first test
     * context of the JVM that is still open, which routes to that context's stopped stand-in).
     */
    String register(String name, String geometry, String values) throws Exception {
        String table = PREFIX + name;
        execute("create table " + table + " (gid serial primary key, geom geometry(" + geometry + "));"
                + "insert into " + table + " (geom) values (" + values + ")");
        DataSetBean dataSet = new DataSetBean();
        dataSet.setId(table);
        dataSet.setName(table);
        dataSet.setAliasName(table);
        dataSet.setSrid(Integer.parseInt(geometry.substring(geometry.indexOf(',') + 1).trim()));
        dataSet.setShapeField("geom");
        dataSet.setDsKey("ATLAS_MAP_DS");
        String id = dataServiceService.register(DataSet2DataService.convert2CustomServiceList(Collections.singletonList(dataSet), 1L).get(0)).getId();
        assertNotNull(query("select f_id from tbmap_custom_service where f_id = '" + id + "' and f_table_name = '" + table + "'"));
        return id;
    }

    static JSONObject get(String path) throws IOException {
        return JSON.parseObject(new String(request(path), StandardCharsets.UTF_8));
    }

    /** A request as the signed-in browser (the default cookie store keeps the session; redirects are followed). */
    static byte[] request(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/atlas-map" + path).openConnection();
        int code = connection.getResponseCode();
        try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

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
}
