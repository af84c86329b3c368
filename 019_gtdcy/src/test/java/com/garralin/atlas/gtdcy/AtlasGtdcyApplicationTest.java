/*
 * Starts the whole application on a random port, with the cloud-query service answered by
 * CloudQueryStub. The @DynamicPropertySource method starts the stub and points atlas.gtdcy.server
 * and obs-server at it before the Spring context is built. Each test drives the application's HTTP
 * API through TestRestTemplate and parses the answers with fastjson; get and post first assert a
 * 200 status. The tests cover token signing, query items loaded at startup, add with record and
 * state lookups and rerun, rejection of an analysis type that is not granted, the combined query
 * with image proxying, and batch submission.
 */
package com.garralin.atlas.gtdcy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.jwt.JWTUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.gtdcy.data.QueryItemGroup;
import com.garralin.atlas.stubs.cloudquery.CloudQueryStub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AtlasGtdcyApplicationTest {

    /**
     * A closed ring of five points, with the first point equal to the last, used as the range of
     * every query.
     */
    private static final String RANGE = "POLYGON((115.4399 37.1791,115.4405 37.1789,115.4404 37.1784,115.4399 37.1785,115.4399 37.1791))";

    private static CloudQueryStub stub;

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private Map<String, QueryItemGroup> queryItemGroups;

    @DynamicPropertySource
    static void cloudQueryService(DynamicPropertyRegistry registry) throws Exception {
        // The app key and secret given here are what the token test at 564 verifies the signature
        // with.
        stub = new CloudQueryStub("atlas-gtdcy", "atlas-gtdcy-secret", 1000);
        // start returns the port the stub listens on, which becomes the base address of both
        // server properties.
        String server = "http://127.0.0.1:" + stub.start(0);
        registry.add("atlas.gtdcy.server", () -> server);
        registry.add("atlas.gtdcy.obs-server", () -> server + "/obs");
        // A relative prefix, so the image links in results are paths on this application; see 608
        // and 610.
        registry.add("atlas.gtdcy.image-forward-url", () -> "/images");
    }

    @AfterAll
    static void stopService() {
        stub.stop();
    }

    @Test
    void token() {
        // The token is nested two data levels deep in the response.
        String token = get("/api/gtdcy/v1/getToken").getJSONObject("data").getJSONObject("data").getString("token");
        // Passes only if the application signed the token with the secret the stub was given.
        assertTrue(JWTUtil.verify(token, "atlas-gtdcy-secret".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void queryItemsFetchedAtStartAndProxied() {
        // The three groups were fetched from the stub when the application started and are held in
        // this bean map.
        assertEquals(new HashSet<>(Arrays.asList("基础查询", "时序查询", "高级查询")), queryItemGroups.keySet());
        assertEquals(3, queryItemGroups.get("基础查询").getOptions().size());
        JSONArray items = get("/api/gtdcy/v1/getQueryItems").getJSONObject("data").getJSONArray("data");
        // The proxied list keeps the service's order, with 基础查询 first.
        assertEquals("基础查询", items.getJSONObject(0).getString("tag"));
    }

    @Test
    void submitRerunRecordsAndStates() throws Exception {
        // No requestId is given, so the add starts a new batch and returns its requestId along
        // with the record id.
        JSONObject added = post("/api/gtdcy/v1/add", query("基础查询", "基础地类分析")).getJSONObject("data").getJSONObject("data");
        String id = added.getString("id");
        String requestId = added.getString("requestId");

        JSONObject record = get("/api/gtdcy/v1/getRecordById?id=" + id).getJSONObject("data").getJSONObject("data");
        assertEquals(requestId, record.getString("requestId"));
        assertEquals("基础地类分析", record.getString("analyzetype"));
        JSONArray states = get("/api/gtdcy/v1/getRecordStateByRequestId?requestId=" + requestId).getJSONObject("data").getJSONArray("data");
        assertEquals(id, states.getJSONObject(0).getString("id"));

        // State 1 means finished; waitForState polls until the stub moves the record off 0, which
        // means still querying.
        assertEquals(1, waitForState(id));
        get("/api/gtdcy/v1/requestAgain?id=" + id);
        // After requestAgain the same record is back at state 0; the endpoint name is used as the
        // application defines it.
        assertEquals(0, get("/api/gtdcy/v1/getRecordStateBytIds?ids=" + id).getJSONObject("data").getJSONArray("data")
                .getJSONObject(0).getIntValue("state"));
    }

    @Test
    void submitOfItemNotGrantedReturnsServiceMessage() {
        // 耕地等别分析 is not granted under 基础查询, so the application answers 500 and passes the
        // service's message through.
        ResponseEntity<String> response = rest.postForEntity("/api/gtdcy/v1/add", query("基础查询", "耕地等别分析"), String.class);
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, response.getStatusCode());
        assertEquals("未授权的分析项: 基础查询/耕地等别分析", JSON.parseObject(response.getBody()).getString("message"));
    }

    @Test
    void combinedQueryAndImageProxy() throws Exception {
        JSONObject result = post("/api/query/v1/add", query("时序查询", "遥感影像分析_20201231")).getJSONObject("data");
        // cloudRow.area repeats the mj of 2.5 sent in the query.
        assertEquals(2.5, result.getJSONObject("cloudRow").getDoubleValue("area"));
        JSONObject tagData = result.getJSONObject("cloudData").getJSONObject("时序查询");
        assertTrue(tagData.getBooleanValue("isFinish"));
        // The path runs from the tag through data, then the analysis type, then the time
        // "20201231" to the result item.
        JSONObject item = tagData.getJSONObject("data").getJSONObject("遥感影像分析_20201231").getJSONObject("20201231");
        String images = item.getString("images");
        // The image link is rewritten under the /images prefix set at 553, for example
        // "/images/12/0.jpg".
        assertTrue(images.matches("/images/\\d+/0\\.jpg"), images);

        // Fetched through this application, which must pass the picture on with a JPEG content
        // type and its size intact.
        ResponseEntity<byte[]> picture = rest.getForEntity(images, byte[].class);
        assertEquals(MediaType.IMAGE_JPEG, picture.getHeaders().getContentType());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture.getBody()));
        assertEquals(530, image.getWidth());
        assertEquals(426, image.getHeight());
    }

    @Test
    void batchQueryAndMergedResult() {
        JSONObject batch = new JSONObject();
        JSONObject analyzetypeTag = new JSONObject();
        analyzetypeTag.put("基础查询", "规划分析");
        analyzetypeTag.put("高级查询", "耕地等别分析");
        // A tag the service does not know; 630 expects it to be dropped, leaving only the two
        // known tags.
        analyzetypeTag.put("无此分组", "规划分析");
        batch.put("analyzetypeTag", analyzetypeTag);
        batch.put("mj", 1.5);
        batch.put("range", RANGE);
        // The batch answer holds requestId one data level deep, not two as the gtdcy endpoints do.
        String requestId = post("/api/query/v1/batch", batch).getJSONObject("data").getString("requestId");

        JSONObject result = get("/api/query/v1/result?requestId=" + requestId).getJSONObject("data");
        assertEquals(new HashSet<>(Arrays.asList("基础查询", "高级查询")), result.getJSONObject("cloudData").keySet());
        // cloudRow.wkt must equal the range sent in the batch.
        assertEquals(RANGE, result.getJSONObject("cloudRow").getString("wkt"));
    }

    /**
     * lon and lat are sent as strings, while mj is sent as a number.
     */
    private JSONObject query(String tag, String analyzetype) {
        JSONObject param = new JSONObject();
        param.put("mj", 2.5);
        param.put("analyzetype", analyzetype);
        param.put("range", RANGE);
        param.put("lon", "115.44");
        param.put("lat", "37.18");
        JSONObject query = new JSONObject();
        query.put("tag", tag);
        query.put("param", param);
        return query;
    }

    /**
     * Up to 50 polls 100 ms apart, about 5 s in all; on timeout it returns 0, which fails the
     * assertion at 587.
     */
    private int waitForState(String id) throws InterruptedException {
        for (int round = 0; round < 50; round++) {
            int state = get("/api/gtdcy/v1/getRecordStateBytIds?ids=" + id).getJSONObject("data").getJSONArray("data")
                    .getJSONObject(0).getIntValue("state");
            if (state != 0) {
                return state;
            }
            Thread.sleep(100);
        }
        return 0;
    }

    /**
     * Asserts a 200 status, showing the body if it fails, before parsing it.
     */
    private JSONObject get(String path) {
        ResponseEntity<String> response = rest.getForEntity(path, String.class);
        assertEquals(HttpStatus.OK, response.getStatusCode(), response.getBody());
        return JSON.parseObject(response.getBody());
    }

    private JSONObject post(String path, JSONObject body) {
        ResponseEntity<String> response = rest.postForEntity(path, body, String.class);
        assertEquals(HttpStatus.OK, response.getStatusCode(), response.getBody());
        return JSON.parseObject(response.getBody());
    }
}
