/*
 * Drives the onemap4 HTTP endpoints end to end on a server started on a random port, posting
 * forms, JSON or multipart bodies through TestRestTemplate and checking the {"status", "data"}
 * envelope that comes back. Before the context starts, hostsOnThisMachine makes sure atlas_map
 * exists, adds a PostGIS parcels table, starts the MapHosts and Onemap4Engines servers and
 * registers the properties that point the application at them. stopHosts shuts them down and drops
 * the table once all tests are done. The static fields carry that setup into every test. Where a
 * test expects rows to be gone, it counts them straight in the database through query rather than
 * through the API.
 */
package com.garralin.onemap4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.AtlasMapApplication;
import com.garralin.atlas.stubs.maphosts.MapHosts;
import com.garralin.atlas.stubs.onemap4engines.Onemap4Engines;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The onemap4 jobs (037) on the running map program (sign-in mode none), against the real PostgreSQL database
 * atlas_map (tables made by the Flyway migration) and the analysis-engine stand-in of stubs/onemap4-engines.
 */
@SpringBootTest(classes = AtlasMapApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class Onemap4JobsTest {

    /**
     * Base JDBC URL that a database name is appended to: "atlas" only for the check that creates
     * atlas_map, and "atlas_map" for every other statement, including those in query and execute.
     */
    static final String DB = "jdbc:postgresql://localhost:5432/";
    /**
     * Analysis range, the square from (1,1) to (3,3): it overlaps parcel 'a' (0..2 on both axes)
     * in the unit square (1,1)-(2,2) and misses parcel 'b', which is why the analyses that use it
     * expect count 1 and area 1.0.
     */
    static final String RANGE = "POLYGON((1 1,3 1,3 3,1 3,1 1))";
    /**
     * Static because the property hook that fills them runs before any test instance exists;
     * stopHosts and the tests read them afterwards.
     */
    static MapHosts hosts;
    static Onemap4Engines engines;
    static String layer;

    @Autowired
    TestRestTemplate rest;

    /**
     * Runs before the application context is built, so the database and both host servers have to
     * exist here, and their ports must be known, before the properties naming them are registered.
     */
    @DynamicPropertySource
    static void hostsOnThisMachine(DynamicPropertyRegistry registry) throws Exception {
        // The existence check and CREATE DATABASE go through the "atlas" database, because
        // atlas_map cannot be connected to before it exists.
        try (Connection connection = DriverManager.getConnection(DB + "atlas", "atlas", "atlas");
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select 1 from pg_database where datname = 'atlas_map'")) {
            // The database is created only when pg_database has no row for it, so later runs reuse
            // it instead of failing on a duplicate.
            if (!rs.next()) {
                st.execute("create database atlas_map");
            }
        }
        // PostGIS supplies the geometry type and st_geomfromtext that the parcels table needs; "if
        // not exists" keeps reruns from failing.
        execute("create extension if not exists postgis");
        // The nanoTime suffix gives each run its own table name, so a table left over from an
        // earlier run cannot clash with this one.
        layer = "om4_parcels_" + System.nanoTime();
        // Two parcels in SRID 4326: 'a' is the square 0..2 (area 4) and 'b' the square 10..12, far
        // from every range the tests send. All expected counts and areas follow from these shapes.
        // Both statements run in one execute call.
        execute("create table " + layer + " (gid serial primary key, name varchar(20), geom geometry(Polygon, 4326));"
                + "insert into " + layer + " (name, geom) values ('a', st_geomfromtext('POLYGON((0 0,2 0,2 2,0 2,0 0))', 4326)),"
                + " ('b', st_geomfromtext('POLYGON((10 10,12 10,12 12,10 12,10 10))', 4326))");
        Map<String, String> datastores = new HashMap<>();
        datastores.put("ATLAS_MAP_DS", DB + "atlas_map");
        hosts = new MapHosts(0, datastores, "atlas", "atlas", "atlas-map", "atlas-map-secret", MapHosts.defaultUser());
        engines = new Onemap4Engines(0, DB + "atlas_map", "atlas", "atlas");
        // The URLs use the port each server reports through getPort, not a fixed one.
        String stand = "http://localhost:" + hosts.getPort();
        String engine = "http://localhost:" + engines.getPort();
        registry.add("project.login-model", () -> "none");
        // The CAS, vector-tile and datasource-server properties all point at paths on the one
        // MapHosts server, while the three onemap4 properties point at paths on the engines
        // server.
        registry.add("cas.server-url-prefix", () -> stand + "/cas");
        registry.add("atlas-vtile.url", () -> stand + "/atlas-vtile");
        registry.add("service.atlas-datasource-server", () -> stand + "/atlas-datasource-server");
        registry.add("zuul.routes.atlas-datasource-server.url", () -> stand + "/atlas-datasource-server");
        registry.add("onemap4.geoserver3-url", () -> engine + "/geoserver3");
        registry.add("onemap4.model-source.atlas-url", () -> engine + "/atlas");
        registry.add("onemap4.model-source.engine-url", () -> engine + "/engine");
    }

    /**
     * Runs once after every test has finished: the servers are stopped first and the parcels table
     * is dropped last, while the atlas_map database is kept.
     */
    @AfterAll
    static void stopHosts() throws SQLException {
        hosts.stop();
        engines.stop();
        execute("drop table if exists " + layer);
    }

    @Test
    void colourSchemesKeepTheirItemsInOrderAndDeleteThemWithTheScheme() throws Exception {
        assertOk(form("/colorManage/schemeSaveOrUpdate", "name", "温度"));
        JSONArray schemes = data("/colorManage/schemeList");
        // Rows pile up across runs in the shared database, so the scheme just saved is taken to be
        // the last entry of the list; several tests below find their new rows the same way.
        String schemeId = schemes.getJSONObject(schemes.size() - 1).getString("id");
        for (String color : Arrays.asList("#ff0000", "#00ff00", "#0000ff")) {
            // The items are saved one at a time, and the list must keep that save order.
            assertOk(form("/colorManage/itemSaveOrUpdate", "schemeId", schemeId, "color", color));
        }
        JSONArray items = data("/colorManage/itemList?schemeId=" + schemeId);
        assertEquals("#ff0000,#00ff00,#0000ff", join(items, "color"));
        // One call with the first and third ids joined by a comma removes both, leaving only the
        // middle colour.
        assertOk(form("/colorManage/itemDelete", "ids", items.getJSONObject(0).getString("id") + "," + items.getJSONObject(2).getString("id")));
        assertEquals("#00ff00", join(data("/colorManage/itemList?schemeId=" + schemeId), "color"));
        assertOk(get("/colorManage/schemeDelete?id=" + schemeId));
        // Deleting the scheme must take its items with it, so the leftover count is read straight
        // from the item table.
        assertEquals("0", query("select count(*) from tb_onemap4_color_item where scheme_id = '" + schemeId + "'"));
    }

    @Test
    void glfxSchemesOrderAndTheirItemsRunOnTheAnalysisServer() throws Exception {
        // The nanoTime prefix makes the name search below return only this run's three schemes.
        String prefix = "glfx" + System.nanoTime();
        Long[] ids = new Long[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = JSON.parseObject(form("/glfx/save", "name", prefix + i)).getJSONObject("data").getLong("id");
        }
        // Moving the third scheme first turns the order 0,1,2 into 2,0,1.
        assertOk(get("/glfx/updateToFirst?id=" + ids[2]));
        assertEquals(prefix + "2," + prefix + "0," + prefix + "1", join(data("/glfx/search?name=" + prefix), "name"));
        // The scheme that is now first cannot move up any further, and the call reports FAILURE
        // instead of OK.
        assertEquals("FAILURE", JSON.parseObject(get("/glfx/updateToPre?id=" + ids[2])).getString("status"));
        JSONArray all = data("/glfx/selectAll");
        // moveSort to the order value of the last scheme overall puts scheme 2 behind the other
        // two again, which restores 0,1,2.
        int orderOfLast = all.getJSONObject(all.size() - 1).getInteger("order");
        assertOk(get("/glfx/moveSort?id=" + ids[2] + "&targetOrder=" + orderOfLast));
        assertEquals(prefix + "0," + prefix + "1," + prefix + "2", join(data("/glfx/search?name=" + prefix), "name"));

        // The table entry binds the parcels layer to scheme 0; the display config, metadata and
        // intersect calls below all go through it.
        Long tableId = JSON.parseObject(form("/glfxTable/add", "glfxId", String.valueOf(ids[0]), "name", "地块", "layerName", layer))
                .getJSONObject("data").getLong("id");
        assertOk(json("/glfxTable/displayConfig", "{\"id\":" + tableId + ",\"graph\":\"bar\",\"fields\":\"name\"}"));
        assertEquals("bar", JSON.parseObject(get("/glfxTable/queryDisplayConfig?id=" + tableId)).getJSONObject("data").getString("graph"));
        // The layer metadata lists the attribute columns, and the entry at index 1 must be the
        // parcels' "name" column.
        assertEquals("name", JSON.parseObject(get("/glfxTable/metadata?id=" + tableId)).getJSONObject("data").getJSONArray("fields")
                .getJSONObject(1).getString("name"));
        // intersect returns one result per table of the scheme. The single table gives count 1 and
        // area 1.0 for RANGE against parcel 'a', and each feature carries its attribute values.
        JSONObject result = JSON.parseObject(json("/glfx/intersect", "{\"glfxId\":" + ids[0] + ",\"wkt\":\"" + RANGE + "\"}"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals(1, result.getIntValue("count"));
        assertEquals(1.0, result.getDoubleValue("area"), 1e-9);
        assertEquals("a", result.getJSONArray("features").getJSONObject(0).getString("name"));
        // The task id from the intersect result must return the same count through getCoverInfo,
        // so the run's figures stay reachable on the analysis server under that id.
        JSONObject cover = JSON.parseObject(get("/analysis/getCoverInfo?uniqueTaskId=" + result.getString("uniqueTaskId")));
        assertEquals(1, cover.getJSONObject("data").getIntValue("count"));
        // An analysis name the server does not know ends in HTTP 500 rather than a FAILURE
        // envelope.
        assertEquals(500, rest.exchange("/glfx/nosuch", HttpMethod.POST, jsonEntity("{\"glfxId\":" + ids[0] + ",\"wkt\":\"" + RANGE + "\"}"),
                String.class).getStatusCodeValue());
        // Deleting the three schemes together must also delete the table entry bound to scheme 0,
        // and a second delete of scheme 0 then reports FAILURE.
        assertOk(get("/glfx/deleteMulti?ids=" + ids[0] + "," + ids[1] + "," + ids[2]));
        assertEquals("0", query("select count(*) from tb_glfx_table where id = " + tableId));
        assertEquals("FAILURE", JSON.parseObject(get("/glfx/delete?id=" + ids[0])).getString("status"));
    }

    @Test
    void lshsRunsEachYearsLayer() throws Exception {
        Long id = JSON.parseObject(form("/lshs/save", "name", "回溯")).getJSONObject("data").getLong("id");
        // Both years use the same parcels layer, so the two results differ only in their name and
        // year.
        String tables = "[{\"lshsId\":" + id + ",\"name\":\"2020\",\"year\":\"2020\",\"layerName\":\"" + layer + "\"},"
                + "{\"lshsId\":" + id + ",\"name\":\"2021\",\"year\":\"2021\",\"layerName\":\"" + layer + "\"}]";
        assertOk(json("/lshsTable/addList", tables));
        JSONArray items = data("/lshsTable/selectByLSHS?lshsId=" + id);
        // addList numbers the tables 1 and 2 in the order of the posted list.
        assertEquals("1,2", join(items, "order"));
        // This range, the square from (-1,-1) to (3,3), holds parcel 'a' entirely, so each year's
        // area is the whole 2×2 parcel, 4.0; the results come back in year order.
        JSONArray results = JSON.parseObject(json("/lshs/contain", "{\"lshsId\":" + id + ",\"wkt\":\"POLYGON((-1 -1,3 -1,3 3,-1 3,-1 -1))\"}"))
                .getJSONArray("data");
        assertEquals("2020,2021", join(results, "year"));
        assertEquals(4.0, results.getJSONObject(1).getDoubleValue("area"), 1e-9);
        assertOk(get("/lshs/delete?id=" + id));
    }

    @Test
    void dataRegistrationsAreFilteredPagedAndDeletedInBatch() throws Exception {
        // A unique group keeps the filter counts below to this run's three registrations.
        String group = "g" + System.nanoTime();
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = JSON.parseObject(json("/sjdg/save", "{\"dataName\":\"道路" + i + "\",\"datagroup\":\"" + group
                    + "\",\"registrant\":\"" + (i == 2 ? "张三" : "李四") + "\"}")).getJSONObject("data").getString("id");
        }
        // Two of the three registrations share a registrant. With page size 1 the total still
        // counts both, and the single row on page 1 is the one saved second.
        JSONObject page = JSON.parseObject(get("/sjdg/listByFilter?pageNum=1&pageSize=1&datagroup=" + group + "&dataNameOrRegistrant=李四"))
                .getJSONObject("data");
        assertEquals(2, page.getIntValue("totalElements"));
        assertEquals("道路1", page.getJSONArray("content").getJSONObject(0).getString("dataName"));
        assertTrue(data("/sjdg/queryGroups").contains(group));
        // The delete responses are not checked; the list read afterwards shows that the batch
        // removed the first two and kept the third.
        rest.exchange("/sjdg/deleteBatch?id=" + ids[0] + "," + ids[1], HttpMethod.DELETE, null, String.class);
        assertEquals("道路2", join(JSON.parseObject(get("/sjdg/listByFilter?datagroup=" + group)).getJSONObject("data")
                .getJSONArray("content"), "dataName"));
        // Removes the last registration of this run's group.
        rest.exchange("/sjdg/deleteBatch?id=" + ids[2], HttpMethod.DELETE, null, String.class);
    }

    @Test
    void themeGroupsThemesAndScenesNestOrderCopyAndDeleteTogether() throws Exception {
        Long group = JSON.parseObject(json("/theme/themeGroup/save", "{\"name\":\"国土\"}")).getJSONObject("data").getLong("id");
        Long theme1 = JSON.parseObject(json("/theme/theme/save", "{\"name\":\"耕地\",\"groupId\":" + group + "}")).getJSONObject("data").getLong("id");
        Long theme2 = JSON.parseObject(json("/theme/theme/save", "{\"name\":\"林地\",\"groupId\":" + group + "}")).getJSONObject("data").getLong("id");
        // Moving the first theme last reverses the save order within the group.
        assertOk(get("/theme/theme/updateToLast?id=" + theme1));
        assertEquals("林地,耕地", join(JSON.parseObject(get("/theme/theme/listByGroup/" + group)).getJSONArray("data"), "name"));
        // key filters by name, and here it matches only the first theme within the group.
        assertEquals("耕地", join(data("/theme/theme/listByGroup/" + group + "?key=耕"), "name"));
        // With the same key, the group list nests only the matching themes; this run's group is
        // the last entry.
        JSONArray groups = data("/theme/themeGroup/list?key=耕");
        assertEquals("耕地", join(groups.getJSONObject(groups.size() - 1).getJSONArray("themes"), "name"));

        Long scene = JSON.parseObject(json("/theme/scene/save", "{\"name\":\"全域\",\"themeId\":" + theme1 + ",\"content\":\"{}\"}"))
                .getJSONObject("data").getLong("id");
        // The second scene becomes a child of the first through parentId.
        json("/theme/scene/save", "{\"name\":\"局部\",\"themeId\":" + theme1 + ",\"parentId\":" + scene + "}");
        MultiValueMap<String, Object> copy = new LinkedMultiValueMap<>();
        copy.add("originId", scene);
        copy.add("tarId", theme2);
        // Copying the parent scene to theme2 must bring its child along, giving a two-level tree
        // under theme2.
        assertOk(rest.postForObject("/theme/scene/copy", copy, String.class));
        JSONArray tree = data("/theme/scene/listByTheme/" + theme2);
        assertEquals("全域", tree.getJSONObject(0).getString("name"));
        assertEquals("局部", tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("name"));
        // A scene with an empty name is rejected with HTTP 400.
        assertEquals(400, rest.exchange("/theme/scene/save", HttpMethod.POST, jsonEntity("{\"name\":\"\",\"themeId\":" + theme1 + "}"),
                String.class).getStatusCodeValue());

        MultiValueMap<String, Object> pic = new LinkedMultiValueMap<>();
        pic.add("file", file("p.png", new byte[] {1, 2, 3}));
        // The picture comes back as a data URI; the bytes 1, 2, 3 encode in Base64 as "AQID".
        assertTrue(JSON.parseObject(rest.postForObject("/theme/theme/uploadPic", pic, String.class)).getString("data").endsWith("base64,AQID"));

        // Removing the group must remove its themes and their scenes. This is checked by counting
        // the scenes of both themes in the table and by theme info returning null data.
        assertOk(json("/theme/themeGroup/removes", "[" + group + "]"));
        assertEquals("0", query("select count(*) from tb_scene where theme_id in (" + theme1 + "," + theme2 + ")"));
        assertNull(JSON.parseObject(get("/theme/theme/info/" + theme1)).get("data"));
    }

    @Test
    void indicatorViewsListProjectsAndDownloadTheirContentAsExcel() throws Exception {
        String table = "om4_index_" + System.nanoTime();
        // Three rows: two for project XA (mj 1.5 and 2) and one for XB. Column bz is not among the
        // configured fields.
        execute("create table " + table + " (xmmc varchar(20), mj numeric, bz varchar(20));"
                + "insert into " + table + " values ('XA', 1.5, 'x'), ('XA', 2, 'y'), ('XB', 3, 'z')");
        assertOk(form("/zbgl/contentview/config/save", "indexId", table, "viewType", "table", "tableName", table,
                "xmField", "xmmc", "fields", "xmmc,mj"));
        assertEquals(table, JSON.parseObject(get("/zbgl/contentview/config/find?indexId=" + table)).getJSONObject("data").getString("tableName"));
        // The project list holds each xmField value once, XA before XB.
        assertEquals(Arrays.asList("XA", "XB"), data("/zbgl/contentview/xm/list?indexId=" + table));
        assertEquals(4, data("/zbgl/contentview/config/viewTypes").size());
        // The export for XA is an HSSF (.xls) workbook with a header row and one row per XA
        // record.
        byte[] excel = rest.getForObject("/zbgl/contentview/xm/contentByExcel?indexId=" + table + "&xmmc=XA", byte[].class);
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(excel))) {
            Sheet sheet = workbook.getSheetAt(0);
            // getLastRowNum is zero-based, so 2 means three rows: the header and the two XA
            // records.
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("mj", sheet.getRow(0).getCell(1).getStringCellValue());
            // The two mj values are summed, 1.5 + 2 = 3.5, so the check holds whichever order the
            // rows come in.
            assertEquals(3.5, sheet.getRow(1).getCell(1).getNumericCellValue() + sheet.getRow(2).getCell(1).getNumericCellValue(), 1e-9);
        }
        assertOk(form("/zbgl/contentview/config/delete", "indexId", table));
        // Once the config is deleted, find returns null data.
        assertNull(JSON.parseObject(get("/zbgl/contentview/config/find?indexId=" + table)).get("data"));
        execute("drop table " + table);
    }

    @Test
    void ztfxCatalogTreeAndSchemeAnalysisUseTheLayerOfTheYear() throws Exception {
        assertOk(form("/ztfx/scheme/saveOrUpdate", "name", "专题" + System.nanoTime()));
        JSONArray schemes = data("/ztfx/scheme/list");
        String scheme = schemes.getJSONObject(schemes.size() - 1).getString("id");
        // setDefault marks the new scheme, and queryDefault must then return it.
        assertOk(form("/ztfx/scheme/setDefault", "id", scheme));
        assertEquals(scheme, JSON.parseObject(get("/ztfx/scheme/queryDefault")).getJSONObject("data").getString("id"));

        assertOk(json("/ztfx/catalog/saveOrUpdate", "{\"schemeId\":\"" + scheme + "\",\"name\":\"自然资源\",\"type\":0}"));
        String folder = data("/ztfx/catalog/tree?schemeId=" + scheme).getJSONObject(0).getString("id");
        // Each catalog item maps year 2019 to a layer that does not exist and 2022 to the parcels
        // layer; the analyses below show which mapping is chosen.
        String mappings = "[{\"datasourceKey\":\"no_such_layer\",\"year\":\"2019\"},{\"datasourceKey\":\"" + layer + "\",\"year\":\"2022\"}]";
        for (String name : Arrays.asList("耕地", "园地")) {
            assertOk(json("/ztfx/catalog/saveOrUpdate", "{\"schemeId\":\"" + scheme + "\",\"pId\":\"" + folder + "\",\"name\":\"" + name
                    + "\",\"type\":1,\"customServiceClass\":\"intersect\",\"versionTableMappings\":" + mappings + "}"));
        }
        JSONArray items = data("/ztfx/catalog/tree?schemeId=" + scheme).getJSONObject(0).getJSONArray("children");
        // Moving the second item first reverses the save order; the name filter that follows keeps
        // only that item under the folder.
        assertOk(form("/ztfx/catalog/moveToFirst", "id", items.getJSONObject(1).getString("id")));
        assertEquals("园地", join(data("/ztfx/catalog/tree?schemeId=" + scheme + "&name=园").getJSONObject(0).getJSONArray("children"), "name"));
        // items was read before the move, so index 0 is still the first item saved.
        String item = items.getJSONObject(0).getString("id");
        // queryRender answers with the layer of the 2022 mapping, the latest year, although the
        // item also maps 2019.
        assertEquals(layer, JSON.parseObject(get("/ztfx/catalog/queryRender?id=" + item)).getJSONObject("data").getString("datasourceKey"));
        assertTrue(data("/ztfx/catalog/listCustoms").toJSONString().contains("intersect"));

        JSONArray results = JSON.parseObject(json("/ztfx/scheme/analysis", "{\"schemeId\":\"" + scheme + "\",\"wkt\":\"" + RANGE
                + "\",\"year\":\"2022\"}")).getJSONArray("data");
        // The results follow the catalog order after the move, and each item's area is 1.0 from
        // RANGE against parcel 'a'.
        assertEquals("园地,耕地", join(results, "name"));
        assertEquals(1.0, results.getJSONObject(0).getDoubleValue("area"), 1e-9);
        // With an empty year, every item falls back to its latest year, 2022.
        JSONArray latest = JSON.parseObject(json("/ztfx/scheme/analysis", "{\"schemeId\":\"" + scheme + "\",\"wkt\":\"" + RANGE
                + "\",\"year\":\"\"}")).getJSONArray("data");
        assertEquals("2022,2022", join(latest, "year"));
        // Without a year, singleAnalysis also uses 2022 and finds the one parcel.
        JSONObject single = JSON.parseObject(json("/ztfx/scheme/singleAnalysis", "{\"catalogId\":\"" + item + "\",\"wkt\":\"" + RANGE + "\"}"))
                .getJSONObject("data");
        assertEquals("2022", single.getString("year"));
        assertEquals(1, single.getIntValue("count"));
        // Asking for 2019 points the analysis at the missing layer, which ends in HTTP 500.
        assertEquals(500, rest.exchange("/ztfx/scheme/singleAnalysis", HttpMethod.POST, jsonEntity("{\"catalogId\":\"" + item
                + "\",\"wkt\":\"" + RANGE + "\",\"year\":\"2019\"}"), String.class).getStatusCodeValue());
        assertOk(form("/ztfx/scheme/delete", "id", scheme));
        // Deleting the scheme deletes its catalog rows too.
        assertEquals("0", query("select count(*) from tb_ztfx_catalog where scheme_id = '" + scheme + "'"));
    }

    @Test
    void zxfxModelsRegisteredFromTheEngineRunAsTasksWithPagedResults() throws Exception {
        assertOk(form("/zxfx/modelGroup/saveOrUpdate", "name", "空间分析" + System.nanoTime()));
        JSONArray groups = data("/zxfx/modelGroup/list");
        String group = groups.getJSONObject(groups.size() - 1).getString("id");
        // The engine offers exactly one model source of type 1, with id "buffer".
        assertEquals("buffer", join(data("/zxfx/model/source/list?type=1"), "id"));
        // Registering copies the engine's buffer model into the group, including its params wkt
        // and distance.
        assertOk(form("/zxfx/model/registerModel", "type", "2", "groupId", group, "serviceId", "buffer"));
        String model = data("/zxfx/model/list?groupId=" + group).getJSONObject(0).getString("id");
        assertEquals("wkt,distance", join(JSON.parseObject(get("/zxfx/model/queryDetail?id=" + model)).getJSONObject("data")
                .getJSONArray("params"), "name"));
        JSONArray paramGroups = JSON.parseObject(form("/zxfx/modelParam/queryGroups", "modelId", model)).getJSONArray("data");
        // The params fall into exactly two groups, checked without relying on their order.
        assertTrue(paramGroups.size() == 2 && paramGroups.contains("参数") && paramGroups.contains("输入"));

        // The task buffers POINT(1 1) by a distance of 1; create returns the task id as data.
        String task = JSON.parseObject(json("/zxfx/taskManage/create", "{\"name\":\"缓冲\",\"modelId\":\"" + model
                + "\",\"params\":{\"wkt\":\"POINT(1 1)\",\"distance\":1}}")).getString("data");
        // The task's status is read right after create; the page filter and the stat entry at
        // index 2 below use the same value 2.
        assertEquals(2, JSON.parseObject(get("/zxfx/taskManage/" + task)).getJSONObject("data").getIntValue("status"));
        // toolId takes several ids joined by commas. The count is only a lower bound because tasks
        // from earlier runs stay in the table.
        JSONObject page = JSON.parseObject(get("/zxfx/taskManage/page?toolId=buffer,intersect&status=2&name=缓冲")).getJSONObject("data");
        assertTrue(page.getIntValue("totalElements") >= 1);
        // The data set id names the table the result rows were written to; the test drops that
        // table by this name later.
        String dataSet = data("/zxfx/taskManage/result/list?taskId=" + task).getJSONObject(0).getString("dataSetId");
        JSONObject rows = JSON.parseObject(get("/zxfx/taskManage/resultTable/page?dataSetId=" + dataSet)).getJSONObject("data");
        assertEquals(1, rows.getIntValue("total"));
        // Buffering a point yields a polygon, so the geom column comes back as POLYGON WKT.
        assertTrue(rows.getJSONArray("rows").getJSONObject(0).getString("geom").startsWith("POLYGON"));
        // A dataSetId that names a table other than a result table, here the task table itself,
        // ends in HTTP 500.
        assertEquals(500, rest.getForEntity("/zxfx/taskManage/resultTable/page?dataSetId=tb_zxfx_task_manage", String.class).getStatusCodeValue());
        assertTrue(JSON.parseObject(get("/zxfx/taskManage/logs?taskId=" + task)).getJSONObject("data").getJSONArray("content").size() > 1);
        // reset returns true and runs the task again, and the new result table is read as rerun.
        assertTrue(JSON.parseObject(get("/zxfx/taskManage/reset?id=" + task)).getBoolean("data"));
        String rerun = data("/zxfx/taskManage/result/list?taskId=" + task).getJSONObject(0).getString("dataSetId");
        // This count is again a lower bound, allowing for older tasks.
        assertTrue(JSON.parseObject(get("/zxfx/taskManage/status/stat")).getJSONArray("data").getJSONObject(2).getIntValue("count") >= 1);
        rest.delete("/zxfx/taskManage/deleteBatch?ids=" + task);
        assertEquals("0", query("select count(*) from tb_zxfx_task_manage where id = '" + task + "'"));
        // Both result tables, the first run's and the rerun's, are dropped by name here.
        execute("drop table " + dataSet + "; drop table " + rerun);
        assertOk(form("/zxfx/modelGroup/delete", "id", group));
        // Deleting the group must delete the registered model's params.
        assertEquals("0", query("select count(*) from tb_zxfx_model_param where model_id = '" + model + "'"));
    }

    @Test
    void zxfxCatalogNodesAndModelGroupsMoveAcrossFoldersButNotUnderThemselves() throws Exception {
        assertOk(form("/zxfx/scheme/saveOrUpdate", "name", "在线" + System.nanoTime()));
        JSONArray schemes = data("/zxfx/scheme/list");
        String scheme = schemes.getJSONObject(schemes.size() - 1).getString("id");
        for (String name : Arrays.asList("A", "B")) {
            assertOk(json("/zxfx/catalog/saveOrUpdate", "{\"schemeId\":\"" + scheme + "\",\"name\":\"" + name + "\",\"type\":0}"));
        }
        // The two folders come back in save order, A then B.
        JSONArray top = data("/zxfx/catalog/tree?schemeId=" + scheme);
        String a = top.getJSONObject(0).getString("id");
        String b = top.getJSONObject(1).getString("id");
        assertOk(json("/zxfx/catalog/saveOrUpdate", "{\"schemeId\":\"" + scheme + "\",\"pId\":\"" + a + "\",\"name\":\"C\",\"type\":1}"));
        String c = data("/zxfx/catalog/tree?schemeId=" + scheme).getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("id");
        // sorts moves C out of A and into B at order 1.
        assertOk(form("/zxfx/catalog/sorts", "id", c, "order", "1", "pid", b));
        JSONArray tree = data("/zxfx/catalog/tree?schemeId=" + scheme);
        assertEquals(0, tree.getJSONObject(0).getJSONArray("children").size());
        assertEquals("C", join(tree.getJSONObject(1).getJSONArray("children"), "name"));
        // Moving B under C, which is now B's own child, is answered OK but changes nothing: the
        // top level is still A,B.
        assertOk(form("/zxfx/catalog/sorts", "id", b, "order", "1", "pid", c));
        assertEquals("A,B", join(data("/zxfx/catalog/tree?schemeId=" + scheme), "name"));
        assertOk(form("/zxfx/catalog/delete", "id", b));
        // Deleting B leaves only A at the top level.
        assertEquals("A", join(data("/zxfx/catalog/tree?schemeId=" + scheme), "name"));
        assertOk(form("/zxfx/scheme/delete", "id", scheme));

        assertOk(form("/zxfx/modelGroup/saveOrUpdate", "name", "上级" + System.nanoTime()));
        JSONArray groups = data("/zxfx/modelGroup/list");
        String group = groups.getJSONObject(groups.size() - 1).getString("id");
        assertOk(form("/zxfx/modelGroup/saveOrUpdate", "name", "下级", "pId", group));
        groups = data("/zxfx/modelGroup/list");
        String sub = groups.getJSONObject(groups.size() - 1).getJSONArray("children").getJSONObject(0).getString("id");
        // Moving the group under its own subgroup is likewise answered OK, yet the group stays at
        // the top level, still last in the list.
        assertOk(form("/zxfx/modelGroup/sort", "id", group, "pId", sub, "order", "1"));
        groups = data("/zxfx/modelGroup/list");
        assertEquals(group, groups.getJSONObject(groups.size() - 1).getString("id"));
        assertOk(form("/zxfx/modelGroup/delete", "id", group));
        // Deleting the parent group removes its subgroup too.
        assertEquals("0", query("select count(*) from tb_zxfx_model_group where id = '" + sub + "'"));
    }

    @Test
    void analysisRangeUploadAndExports() throws Exception {
        MultiValueMap<String, Object> files = new LinkedMultiValueMap<>();
        // Each file holds one polygon line: a covers 0..2 by 0..2 and b covers 1..3 by 0..2, so
        // each has area 4.
        files.add("fileData", file("a.wkt", "POLYGON((0 0,2 0,2 2,0 2,0 0))\n".getBytes(StandardCharsets.UTF_8)));
        files.add("fileData", file("b.wkt", "POLYGON((1 0,3 0,3 2,1 2,1 0))\n".getBytes(StandardCharsets.UTF_8)));
        JSONObject range = JSON.parseObject(rest.postForObject("/analysis/upload", files, String.class));
        assertEquals(2, range.getIntValue("count"));
        // The area is that of the union, not the sum: 4 + 4 minus the 2 they share gives 6, where
        // adding them would give 8.
        assertEquals(6.0, range.getDoubleValue("area"), 1e-9);

        // columns set the header titles by field in row 0, and each data entry fills one row below
        // it.
        byte[] excel = rest.postForObject("/analysis/excelExport", jsonEntity("{\"fileName\":\"r\",\"columns\":[{\"field\":\"name\",\"title\":\"名称\"},"
                + "{\"field\":\"area\",\"title\":\"面积\"}],\"data\":[{\"name\":\"a\",\"area\":1.5}]}"), byte[].class);
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(excel))) {
            assertEquals("面积", workbook.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
            assertEquals(1.5, workbook.getSheetAt(0).getRow(1).getCell(1).getNumericCellValue(), 1e-9);
        }
        ResponseEntity<String> wkt = rest.exchange("/analysis/wktExport", HttpMethod.POST,
                jsonEntity("{\"fileName\":\"shapes\",\"wkts\":[\"POINT (1 2)\",\"LINESTRING(0 0, 1 1)\"]}"), String.class);
        // Each geometry is written back in one WKT form, so "LINESTRING(0 0, 1 1)" gains a space
        // after the type name, and every line ends with a newline.
        assertEquals("POINT (1 2)\nLINESTRING (0 0, 1 1)\n", wkt.getBody());
        // The download name is the given fileName with ".txt" added.
        assertTrue(wkt.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION).contains("shapes.txt"));
        // An unknown task id on getCoverInfo ends in HTTP 500.
        assertEquals(500, rest.getForEntity("/analysis/getCoverInfo?uniqueTaskId=none", String.class).getStatusCodeValue());
    }

    String get(String path) {
        return rest.getForObject(path, String.class);
    }

    /**
     * Unwraps the "data" array from the response envelope.
     */
    JSONArray data(String path) {
        return JSON.parseObject(get(path)).getJSONArray("data");
    }

    /**
     * pairs alternate name and value; an odd count throws ArrayIndexOutOfBoundsException when the
     * last name looks for its value.
     */
    String form(String path, String... pairs) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return rest.postForObject(path, new HttpEntity<>(form, headers), String.class);
    }

    String json(String path, String body) {
        return rest.postForObject(path, jsonEntity(body), String.class);
    }

    static HttpEntity<String> jsonEntity(String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<>(body, headers);
    }

    static ByteArrayResource file(String name, byte[] content) {
        // ByteArrayResource has no filename of its own, so getFilename is overridden so that the
        // part goes out with a filename in the multipart request.
        return new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    static void assertOk(String response) {
        // The whole response is passed as the failure message, so a non-OK status shows what the
        // server answered.
        assertEquals("OK", JSON.parseObject(response).getString("status"), response);
    }

    /**
     * Joins one key of every element with commas so that order checks can compare a single string;
     * an empty array gives "" and a missing key appends "null".
     */
    static String join(JSONArray array, String key) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            joined.append(i == 0 ? "" : ",").append(array.getJSONObject(i).getString(key));
        }
        return joined.toString();
    }

    static String query(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(DB + "atlas_map", "atlas", "atlas");
             Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            // Only the first column of the first row is read, as text, so count(*) comes back as
            // "0"; a query with no rows gives null.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Opens a new connection for each call; the SQL may hold several statements separated by
     * semicolons, as the setup strings do.
     */
    static void execute(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(DB + "atlas_map", "atlas", "atlas");
             Statement st = connection.createStatement()) {
            st.execute(sql);
        }
    }
}
