/*
 * Drives the resource centre's HTTP jobs on the running program. A class-wide setup signs in once,
 * after which the JVM's default cookie store sends the session with every request. The setup also
 * registers a two-line table of user 1 as the data service that many tests share as dataId. Tests
 * call endpoints through get, post and gunzip, check rows with query, and note each row they make
 * with made. stopHosts then deletes those rows, every table and service named with PREFIX, and the
 * region codes the tests insert.
 */
package com.garralin.atlas.map.rescenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.AtlasMapApplication;
import com.garralin.atlas.map.base.config.ProjectConfig;
import com.garralin.atlas.map.config.MapServerClient;
import com.garralin.atlas.map.dao.TbresCustomCatalogNodeDao;
import com.garralin.atlas.map.data.service.IDataServiceService;
import com.garralin.atlas.map.datasource.bean.response.DataSetBean;
import com.garralin.atlas.map.datasource.convert.DataSet2DataService;
import com.garralin.atlas.map.rescenter.config.CatalogConfig;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogNodeDao;
import com.garralin.atlas.stubs.maphosts.MapHosts;
import com.northpool.tiledispatch.task.TileStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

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
 * The resource centre's jobs (025) on the running map program, signed in through the CAS stand-in as user 1, against
 * the real PostgreSQL database atlas_map and the atlas-vtile stand-in of stubs/map-hosts.
 */
@SpringBootTest(classes = AtlasMapApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@DirtiesContext
class RescenterJobsTest {

    static final String DB = "jdbc:postgresql://localhost:5432/";
    /**
     * Catalogue id that several tests save nodes and resources under; no test here inserts it, so
     * it has to be present in atlas_map already.
     */
    static final String CATALOG = "8a94b7d27d93890a017d945577fd0000";
    /**
     * Node id used as parent and catalogue of the user's own catalogue nodes, and as parent of
     * nodes saved into CATALOG.
     */
    static final String SERVICE_NODE = "8a94b7d27d93890a017d945614da0002";
    static MapHosts hosts;
    static int port;
    /**
     * Name of the setup table; it is static so stopHosts can drop it.
     */
    static String table;
    /**
     * Unique per run. registerTable names its tables with it, and stopHosts removes every table,
     * data service and custom service whose name starts with it, noted or not.
     */
    static final String PREFIX = "t_i33_" + System.nanoTime() + "_";
    /**
     * Id of the custom service registered in setup for the setup table, owned by user 1.
     */
    static String dataId;
    /** Rows the tests make, as "table column" → the column's values; removed after the tests. */
    static final Map<String, Set<String>> MADE = new LinkedHashMap<>();

    @Autowired
    MapServerClient msClient;

    @Autowired
    IDataServiceService dataServiceService;

    /**
     * projectConfig and the two node DAOs are used only to build a fresh CatalogConfig in
     * catalogueTopNodeOfAnotherNameWithChildrenLoads.
     */
    @Autowired
    ProjectConfig projectConfig;

    @Autowired
    TbresCatalogNodeDao catalogNodeDao;

    @Autowired
    TbresCustomCatalogNodeDao customCatalogNodeDao;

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

    /** Signs in (the cookie store keeps the session) and registers a table of user 1 as a data service. */
    @BeforeAll
    void signInAndRegisterData() throws Exception {
        // Installs a JVM-wide cookie manager that accepts all cookies, so every HttpURLConnection
        // below sends the session cookie. The /login request follows the CAS redirects by itself
        // (HttpURLConnection's default) and leaves the session stored.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        request("/login", false);
        table = "t_resc_" + System.nanoTime();
        // Two lines: the first (116 39 to 117 40) lies inside region 990000 and the second (10 10
        // to 11 11) does not. Together they span 10 10 to 117 40, the extent the cutting test
        // relies on.
        execute("create table " + table + " (gid serial primary key, name varchar(20), geom geometry(LineString, 4326));"
                + "insert into " + table + " (name, geom) values ('a', st_geomfromtext('LINESTRING(116 39,117 40)', 4326)),"
                + " ('b', st_geomfromtext('LINESTRING(10 10,11 11)', 4326))");
        // as the program's data-set registration does it (its Zuul filter is the map program's own job and test)
        DataSetBean dataSet = new DataSetBean();
        // Id and name are the table name, srid and shape field match the geom column, and dsKey is
        // the datastore mapped to atlas_map in hostsOnThisMachine.
        dataSet.setId(table);
        dataSet.setName(table);
        dataSet.setAliasName("Roads");
        dataSet.setSrid(4326);
        dataSet.setShapeField("geom");
        dataSet.setDsKey("ATLAS_MAP_DS");
        // Converts the one data set into custom-service beans owned by user 1 and registers the
        // first; the returned id is the key of the new tbmap_custom_service row.
        dataId = dataServiceService.register(DataSet2DataService.convert2CustomServiceList(Collections.singletonList(dataSet), 1L).get(0)).getId();
        assertNotNull(query("select f_id from tbmap_custom_service where f_id = '" + dataId + "' and f_userid = 1"));
        // Notes the id under four tables, so stopHosts removes the service, its data service, its
        // cut task groups and its links to catalogue nodes.
        made(dataId, "tbmap_custom_service f_id", "tbmap_data_service f_id", "tb_cut_task_group f_service_id", "tbres_custom_service_rel f_service_id");
    }

    @AfterAll
    static void stopHosts() throws SQLException {
        // Clears the JVM-wide cookie manager so later test classes in the same JVM do not send
        // this session.
        CookieHandler.setDefault(null);
        hosts.stop();
        // "if exists" lets cleanup run even when setup failed before the table was made.
        execute("drop table if exists " + table);
        for (Map.Entry<String, Set<String>> rows : MADE.entrySet()) {
            // Each key is "table column". For "tbres_catalog f_id" with values c1 and c2, the
            // statement is delete from tbres_catalog where f_id in ('c1', 'c2').
            String[] tableColumn = rows.getKey().split(" ");
            execute("delete from " + tableColumn[0] + " where " + tableColumn[1] + " in ('" + String.join("', '", rows.getValue()) + "')");
        }
        // Region codes starting with 98 or 99 are those the region tests insert; the PREFIX
        // patterns catch rows registerTable made without noting them.
        execute("delete from tbmap_custom_region where f_code like '98%' or f_code like '99%'; delete from tbmap_data_service where f_table_name like '" + PREFIX
                + "%'; delete from tbmap_custom_service where f_name like '" + PREFIX + "%'");
        // Finds the PREFIX tables in pg_tables and drops each one, since registerTable does not
        // note them.
        try (Connection connection = DriverManager.getConnection(DB + "atlas_map", "atlas", "atlas");
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select tablename from pg_tables where tablename like '" + PREFIX + "%'")) {
            while (rs.next()) {
                execute("drop table " + rs.getString(1));
            }
        }
    }

    @Test
    void catalogueCreateListStatusSortAndDeleteWithItsNodes() throws Exception {
        // loaded at start (CutInitializingBean): the map exists, and no "其他" node is seeded
        assertNull(CatalogConfig.getCatalogFirstNode(CatalogConfig.NodeNames.其他));
        // The nanoTime suffix keeps the name unique, which the duplicate check below needs.
        String name = "cat" + System.nanoTime();
        assertOk(get("/catalog/save.do?json=" + enc("{\"name\":\"" + name + "\",\"status\":0}")));
        String id = query("select f_id from tbres_catalog where f_name = '" + name + "'");
        assertTrue(get("/catalog/list.do").getJSONArray("data").toJSONString().contains(id));
        // A second catalogue of the same name is refused.
        assertEquals("FAILURE", get("/catalog/save.do?json=" + enc("{\"name\":\"" + name + "\",\"status\":0}")).getString("status"));
        assertOk(get("/catalog/status.do?id=" + id + "&status=1"));
        assertEquals("1", query("select f_status from tbres_catalog where f_id = '" + id + "'"));
        assertOk(get("/catalog/status.do?id=" + id + "&status=0"));
        // flag 4 moves the catalogue to the end: afterwards its sort equals the table's maximum.
        assertOk(get("/catalog/sort.do?catalogId=" + id + "&flag=4"));
        assertEquals(query("select max(f_sort) from tbres_catalog"), query("select f_sort from tbres_catalog where f_id = '" + id + "'"));
        // The node exists only so the delete below can be seen reaching it.
        String node = saveNode(id, id, "n", 1);
        assertOk(get("/catalog/delete.do?ids=" + enc("[\"" + id + "\"]")));
        // The catalogue row is deleted outright, while its node is only flagged f_is_del = 1.
        assertNull(query("select f_id from tbres_catalog where f_id = '" + id + "'"));
        assertEquals("1", query("select f_is_del from tbres_catalog_node where f_id = '" + node + "'"));
    }

    @Test
    void catalogueNodesTreeMetadataMoveAndDelete() throws Exception {
        String catalog = catalog("c");
        String top = saveNode(catalog, catalog, "top", 1);
        String child = saveNode(catalog, top, "child", 2);
        // children.do gives the direct children of a node, and tree.do nests them under the
        // catalogue root: root, then top, then child.
        assertEquals(child, get("/node/children.do?pid=" + top).getJSONArray("data").getJSONObject(0).getString("id"));
        JSONObject root = get("/node/tree.do?menuId=" + catalog).getJSONArray("data").getJSONObject(0);
        assertEquals(child, root.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("id"));

        // Three meta entries, two of them named "a"; the list that comes back has two entries,
        // with "a" first.
        String xml = "<meta><name>b</name><value>2</value></meta><meta><name>a</name><value>1</value></meta><meta><name>a</name><value>3</value></meta>";
        assertOk(get("/node/meta/save.do?id=" + top + "&meta=" + enc(xml)));
        JSONArray metas = get("/node/meta/list.do?id=" + top).getJSONArray("data");
        assertEquals(2, metas.size());
        assertEquals("a", metas.getJSONObject(0).getString("name"));
        // xml.do gives the stored metadata back as XML.
        assertTrue(get("/node/meta/xml.do?id=" + top).getString("data").contains("<name>b</name>"));
        // A document without meta elements is refused.
        assertEquals("FAILURE", get("/node/meta/save.do?id=" + top + "&meta=" + enc("<other/>")).getString("status"));

        // The link row uses the catalogue id as its own id, so it is unique to this run and can be
        // found again by that id.
        execute("insert into tbres_catalog_resources_rel (f_id, f_node_id, f_res_id) values ('" + catalog + "', '" + top + "', 'res" + catalog + "')");
        assertOk(get("/node/resources/move.do?nodeId=" + top + "&resId=res" + catalog + "&newNodeId=" + child));
        assertEquals(child, query("select f_node_id from tbres_catalog_resources_rel where f_id = '" + catalog + "'"));
        // Repeating the move fails because the resource is no longer under top.
        assertEquals("FAILURE", get("/node/resources/move.do?nodeId=" + top + "&resId=res" + catalog + "&newNodeId=" + child).getString("status"));

        assertOk(get("/node/delete.do?ids=" + enc("[\"" + top + "\"]")));
        // A minimum f_is_del of 1 over both ids shows that deleting top also flagged its child.
        assertEquals("1", query("select min(f_is_del) from tbres_catalog_node where f_id in ('" + top + "', '" + child + "')"));
    }

    @Test
    void resourceRegisterListDetailShelveUnregisterAndExport() throws Exception {
        // A fresh classification under group 1001 gives the type code the resource is registered
        // with.
        int type = classify("res" + System.nanoTime()).getInteger("type");
        // Node saved into CATALOG under a fixed parent id, with a unique name.
        String node = saveNode(CATALOG, "8a94b7d27d93890a017d945614da0001", "r" + System.nanoTime(), 2);
        JSONObject res = new JSONObject();
        res.put("name", "Roads " + table);
        res.put("type", type);
        res.put("authType", 1);
        res.put("source", 0);
        // Access details point at the setup table in atlas_map.
        res.put("access", "{\"address\":\"localhost:5432/atlas_map\",\"dbType\":1,\"user\":\"atlas\",\"password\":\"atlas\",\"tableName\":\"" + table + "\"}");
        res.put("metaData", "{\"srid\":4326,\"xmin\":116,\"ymin\":39,\"xmax\":117,\"ymax\":40}");
        JSONObject registered = get("/resources/base/register.do?nodeId=" + node + "&json=" + enc(res.toJSONString()));
        assertOk(registered);
        String id = made(registered.getJSONObject("data").getString("id"), "tbres_resources f_id");
        // Registration reads the table's geometry type and writes it into the stored access JSON.
        assertEquals("LINESTRING", JSON.parseObject(query("select f_access from tbres_resources where f_id = '" + id + "'")).getString("geometryType"));
        // f_geom is the metaData extent as a closed ring: (xmin ymin), (xmin ymax), (xmax ymax),
        // (xmax ymin), back to the start.
        assertEquals("POLYGON((116 39,116 40,117 40,117 39,116 39))", query("select st_astext(f_geom) from tbres_resources where f_id = '" + id + "'"));
        // The same JSON pointing at a table that does not exist is refused.
        res.put("access", res.getString("access").replace(table, "t_missing_table"));
        assertEquals("FAILURE", get("/resources/base/register.do?json=" + enc(res.toJSONString())).getString("status"));

        // The resource list replies gzip-compressed, so it is read through gunzip.
        JSONObject list = JSON.parseObject(gunzip("/resources/base/list.do?pageIndex=0&rows=10&nodeId=" + node));
        assertEquals(1, list.getJSONObject("data").getInteger("count").intValue());
        // List replies carry the access JSON with the password blanked.
        assertEquals("", JSON.parseObject(list.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("access")).getString("password"));
        assertEquals("Roads " + table, get("/resources/base/detail.do?ignoreAuth=true&id=" + id).getJSONObject("data").getString("name"));
        assertEquals(id, get("/resources/base/list/new.do?pageIndex=0&rows=10&nodeId=" + node).getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("id"));
        assertTrue(get("/node/list.do?page=0&rows=1000&menuId=" + CATALOG).getJSONArray("results").toJSONString().contains(id));

        // putoff sets f_status to 0 and removes the resource's link to the node; puton sets 1 and
        // shows the resource in the system list again.
        assertOk(get("/resources/base/putoff.do?nodeId=" + node + "&resIds=" + enc("[\"" + id + "\"]")));
        assertEquals("0", query("select f_status from tbres_resources where f_id = '" + id + "'"));
        assertNull(query("select f_id from tbres_catalog_resources_rel where f_res_id = '" + id + "'"));
        assertOk(get("/resources/base/puton.do?nodeId=" + node + "&resIds=" + enc("[\"" + id + "\"]")));
        assertEquals("1", query("select f_status from tbres_resources where f_id = '" + id + "'"));
        assertTrue(gunzip("/resources/system/list.do?pageIndex=0&rows=10&nodeId=" + node).contains(id));

        // The export runs in the background and replies with a uuid. Its state is polled every 500
        // ms, up to 60 times, until the finished state string appears.
        String uuid = get("/resources/base/resourcesExport.do").getString("data");
        String state = null;
        for (int i = 0; i < 60 && !"已完成".equals(state); i++) {
            Thread.sleep(500);
            state = get("/resources/base/rsFileSuccess.do?uuid=" + uuid).getString("data");
        }
        assertEquals("已完成", state);
        // Notes the newest push log row, the one this export wrote, for cleanup.
        made(query("select f_id from tbres_resources_push_log order by f_operation_time desc limit 1"), "tbres_resources_push_log f_id");
        // ZIP files begin with the bytes "PK"; ISO-8859-1 maps each byte to one char, so the first
        // two bytes compare directly.
        assertEquals("PK", new String(request("/resources/base/downloadRsFile.do", false), 0, 2, StandardCharsets.ISO_8859_1));
        // Removes config/rsExport.properties, where an export end time is kept, and the config
        // directory if it is empty, so later exports do not start from this run's end time.
        new File("config/rsExport.properties").delete();
        new File("config").delete();

        // unregister flags the resource f_is_del = 1 and removes its catalogue link.
        assertOk(get("/resources/base/unregister.do?ids=" + id));
        assertEquals("1", query("select f_is_del from tbres_resources where f_id = '" + id + "'"));
        assertNull(query("select f_id from tbres_catalog_resources_rel where f_res_id = '" + id + "'"));
    }

    @Test
    void classificationTreeAndMetadataSavedInEitherFormReadBack() throws Exception {
        String name = "cls" + System.nanoTime();
        JSONObject classify = classify(name);
        String id = classify.getString("id");
        // Under group 1001 the generated type code falls strictly between 1001000 and 1002000.
        assertTrue(classify.getInteger("type") > 1001000 && classify.getInteger("type") < 1002000);
        assertTrue(get("/resources/classify/tree.do").getJSONArray("data").toJSONString().contains(name));

        // Field definitions saved in JSON form; list.do reads them back by classification id.
        String meta = "[{\"name\":\"owner\",\"alias\":\"所有者\",\"type\":2,\"size\":20,\"notNull\":true}]";
        assertOk(get("/resources/classify/meta/save.do?classifyId=" + id + "&meta=" + enc(meta)));
        assertEquals("owner", get("/resources/classify/meta/list.do?classifyId=" + id).getJSONArray("data").getJSONObject(0).getString("name"));

        // eg.do gives a sample metas XML. Loading it replaces the definitions with its six
        // entries, and the sixth carries its enum values joined by ';'.
        String sample = new String(request("/resources/classify/meta/xml/eg.do", false), StandardCharsets.UTF_8);
        assertTrue(sample.startsWith("<metas>"));
        assertOk(get("/resources/classify/meta/xml.do?classifyId=" + id + "&xml=" + enc(sample)));
        JSONArray metas = get("/resources/classify/meta/list.do?classifyId=" + id).getJSONArray("data");
        assertEquals(6, metas.size());
        assertEquals("枚举1;枚举2", metas.getJSONObject(5).getString("enums"));
        // export.do gives the stored definitions back as XML.
        assertTrue(new String(request("/resources/classify/meta/export.do?id=" + id, false), StandardCharsets.UTF_8).contains("<name>enum</name>"));
        // The sample with one field name changed is refused.
        String bad = sample.replace("<name>float</name>", "<name>integer</name>");
        assertEquals("FAILURE", get("/resources/classify/meta/xml.do?classifyId=" + id + "&xml=" + enc(bad)).getString("status"));
    }

    @Test
    void catalogueEditKeepsItsSort() throws Exception {
        String id = catalog("e");
        // The sort is set directly, and an edit carrying the id has to leave it unchanged.
        execute("update tbres_catalog set f_sort = -5 where f_id = '" + id + "'");
        assertOk(get("/catalog/save.do?json=" + enc("{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"status\":0}")));
        assertEquals("-5", query("select f_sort from tbres_catalog where f_id = '" + id + "'"));
    }

    @Test
    void workbenchServicesTagsStylesAndCuttingThroughTheManager() throws Exception {
        assertTrue(get("/workbench/list.do?pageIndex=0&rows=1000").getJSONObject("data").getJSONArray("content").toJSONString().contains(dataId));
        // The same tag name twice on one resource is refused.
        assertOk(get("/workbench/addResTag?resid=" + dataId + "&name=roads"));
        assertEquals("FAILURE", get("/workbench/addResTag?resid=" + dataId + "&name=roads").getString("status"));
        String tag = get("/workbench/getTagList?resId=" + dataId).getJSONArray("data").getJSONObject(0).getString("id");
        assertOk(get("/workbench/modifyResTag?id=" + tag + "&name=ways"));
        assertEquals("ways", query("select f_name from tbres_tags where f_id = '" + tag + "'"));
        // Removing by resource id clears all of its tags.
        assertOk(get("/workbench/removeResTagsByIdsOrResId?resId=" + dataId));
        assertEquals(0, get("/workbench/getTagList?resId=" + dataId).getJSONArray("data").size());

        // setDefaultStyle writes the style id into the service row, and the style list then shows
        // it.
        assertOk(get("/workbench/setDefaultStyle?id=" + dataId + "&styleId=s" + dataId));
        assertEquals("s" + dataId, query("select f_style_id from tbmap_custom_service where f_id = '" + dataId + "'"));
        assertEquals("s" + dataId, get("/workbench/getStyleList?serviceId=" + dataId + "&pageIndex=0&rows=10").getJSONArray("data").getJSONObject(0).getString("id"));
        assertTrue(new String(request("/workbench/exportStyle?belongService=" + dataId + "&styleId=s" + dataId, false), StandardCharsets.UTF_8).contains(dataId));
        assertOk(get("/workbench/removeStyle?ids=s" + dataId));
        assertEquals(0, get("/workbench/getStyleList?serviceId=" + dataId + "&pageIndex=0&rows=10").getJSONArray("data").size());

        // Cuts levels 1 to 3. The reply's data is the task id, which the service row stores
        // together with f_cut_status = 1.
        String taskId = get("/workbench/cutService?id=" + dataId + "&config=" + enc("{\"beginLevel\":1,\"endLevel\":3}")).getString("data");
        assertEquals(taskId, query("select f_task_id from tbmap_custom_service where f_id = '" + dataId + "' and f_cut_status = 1"));
        assertTrue(get("/workbench/getServiceCutInfo?id=" + dataId).getString("data").contains(taskId));
        // A POST pause answers 2 and leaves the server's task paused; an unknown task id fails.
        assertEquals(2, post("/workbench/pauseCutService?taskId=" + taskId).getInteger("data").intValue());
        assertEquals("paused", hosts.getCutTasks().get(taskId).get("status"));
        assertEquals("FAILURE", post("/workbench/pauseCutService?taskId=unknown").getString("status"));
    }

    @Test
    void atlasVtilePublishesAServiceAndUpdatesItsCutStatus() throws Exception {
        // Noted before it is created so cleanup runs even if a later assertion fails.
        String serviceId = made("vt" + System.nanoTime(), "tbmap_custom_service f_id");
        // The data service ids are sent in braces as {id}, URL-encoded.
        assertOk(get("/atlasVtile/publishServiceByManager.do?dataServiceIds=" + enc("{" + dataId + "}") + "&serviceId=" + serviceId
                + "&serviceName=" + serviceId + "&serviceAliasName=Roads&defaultStyleId=s1"));
        // Checks three columns at once by concatenation: type 2004001, owner 1 and default style
        // s1.
        assertEquals("2004001 1 s1", query("select f_type || ' ' || f_userid || ' ' || f_style_id from tbmap_custom_service where f_id = '" + serviceId + "'"));
        assertEquals("FAILURE", get("/atlasVtile/publishServiceByManager.do?dataServiceIds=missing&serviceId=x").getString("status"));
        // The task id is set by hand so the status update can find the service by it.
        execute("update tbmap_custom_service set f_task_id = 'task" + serviceId + "' where f_id = '" + serviceId + "'");
        assertOk(post("/atlasVtile/updateServiceCutStatus.do?taskId=task" + serviceId + "&status=2"));
        assertEquals("2", query("select f_status from tbmap_custom_service where f_id = '" + serviceId + "'"));
        assertEquals("1", get("/atlasVtile/getUserId.do").getString("data"));
    }

    @Test
    void myCatalogueAndResourcesShareMovePublishAndDelete() throws Exception {
        String name = "my" + System.nanoTime();
        // A node of the user's own catalogue under SERVICE_NODE; the same name again is refused,
        // and a second node gets the name plus "b".
        assertOk(get("/custom/node/save.do?json=" + enc("{\"pid\":\"" + SERVICE_NODE + "\",\"catalogId\":\"" + SERVICE_NODE + "\",\"name\":\"" + name + "\",\"level\":1}")));
        assertEquals("FAILURE", get("/custom/node/save.do?json=" + enc("{\"pid\":\"" + SERVICE_NODE + "\",\"catalogId\":\"" + SERVICE_NODE + "\",\"name\":\"" + name + "\",\"level\":1}")).getString("status"));
        assertOk(get("/custom/node/save.do?json=" + enc("{\"pid\":\"" + SERVICE_NODE + "\",\"catalogId\":\"" + SERVICE_NODE + "\",\"name\":\"" + name + "b\",\"level\":1}")));
        String myNode = query("select f_id from tbres_custom_catalog_node where f_name = '" + name + "'");
        String otherNode = query("select f_id from tbres_custom_catalog_node where f_name = '" + name + "b'");
        // Labels in the list carry the node's service count in brackets, here 0.
        assertTrue(get("/custom/node/list.do?menuId=" + SERVICE_NODE).getJSONArray("data").toJSONString().contains(name + " (0)"));
        // Links dataId to the second node by hand. Because the service id is the key of that
        // table, the move below replaces this link.
        execute("insert into tbres_custom_service_rel (f_service_id, f_node_id, f_catalog_id) values ('" + dataId + "', '" + otherNode + "', '" + SERVICE_NODE + "')");

        assertOk(get("/custom/resources/moveRes2Node.do?serviceIds=" + dataId + "&nodeId=" + myNode + "&catalogId=" + SERVICE_NODE));
        JSONObject mine = get("/custom/resources/list.do?pageIndex=0&rows=10&nodeId=" + myNode);
        assertEquals(dataId, mine.getJSONArray("results").getJSONObject(0).getString("id"));

        String node = saveNode(CATALOG, SERVICE_NODE, "s" + System.nanoTime(), 2);
        // Sharing registers the data service as a resource. The custom service stores its id in
        // f_res_id, and the resource is linked into the shared node.
        assertOk(get("/custom/resources/resourcesShared.do?serviceId=" + dataId + "&shared=1&sharedScope=1&nodeId=" + node + "&catalogId=" + CATALOG));
        String resId = made(query("select f_res_id from tbmap_custom_service where f_id = '" + dataId + "'"), "tbres_resources f_id");
        assertEquals(node, query("select f_node_id from tbres_catalog_resources_rel where f_res_id = '" + resId + "'"));

        String serviceName = "pub" + System.nanoTime();
        // Publishes dataId as a vector service with start and end level 0; the engine then holds a
        // vector service under that name.
        assertOk(get("/custom/resources/publishService.do?id=" + dataId + "&serviceName=" + serviceName + "&start=0&end=0"));
        assertNotNull(msClient.getClient().getVectorServiceManager().get(serviceName));
        String published = made(query("select f_id from tbmap_custom_service where f_service_name = '" + serviceName + "' and f_type = 2004001"),
                "tbres_custom_service_rel f_service_id");
        assertTrue(get("/custom/resources/dataPublish2Service.do?id=" + dataId).getJSONArray("data").toJSONString().contains(published));
        // Deleting the data service is refused while dataPublish2Service still lists a service
        // published from it.
        assertEquals("FAILURE", get("/custom/resources/data/deleteDataService.do?ids=" + dataId).getString("status"));
        String theirs = made("g" + System.nanoTime(), "tbmap_custom_service f_id");
        // A service row owned by user 7.
        execute("insert into tbmap_custom_service (f_id, f_name, f_userid) values ('" + theirs + "', 'g_theirs', 7)");
        // Deleting both ids removes user 1's service from the engine and the table, and leaves
        // user 7's row in place.
        assertOk(get("/custom/resources/service/deleteMapService.do?ids=" + published + "," + theirs));
        assertNull(msClient.getClient().getVectorServiceManager().get(serviceName));
        assertNull(query("select f_id from tbmap_custom_service where f_id = '" + published + "'"));
        assertNotNull(query("select f_id from tbmap_custom_service where f_id = '" + theirs + "'"));

        // Deleting both custom nodes removes their rows.
        assertOk(get("/custom/node/delete.do?ids=" + myNode + "," + otherNode));
        assertNull(query("select f_id from tbres_custom_catalog_node where f_id in ('" + myNode + "', '" + otherNode + "')"));
    }

    @Test
    void publishWithCuttingCutsTheDataExtentAtTheLevelsIntoTheTileStore() throws Exception {
        String name = "cut" + System.nanoTime();
        assertOk(get("/custom/node/save.do?json=" + enc("{\"pid\":\"" + SERVICE_NODE + "\",\"catalogId\":\"" + SERVICE_NODE + "\",\"name\":\"" + name + "\",\"level\":1}")));
        // Publishing with levels 3 to 5 starts a cut task whose id goes into the new service row.
        assertOk(get("/custom/resources/publishService.do?id=" + dataId + "&serviceName=" + name + "&start=3&end=5"));
        made(query("select f_id from tbres_custom_catalog_node where f_name = '" + name + "'"), "tbres_custom_catalog_node f_id");
        made(query("select f_id from tbmap_custom_service where f_service_name = '" + name + "'"), "tbmap_custom_service f_id", "tbres_custom_service_rel f_service_id");
        String task = query("select f_task_id from tbmap_custom_service where f_service_name = '" + name + "'");
        String state = null;
        // Polls the task group every 500 ms, up to 60 times, until its status is 3. The expected
        // count is 12 + 44 + 140 = 196 tiles.
        for (int i = 0; i < 60 && !"3".equals(state); i++) {
            Thread.sleep(500);
            state = query("select f_status from tb_cut_task_group where f_id = '" + task + "'");
        }
        // extent (10 10, 117 40) on the geographic grid: 6x2 + 11x4 + 20x7 tiles at levels 3, 4, 5
        assertEquals("3", query("select f_status from tb_cut_task_group where f_id = '" + task + "' and f_log like '%完成, 共196个瓦片%'"));
        // the tiles are those of the published service, not of the data's own vector service
        assertEquals(196, TileStore.count(name));
    }

    @Test
    void myCatalogueNodeOrServiceOfAnotherUserIsNeitherShownRenamedNorDeleted() throws Exception {
        String theirService = made("g" + System.nanoTime(), "tbmap_custom_service f_id");
        execute("insert into tbmap_custom_service (f_id, f_name, f_userid) values ('" + theirService + "', 'g_theirs', 7)");
        // The detail of user 1's own service is given; the detail of user 7's service fails.
        assertEquals(dataId, get("/custom/node/serviceDetail.do?id=" + dataId).getJSONObject("data").getString("id"));
        assertEquals("FAILURE", get("/custom/node/serviceDetail.do?id=" + theirService).getString("status"));
        String theirs = made("g" + System.nanoTime(), "tbres_custom_catalog_node f_id");
        // A custom node owned by user 7 under SERVICE_NODE.
        execute("insert into tbres_custom_catalog_node (f_id, f_pid, f_name, f_catalog_id, f_userid, f_res_num, f_level) values ('" + theirs
                + "', '" + SERVICE_NODE + "', 'g_theirs', '" + SERVICE_NODE + "', 7, 0, 1)");
        get("/custom/node/save.do?json=" + enc("{\"id\":\"" + theirs + "\",\"pid\":\"" + SERVICE_NODE + "\",\"name\":\"g_mine\",\"level\":1}"));
        get("/custom/node/delete.do?ids=" + theirs);
        // The replies to the save and delete are not checked. The unchanged name shows the node
        // was neither renamed nor deleted, since a deleted row would make query give null.
        assertEquals("g_theirs", query("select f_name from tbres_custom_catalog_node where f_id = '" + theirs + "'"));
    }

    @Test
    void favouritesApplicationsApprovalAndAppKeys() throws Exception {
        // The id is noted under three tables; the token row below reuses it as its own id.
        String resId = made("r" + System.nanoTime(), "tbres_resources f_id", "tbres_token f_id", "tbres_usage_apply f_res_id");
        // A published, undeleted resource owned by user 7, so user 1 can favourite it and apply
        // for it.
        execute("insert into tbres_resources (f_id, f_name, f_type, f_userid, f_status, f_is_del) values ('" + resId + "', 'n" + resId + "', 1001001, 7, 1, 0)");
        assertOk(get("/custom/favorite/add.do?resIds=" + resId));
        assertEquals("1", query("select f_status from tbres_favorite where f_res_id = '" + resId + "' and f_userid = 1"));
        assertOk(get("/custom/favorite/cancel.do?resIds=" + resId));
        // Cancelling deletes the favourite row rather than flagging it.
        assertNull(query("select f_id from tbres_favorite where f_res_id = '" + resId + "'"));

        assertOk(get("/custom/apply/resApply.do?json=" + enc("{\"resId\":\"" + resId + "\",\"reason\":\"study\",\"source\":1}")));
        // The application is pending (status 0), and its publisher is 7, the resource's owner.
        String apply = query("select f_id from tbres_usage_apply where f_res_id = '" + resId + "' and f_userid = 1 and f_publisher = 7 and f_status = 0");
        assertNotNull(apply);
        // User 1's own applications filtered by the resource's unique name, so only this
        // application can match.
        String mine = "/custom/apply/applyAndAuthList.do?pageIndex=0&rows=10&apply=true&resName=n" + resId;
        assertEquals(apply, get(mine).getJSONObject("data").getJSONArray("content").getJSONObject(0).getString("id"));
        assertOk(get("/custom/apply/approveApply.do?id=" + apply + "&status=1&msg=ok"));
        // Approval stores status 1 and the message; the concatenation gives "1 ok".
        assertEquals("1 ok", query("select f_status || ' ' || f_msg from tbres_usage_apply where f_id = '" + apply + "'"));
        // A non-admin delete flags the application f_is_del = 1 and hides it from the list.
        assertOk(get("/custom/apply/deleteApply.do?id=" + apply + "&adminDelete=false"));
        assertEquals("1", query("select f_is_del from tbres_usage_apply where f_id = '" + apply + "'"));
        assertEquals(0, get(mine).getJSONObject("data").getJSONArray("content").size());

        // An app key row for user 1; the key list shows it, and without the paging parameters the
        // list fails.
        execute("insert into tbres_token (f_id, f_user_id, f_app_key, f_secret_key, f_create_time) values ('" + resId + "', 1, 'ak" + resId + "', 'sk', now())");
        assertTrue(get("/auth/keyList.do?pageIndex=0&rows=100").getJSONObject("data").getJSONArray("content").toJSONString().contains("ak" + resId));
        assertEquals("FAILURE", get("/auth/keyList.do").getString("status"));
    }

    @Test
    void regionTreeNamesChildrenAndRowsOfAServiceTable() throws Exception {
        // "on conflict do nothing" keeps the insert from failing when rows of an earlier run are
        // still there.
        execute("insert into tbmap_custom_region (f_code, f_name, f_pcode, f_level, f_whole_name, sgeom) values"
                + " ('990000', 'Province', null, 1, 'Province', st_geomfromtext('POLYGON((115 38,118 38,118 41,115 41,115 38))', 4326)),"
                + " ('990100', 'City', '990000', 2, 'Province City', st_geomfromtext('POLYGON((116 39,117 39,117 40,116 40,116 39))', 4326))"
                + " on conflict (f_code) do nothing");
        assertTrue(get("/data/query/region/tree.do?levels=2").getJSONArray("data").toJSONString().contains("990100"));
        // A level count of 0 is refused.
        assertEquals("FAILURE", get("/data/query/region/tree.do?levels=0").getString("status"));
        // name.do gives the whole name, province and city.
        assertEquals("Province City", get("/data/query/region/name.do?code=990100").getString("data"));
        assertEquals("City", get("/data/query/region/children.do?code=990000").getJSONArray("data").getJSONObject(0).getString("name"));

        // Without a region both rows of the setup table count. Region 990000 spans x 115 to 118
        // and y 38 to 41, which holds the line from 116 39 to 117 40 but not the one from 10 10 to
        // 11 11, so the total is 1.
        JSONObject all = get("/data/query/getData.do?id=" + dataId).getJSONObject("data");
        assertEquals(2, all.getInteger("total").intValue());
        JSONObject inRegion = get("/data/query/getData.do?id=" + dataId + "&regionCode=990000").getJSONObject("data");
        assertEquals(1, inRegion.getInteger("total").intValue());
        assertEquals("FAILURE", get("/data/query/getData.do?id=missing").getString("status"));
    }

    @Test
    void exportLogPagesByThePageSize() throws Exception {
        String id = "g" + System.nanoTime();
        // Three rows a, b and c, each with an earlier operation time than the one before.
        execute("insert into tbres_resources_push_log (f_id, f_file_name, f_operation, f_operation_time) values ('" + made(id + "a", "tbres_resources_push_log f_id")
                + "', 'a', '1', '2999-01-03'), ('" + made(id + "b", "tbres_resources_push_log f_id") + "', 'b', '1', '2999-01-02'), ('"
                + made(id + "c", "tbres_resources_push_log f_id") + "', 'c', '1', '2999-01-01')");
        // Newest first with 2 rows a page: page 0 holds a and b, so page 1 (offset 1 × 2 = 2)
        // starts with c.
        assertEquals(id + "c", get("/resources/base/resExportLog.do?pageIndex=1&rows=2").getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("id"));
    }

    @Test
    void exportWithNothingNewFails() throws Exception {
        File pps = new File("config/rsExport.properties");
        pps.getParentFile().mkdirs();
        // An end time far in the future leaves no resource newer than the last export, so the
        // export has nothing to write and fails.
        Files.write(pps.toPath(), "endTime = 2999-01-01 00:00:00".getBytes(StandardCharsets.UTF_8));
        try {
            assertEquals("FAILURE", get("/resources/base/resourcesExport.do").getString("status"));
        } finally {
            // The finally block removes the file, and the directory when it is empty, even if the
            // assertion fails.
            pps.delete();
            pps.getParentFile().delete();
        }
    }

    @Test
    void fileResourceRegistersWithoutMetadata() throws Exception {
        // A type under group 1002; its resources register with no metaData or access at all.
        JSONObject classify = get("/resources/classify/save.do?parentType=1002&name=nm" + System.nanoTime()).getJSONObject("data");
        made(classify.getString("id"), "tbres_resources_classify f_id");
        JSONObject registered = get("/resources/base/register.do?json=" + enc("{\"name\":\"g_nometa\",\"type\":" + classify.getInteger("type") + ",\"authType\":1,\"source\":0}"));
        assertOk(registered);
        made(registered.getJSONObject("data").getString("id"), "tbres_resources f_id");
    }

    @Test
    void catalogueSavesIntoATableWithoutSortsThenAfterTheLastAndRefusesASecondVisible() throws Exception {
        // no sort value in the table (as an empty one), restored right after the first save
        String name = "first" + System.nanoTime();
        String aside = "t_sorts_" + System.nanoTime();
        // Copies every sort aside and clears them all, so the first save meets a table without
        // sort values.
        execute("create table " + aside + " as select f_id, f_sort from tbres_catalog; update tbres_catalog set f_sort = null");
        try {
            assertOk(get("/catalog/save.do?json=" + enc("{\"name\":\"" + name + "\",\"status\":0}")));
        } finally {
            // Puts the old sorts back by id and drops the copy, even if the save failed.
            execute("update tbres_catalog c set f_sort = a.f_sort from " + aside + " a where c.f_id = a.f_id; drop table " + aside);
        }
        // With no sort in the table the new catalogue gets 1.
        assertEquals("1", query("select f_sort from tbres_catalog where f_name = '" + name + "'"));
        assertOk(get("/catalog/save.do?json=" + enc("{\"name\":\"" + name + "b\",\"status\":0}")));
        // The next save goes after the last: only that row has a sort at least as large as its
        // own.
        assertEquals("1", query("select count(*) from tbres_catalog where f_sort >= (select f_sort from tbres_catalog where f_name = '" + name + "b')"));
        // A save with status 1 is refused, and the message says a visible catalogue already
        // exists.
        assertEquals("已存在可见项", get("/catalog/save.do?json=" + enc("{\"name\":\"" + name + "c\",\"status\":1}")).getString("message"));
        execute("delete from tbres_catalog where f_name in ('" + name + "', '" + name + "b')");
    }

    @Test
    void nodeCountsFollowRegisterPutonMovePutoffAndUnregister() throws Exception {
        String catalog = catalog("k");
        String top = saveNode(catalog, catalog, "a", 1);
        String child = saveNode(catalog, top, "b", 2);
        String other = saveNode(catalog, catalog, "c", 1);
        JSONObject classify = get("/resources/classify/save.do?parentType=1002&name=" + catalog).getJSONObject("data");
        made(classify.getString("id"), "tbres_resources_classify f_id");
        int type = classify.getInteger("type");
        // Two file resources registered into child, the node below top.
        String r1 = register(child, type);
        String r2 = register(child, type);
        assertOk(get("/resources/base/detail.do?ignoreAuth=true&id=" + r1));
        // Counts are ordered by node name: a (top), b (child), c (other).
        String counts = "select string_agg(f_res_num::text, ' ' order by f_name) from tbres_catalog_node where f_catalog_id = '" + catalog + "'";
        // Top counts the resources of its child too, so both show 2.
        assertEquals("2 2 0", query(counts));
        // Putting on a resource already there changes no count.
        assertOk(get("/resources/base/puton.do?nodeId=" + child + "&resIds=" + enc("[\"" + r1 + "\"]")));
        assertEquals("2 2 0", query(counts));
        // Moving r2 from child to other gives 1 1 1.
        assertOk(get("/node/resources/move.do?nodeId=" + child + "&resId=" + r2 + "&newNodeId=" + other));
        assertEquals("1 1 1", query(counts));
        // Taking both off child removes r1, the only one still there, giving 0 0 1.
        assertOk(get("/resources/base/putoff.do?nodeId=" + child + "&resIds=" + enc("[\"" + r1 + "\",\"" + r2 + "\"]")));
        assertEquals("0 0 1", query(counts));
        // Unregistering r2 takes it out of other, giving 0 0 0.
        assertOk(get("/resources/base/unregister.do?ids=" + r2));
        assertEquals("0 0 0", query(counts));
    }

    @Test
    void allTreeAndMoveListShowTheNodesCounts() throws Exception {
        String catalog = catalog("m");
        String top = saveNode(catalog, catalog, "top" + catalog, 1);
        // The count is set directly; both lists label the node with its name, two spaces and the
        // count in brackets.
        execute("update tbres_catalog_node set f_res_num = 3 where f_id = '" + top + "'");
        assertTrue(get("/node/tree/all.do").getJSONArray("data").toJSONString().contains("top" + catalog + "  (3)"));
        assertTrue(get("/node/move/list.do?nodeId=" + top).getJSONArray("data").toJSONString().contains("top" + catalog + "  (3)"));
    }

    @Test
    void classificationOneEntryMetaFilePagedListByParentAndMoveToAnotherParent() throws Exception {
        String name = "mv" + System.nanoTime();
        String id = classify(name).getString("id");
        String stay = classify(name + "s").getString("id");
        // A metas document with one meta entry still loads as a list of one definition.
        String xml = "<metas><meta><name>owner</name><alias>所有者</alias><size>20</size><type>2</type><notNull>true</notNull></meta></metas>";
        assertOk(get("/resources/classify/meta/xml.do?classifyId=" + id + "&xml=" + enc(xml)));
        assertEquals("owner", get("/resources/classify/meta/list.do?classifyId=" + id).getJSONArray("data").getJSONObject(0).getString("name"));

        // Saving with the id and parentType 1002 moves the type, and its code moves into the
        // 1002000 to 1003000 range.
        int type = get("/resources/classify/save.do?id=" + id + "&parentType=1002&name=" + name).getJSONObject("data").getInteger("type");
        assertTrue(type > 1002000 && type < 1003000);
        JSONArray groups = get("/resources/classify/tree.do").getJSONArray("data").getJSONObject(0).getJSONArray("children");
        for (int i = 0; i < groups.size(); i++) {
            // Only the group of type 1002 holds the moved name.
            assertEquals(groups.getJSONObject(i).getInteger("type") == 1002, groups.getJSONObject(i).toJSONString().contains(name + "\""));
        }
        String paged = get("/resources/classify/list.do?page=0&rows=1000&pType=1002").getJSONArray("results").toJSONString();
        // The paged list of group 1002 holds the moved type, not the one that stayed in 1001, and
        // nothing with parentType 1001.
        assertTrue(paged.contains(id) && !paged.contains(stay) && !paged.contains("\"parentType\":1001"));
    }

    @Test
    void systemListShowsFullTimes() throws Exception {
        String id = catalog("t");
        String node = saveNode(id, id, id, 1);
        // One resource linked to one node, with create and update times given to the second.
        execute("insert into tbres_resources (f_id, f_name, f_type, f_userid, f_status, f_is_del, f_auth_type, f_create_time, f_update_time) values ('"
                + id + "', '" + id + "', 1002001, 1, 1, 0, 1, '2021-03-04 05:06:07', '2021-03-04 15:16:17');"
                + "insert into tbres_catalog_resources_rel (f_id, f_node_id, f_res_id) values ('" + id + "', '" + node + "', '" + id + "')");
        // The paged list, the unpaged list and the list by name each have to show both times in
        // full, seconds included.
        for (String list : new String[]{gunzip("/resources/system/list.do?pageIndex=0&rows=10&nodeId=" + node), gunzip("/resources/system/list.do?nodeId=" + node),
                gunzip("/resources/system/list.do?pageIndex=0&rows=10&name=" + id)}) {
            assertTrue(list.contains("2021-03-04 05:06:07") && list.contains("2021-03-04 15:16:17"), list);
        }
        execute("delete from tbres_resources where f_id = '" + id + "'; delete from tbres_catalog_resources_rel where f_id = '" + id + "'");
    }

    @Test
    void publishByManagerKeepsTheThumbAndCoversEveryDataService() throws Exception {
        // Two data services of user 1 with extents 116 39 117 40 and 10 10 11 11.
        String a = registerTable("a", "LineString, 4326", "st_geomfromtext('LINESTRING(116 39,117 40)', 4326)");
        String b = registerTable("b", "LineString, 4326", "st_geomfromtext('LINESTRING(10 10,11 11)', 4326)");
        execute("update tbmap_custom_service set f_thumb = 'thumb-a' where f_id = '" + a + "'");
        String serviceId = "vt" + System.nanoTime();
        assertEquals("OK", get("/atlasVtile/publishServiceByManager.do?dataServiceIds=" + a + "," + b + "&serviceId=" + serviceId
                + "&serviceName=" + serviceId + "&serviceAliasName=" + PREFIX + "both&defaultStyleId=s1").getString("status"));
        // The published service keeps the thumb of a, and its extent covers both services: the
        // smaller minimums 10 10 and the larger maximums 117 40.
        assertEquals("thumb-a 10 10 117 40", query("select f_thumb || ' ' || f_xmin || ' ' || f_ymin || ' ' || f_xmax || ' ' || f_ymax"
                + " from tbmap_custom_service where f_id = '" + serviceId + "'"));
    }

    @Test
    void regionTreeHangsEachCityUnderItsOwnProvince() throws Exception {
        // Two provinces, each with one city whose pcode names it.
        execute("insert into tbmap_custom_region (f_code, f_name, f_pcode, f_level, f_whole_name) values"
                + " ('980000', 'P1', null, 1, 'P1'), ('980100', 'C1', '980000', 2, 'P1 C1'),"
                + " ('981000', 'P2', null, 1, 'P2'), ('981100', 'C2', '981000', 2, 'P2 C2') on conflict (f_code) do nothing");
        JSONArray tree = get("/data/query/region/tree.do?levels=2").getJSONArray("data");
        for (int i = 0; i < tree.size(); i++) {
            JSONObject province = tree.getJSONObject(i);
            for (Object city : province.getJSONArray("children")) {
                // Every city listed under a province has to carry that province's code as pcode.
                assertEquals(province.getString("code"), ((JSONObject) city).getString("pcode"));
            }
        }
        assertTrue(tree.toJSONString().contains("981100"));
    }

    @Test
    void regionFilterReprojectsTheRegionToTheDataSrid() throws Exception {
        // Region 982000 spans x 116 to 118 and y 39 to 41 in srid 4326.
        execute("insert into tbmap_custom_region (f_code, f_name, f_pcode, f_level, f_whole_name, sgeom) values ('982000', 'P3', null, 1,"
                + " 'P3', st_geomfromtext('POLYGON((116 39,118 39,118 41,116 41,116 39))', 4326)) on conflict (f_code) do nothing");
        // The string opens inside the first row's brackets and closes inside the last, because
        // registerTable wraps it in values ( ). Of the four points, 116.5 39.5 and 117.5 40.5 fall
        // inside, 118.3 is past x 118 and 41.5 is past y 41, so 2 are inside.
        String id = registerTable("gk", "Point, 4527", "st_transform(st_geomfromtext('POINT(116.5 39.5)', 4326), 4527)),"
                + " (st_transform(st_geomfromtext('POINT(117.5 40.5)', 4326), 4527)), (st_transform(st_geomfromtext('POINT(118.3 40)', 4326), 4527)),"
                + " (st_transform(st_geomfromtext('POINT(117 41.5)', 4326), 4527)");
        // The expected count comes from PostgreSQL, with the region moved into the table's srid
        // 4527.
        String inside = query("select count(*) from " + PREFIX + "gk, tbmap_custom_region r where r.f_code = '982000'"
                + " and st_intersects(geom, st_transform(r.sgeom, 4527))");
        assertEquals("2", inside);
        assertEquals(inside, get("/data/query/getData.do?id=" + id + "&regionCode=982000").getJSONObject("data").getString("total"));
    }

    @Test
    void multiPolygonTableRegistersWithPolygonLabels() throws Exception {
        String id = registerTable("mp", "MultiPolygon, 4326", "st_geomfromtext('MULTIPOLYGON(((116 39,117 39,117 40,116 39)))', 4326)");
        // The config the tile manager received for a multipolygon table turns on polygon labels.
        assertEquals(Boolean.TRUE, JSON.parseObject(hosts.getVtileDataServices().get(id).get("config")).getBoolean("hasPolygonLabel"));
    }

    @Test
    void catalogueTopNodeOfAnotherNameWithChildrenLoads() throws Exception {
        String id = "g" + System.nanoTime();
        // A top node of CATALOG with another name, and a custom node of user 1 that has it as
        // parent.
        execute("insert into tbres_catalog_node (f_id, f_pid, f_name, f_level, f_status, f_sort, f_is_del, f_catalog_id, f_res_num) values ('" + id + "', '"
                + CATALOG + "', 'g_other', 1, 1, 9, 0, '" + CATALOG + "', 0); insert into tbres_custom_catalog_node (f_id, f_pid, f_name, f_userid) values ('"
                + id + "', '" + id + "', 'g_child', 1)");
        try {
            // Building CatalogConfig from the database has to succeed with these rows present; the
            // finally block removes them either way.
            new CatalogConfig(projectConfig, catalogNodeDao, customCatalogNodeDao);
        } finally {
            execute("delete from tbres_catalog_node where f_id = '" + id + "'; delete from tbres_custom_catalog_node where f_id = '" + id + "'");
        }
    }

    // ---------------------------------------------------------------------------------------------------------

    /**
     * Makes table PREFIX + name with one geom column ("Type, srid") and the given rows, and registers it for user 1 as
     * the data-source route's filter does (the route itself is not called: Zuul keeps the filters of the first test
     * context of the JVM that is still open, which routes to that context's stopped stand-in).
     */
    String registerTable(String name, String geometry, String values) throws Exception {
        // The local table shadows the static setup table.
        String table = PREFIX + name;
        execute("create table " + table + " (gid serial primary key, geom geometry(" + geometry + "));"
                + "insert into " + table + " (geom) values (" + values + ")");
        DataSetBean dataSet = new DataSetBean();
        dataSet.setId(table);
        dataSet.setName(table);
        dataSet.setAliasName(table);
        // Takes the srid from after the comma of the geometry text: "LineString, 4326" gives 4326.
        dataSet.setSrid(Integer.parseInt(geometry.substring(geometry.indexOf(',') + 1).trim()));
        dataSet.setShapeField("geom");
        dataSet.setDsKey("ATLAS_MAP_DS");
        // The returned id is the new custom service row's key, found below by its table name.
        String id = dataServiceService.register(DataSet2DataService.convert2CustomServiceList(Collections.singletonList(dataSet), 1L).get(0)).getId();
        assertNotNull(query("select f_id from tbmap_custom_service where f_id = '" + id + "' and f_table_name = '" + table + "'"));
        return id;
    }

    static JSONObject classify(String name) throws IOException {
        // Saves a type under group 1001 and notes it for cleanup; the reply's data holds its id
        // and generated type code.
        JSONObject saved = get("/resources/classify/save.do?parentType=1001&name=" + enc(name));
        assertOk(saved);
        made(saved.getJSONObject("data").getString("id"), "tbres_resources_classify f_id");
        return saved.getJSONObject("data");
    }

    /** Registers a file resource (of a file-data type: not checked against a table) into the node; gives its id. */
    static String register(String node, int type) throws IOException {
        // metaData is an empty JSON object.
        String json = "{\"name\":\"f" + System.nanoTime() + "\",\"type\":" + type + ",\"authType\":1,\"source\":0,\"metaData\":\"{}\"}";
        JSONObject registered = get("/resources/base/register.do?nodeId=" + node + "&json=" + enc(json));
        assertOk(registered);
        return made(registered.getJSONObject("data").getString("id"), "tbres_resources f_id");
    }

    static String saveNode(String catalog, String pid, String name, int level) throws IOException, SQLException {
        // Status 1 saves the node visible.
        assertOk(get("/node/save.do?json=" + enc("{\"catalogId\":\"" + catalog + "\",\"pid\":\"" + pid + "\",\"name\":\"" + name
                + "\",\"level\":" + level + ",\"status\":1}")));
        // The id is found by parent, name and f_is_del = 0, so a deleted node of the same name is
        // not picked. The node and its resource links are noted for cleanup.
        return made(query("select f_id from tbres_catalog_node where f_pid = '" + pid + "' and f_name = '" + name + "' and f_is_del = 0"),
                "tbres_catalog_node f_id", "tbres_catalog_resources_rel f_node_id");
    }

    /** A catalogue of the test's own: id and name the letter and a number. */
    static String catalog(String letter) throws SQLException {
        String id = made(letter + System.nanoTime(), "tbres_catalog f_id");
        // Status 0 and sort 9; the id is also the name, so tests can find the catalogue by either.
        execute("insert into tbres_catalog (f_id, f_name, f_status, f_sort) values ('" + id + "', '" + id + "', 0, 9)");
        return id;
    }

    /** Notes a value of rows the tests make, for each "table column" given; gives the value. */
    static String made(String value, String... tableColumns) {
        for (String tableColumn : tableColumns) {
            MADE.computeIfAbsent(tableColumn, key -> new LinkedHashSet<>()).add(value);
        }
        return value;
    }

    static void assertOk(JSONObject response) {
        // The failure message is the whole reply, which shows the server's error text.
        assertEquals("OK", response.getString("status"), response.toJSONString());
    }

    static String enc(String value) throws IOException {
        // Form encoding in UTF-8: spaces become '+' and characters such as '{' or '"' become %XX
        // escapes.
        return URLEncoder.encode(value, "UTF-8");
    }

    static JSONObject get(String path) throws IOException {
        return JSON.parseObject(new String(request(path, false), StandardCharsets.UTF_8));
    }

    static JSONObject post(String path) throws IOException {
        return JSON.parseObject(new String(request(path, true), StandardCharsets.UTF_8));
    }

    static String gunzip(String path) throws IOException {
        // The reply bytes are gzip-compressed and decompressed in memory.
        try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(request(path, false)))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** A request as the signed-in browser (the default cookie store keeps the session; redirects are followed). */
    static byte[] request(String path, boolean post) throws IOException {
        // Relies on the cookie manager set in signInAndRegisterData for the session; redirects are
        // followed, as HttpURLConnection does by default.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/atlas-map" + path).openConnection();
        if (post) {
            connection.setRequestMethod("POST");
        }
        int code = connection.getResponseCode();
        // Error statuses are read from the error stream; when it is null the result is an empty
        // array.
        try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            return in == null ? new byte[0] : readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String query(String sql) throws SQLException {
        // Opens a new connection on each call and gives the first column of the first row as text,
        // or null when there is no row.
        try (Connection connection = DriverManager.getConnection(DB + "atlas_map", "atlas", "atlas");
             Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static void execute(String sql) throws SQLException {
        // Runs one or more statements separated by ';' on a new connection.
        try (Connection connection = DriverManager.getConnection(DB + "atlas_map", "atlas", "atlas");
             Statement st = connection.createStatement()) {
            st.execute(sql);
        }
    }
}
