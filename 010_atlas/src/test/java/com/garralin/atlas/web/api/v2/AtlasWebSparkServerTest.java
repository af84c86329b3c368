/*
 * Runs end-to-end checks of the web server's REST and gRPC interfaces over one Spring Boot context
 * shared by all tests. The tests need PostgreSQL with PostGIS at localhost:5432 and Redis at
 * localhost:6379. Data jobs go through job, which starts an asynchronous request and then has
 * awaitJob poll it until it leaves the running state. Results are checked through the catalogue
 * endpoints, or by reading saved tables with rows. loadParcels runs once before the tests and
 * leaves the parcels layer, its shapefile copy and the landuse table, which several tests reuse.
 */
package com.garralin.atlas.web.api.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.atlas.common.error.NotSupportException;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.client.SparkRpcClientApi;
import com.garralin.atlas.data.vector.spark.common.rpc.server.GrpcExceptionUtil;
import com.garralin.atlas.web.api.v2.job.JobManager;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;
import com.garralin.atlas.web.api.v2.utils.AtlasTagUtils;
import com.garralin.atlas.web.api.v2.utils.GeometryBoundaryUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;

import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Session;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * The server started in-process as its start line does: Spark local, its gRPC server on
 * --atlas.rpc.port, Redis on localhost:6379.
 */
@SpringBootTest(classes = AtlasWebSparkServer.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        args = {"--atlas.rpc.port=47091", "--server.address=127.0.0.1"})
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AtlasWebSparkServerTest {
    // Passed as taskid on every REST job and catalogue query; cancelTask later receives a
    // different id.
    private static final String TASK_ID = "0123456789abcdef0123456789abcdef";

    @LocalServerPort
    private int port;

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JobManager jobManager;

    // Two threads handed to each SparkRpcClientApi; shut down once all tests are done.
    private final ExecutorService clientPool = Executors.newFixedThreadPool(2);

    // Directory of the shapefile written by loadParcels, created once and read by later tests.
    private Path shapefileRoot;

    /**
     * A PostGIS layer of two parcels, loaded once as "parcels" (format jdbc) and saved as a shapefile, for the data jobs.
     */
    @BeforeAll
    void loadParcels() throws Exception {
        // Recreates schema server_test on each run; the DROP with CASCADE also removes tables
        // persisted by earlier runs, such as the statistic results.
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas", "atlas", "atlas");
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE EXTENSION IF NOT EXISTS postgis");
            statement.execute("DROP SCHEMA IF EXISTS server_test CASCADE");
            statement.execute("CREATE SCHEMA server_test");
            statement.execute("CREATE TABLE server_test.parcels (id integer PRIMARY KEY, kind varchar(20), geom geometry(Polygon, 4326))");
            // Parcel 1 covers x 0..2 and parcel 2 covers x 2..3, both over y 0..1, so the two
            // touch along x = 2.
            statement.execute("INSERT INTO server_test.parcels VALUES "
                    + "(1, 'field', ST_GeomFromText('POLYGON((0 0, 2 0, 2 1, 0 1, 0 0))', 4326)), "
                    + "(2, 'wood', ST_GeomFromText('POLYGON((2 0, 3 0, 3 1, 2 1, 2 0))', 4326))");
            // land use for the statistics: over a grid of 1 degree, farm gives 80 in cell 0_0 and 80 + 50 in 1_0
            statement.execute("CREATE TABLE server_test.landuse (id integer PRIMARY KEY, landuse varchar(20), std_area float8, geom geometry(Polygon, 4326))");
            // Farm row 1 spans x 0.2..1.8 across the line x = 1, so a 1-degree grid splits its 160
            // into 80 and 80. Farm row 4 lies wholly in x 1.2..1.8, y 0.8..1, cell 1_0. Forest
            // falls in cell 0_1 and water in cell 1_1.
            statement.execute("INSERT INTO server_test.landuse VALUES "
                    + "(1, 'farm', 160, ST_GeomFromText('POLYGON((0.2 0.2, 1.8 0.2, 1.8 0.8, 0.2 0.8, 0.2 0.2))', 4326)), "
                    + "(2, 'forest', 80, ST_GeomFromText('POLYGON((0.2 1.2, 0.8 1.2, 0.8 1.8, 0.2 1.8, 0.2 1.2))', 4326)), "
                    + "(3, 'water', 120, ST_GeomFromText('POLYGON((1.2 1.2, 1.8 1.2, 1.8 1.8, 1.2 1.8, 1.2 1.2))', 4326)), "
                    + "(4, 'farm', 50, ST_GeomFromText('POLYGON((1.2 0.8, 1.8 0.8, 1.8 1, 1.2 1, 1.2 0.8))', 4326))");
        }
        // The save job below writes parcels.shp under out/ in this directory.
        shapefileRoot = Files.createTempDirectory("server-test-shp");
        // The jdbc load URL has no jdbc: prefix and reads
        // user/password@host:port/database/schema.table.
        Map<String, Object> loaded = job("/api/v2/data/vector/load/jdbc?atlas_data_url=postgresql://atlas/atlas@localhost:5432/atlas/server_test.parcels"
                + "&atlas_data_load_name=parcels", "load-jdbc");
        assertEquals("success", loaded.get("state"), String.valueOf(loaded));
        // Saves the Spark layer parcels as a shapefile at out/parcels; saveAndLoadByFormat and
        // statistics read it back.
        Map<String, Object> saved = job("/api/v2/data/vector/save/shapefile?atlas_data_url=" + shapefileRoot + "/out/parcels&atlas_data_load_name=parcels", "save-shp");
        assertEquals("success", saved.get("state"), String.valueOf(saved));
    }

    @AfterAll
    void stopPool() {
        clientPool.shutdownNow();
    }

    /**
     * Starts an @AsyncDeal request under TASK_ID and the given jobid and waits for its result.
     */
    private Map<String, Object> job(String path, String jobId) throws InterruptedException {
        // The first answer must be running, since the request returns before the work ends; the
        // outcome is then fetched by jobid.
        Map<String, Object> running = get(path + "&taskid=" + TASK_ID + "&jobid=" + jobId);
        assertEquals("running", running.get("state"), String.valueOf(running));
        return awaitJob(jobId);
    }

    // True only when data.exist in the reply is Boolean TRUE.
    private boolean exists(String name) {
        Object data = get("/api/v2/data/_exist?atlas.data.desc.name=" + name + "&taskid=" + TASK_ID).get("data");
        return Boolean.TRUE.equals(((Map<?, ?>) data).get("exist"));
    }

    /**
     * The rows of a query on database atlas, each as "column=value ..." in column order.
     */
    private List<String> rows(String sql) throws Exception {
        // Opens a fresh connection per call. Columns are joined in SELECT order, and a null value
        // prints as null, so expected strings such as forest=null depend on both.
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas", "atlas", "atlas");
             ResultSet resultSet = connection.createStatement().executeQuery(sql)) {
            List<String> rows = new ArrayList<>();
            while (resultSet.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    // For example, gcode 0_0 and farm 80 give the row gcode=0_0 farm=80.
                    row.append(i > 1 ? " " : "").append(resultSet.getMetaData().getColumnName(i)).append('=').append(resultSet.getObject(i));
                }
                rows.add(row.toString());
            }
            return rows;
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> get(String path) {
        // The JSON reply is read into a Map: nested objects arrive as maps and arrays as lists, as
        // the casts in the tests expect.
        return rest.getForObject(url(path), Map.class);
    }

    /**
     * Polls the job result until it leaves the running state.
     */
    private Map<String, Object> awaitJob(String jobId) throws InterruptedException {
        // Up to 300 polls 200 ms apart, about 60 seconds, before failing with an AssertionError.
        for (int i = 0; i < 300; i++) {
            Map<String, Object> result = get("/api/v2/job/result?jobid=" + jobId);
            if (!"running".equals(result.get("state"))) {
                return result;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("job " + jobId + " still running");
    }

    @Test
    void heartbeatAndStop() {
        // Both endpoints answer with fixed strings; after stop, the server's static cdl must have
        // a count of zero.
        assertEquals("Server is Running!", rest.getForObject(url("/api/v2/"), String.class));
        assertEquals("Server is Stop!", rest.getForObject(url("/api/v2/stop"), String.class));
        assertEquals(0, AtlasWebSparkServer.cdl.getCount());
    }

    @Test
    void asyncJobAnswersRunningThenKeepsTheFailure() throws InterruptedException {
        // An unknown format still gets a running answer that carries the jobid; the failure, with
        // its message, shows only in the job result.
        Map<String, Object> running = get("/api/v2/data/vector/load/nosuchformat?atlas_data_url=/tmp/none&atlas_data_load_name=none&taskid="
                + TASK_ID + "&jobid=job-failed");
        assertEquals("running", running.get("state"));
        assertEquals("job-failed", running.get("jobid"));
        Map<String, Object> result = awaitJob("job-failed");
        assertEquals("failed", result.get("state"));
        assertNotNull(result.get("message"));
    }

    @Test
    void finishJobWaitingForItsFutureLetsPutFutureRegisterIt() throws InterruptedException {
        // Registers a running job that has no future yet.
        jobManager.startJob("late-task", "late-job", ResponseBuilder.buildRunning());
        Thread finisher = new Thread(() -> jobManager.finishJob("late-task", "late-job", ResponseBuilder.buildSuccess("done")));
        finisher.start();
        // finishJob waits for the job's future. putFuture, called 200 ms later from a third
        // thread, must still be able to register it; otherwise the finisher would still be alive
        // after the ten-second join.
        Thread.sleep(200);
        new Thread(() -> jobManager.putFuture("late-task", "late-job", CompletableFuture.completedFuture(null))).start();
        finisher.join(TimeUnit.SECONDS.toMillis(10));
        assertFalse(finisher.isAlive(), "putFuture waited behind finishJob");
        assertEquals("success", jobManager.getJobInfo("late-job").get("state"));
    }

    @Test
    void saveAndLoadByFormat() throws InterruptedException {
        // the PostGIS layer was saved as a shapefile in loadParcels
        String url = shapefileRoot + "/out/parcels";
        // Checking the .shp first points a failure at the save in loadParcels, not at this load.
        assertTrue(Files.exists(shapefileRoot.resolve("out/parcels.shp")));
        // The shapefile URL is given without its .shp extension.
        Map<String, Object> loaded = job("/api/v2/data/vector/load/shapefile?atlas_data_url=" + url + "&atlas_data_load_name=parcels_shp", "load-shp");
        assertEquals("success", loaded.get("state"), String.valueOf(loaded));
        assertTrue(exists("parcels_shp"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void catalogueOfALoadedLayer() {
        // _show lists the loaded data; one entry's data_name must contain parcels.
        List<Map<String, Object>> tags = (List<Map<String, Object>>) get("/api/v2/data/_show").get("data");
        assertTrue(tags.stream().anyMatch(tag -> String.valueOf(tag.get("data_name")).contains("parcels")), String.valueOf(tags));
        assertTrue(exists("parcels"), String.valueOf(tags));
        // A name with an empty namespace before the colon finds the same layer as the bare name.
        assertTrue(exists(":parcels"), "empty namespace before the colon");
        Map<String, Object> desc = get("/api/v2/data/_desc?atlas.data.desc.name=parcels&taskid=" + TASK_ID);
        assertEquals("success", desc.get("state"), String.valueOf(desc));
        // The description text must mention the column kind.
        assertTrue(String.valueOf(desc.get("data")).contains("kind"), String.valueOf(desc));
    }

    @Test
    void processRunner() throws InterruptedException {
        // calculate-geo with target st_area and is_new true computes a new column, area, into a
        // layer saved as parcels_area.
        Map<String, Object> result = job("/api/v2/process/unitary/vector/calculate-geo?atlas_data_base_name=parcels&atlas_data_save_name=parcels_area"
                + "&atlas_process_calculate_target=st_area&atlas_process_calculate_new_name=area&atlas_process_calculate_is_new=true", "process-unitary");
        assertEquals("success", result.get("state"), String.valueOf(result));
        Map<String, Object> desc = get("/api/v2/data/_desc?atlas.data.desc.name=parcels_area&taskid=" + TASK_ID);
        assertTrue(String.valueOf(desc.get("data")).contains("area"), String.valueOf(desc));
    }

    @Test
    void statistics() throws Exception {
        Map<String, Object> area = job("/api/v2/package/statistic/vector/st_area?atlas_data_base_identity=spark:parcels"
                + "&atlas_process_calculate_new_name=st_area&atlas_process_calculate_is_new=true&atlas_data_result_identity=spark:parcels_st", "stat-area");
        assertEquals("success", area.get("state"), String.valueOf(area));
        assertTrue(exists("parcels_st"));
        // Counts id per kind over the rows with id > 0.
        Map<String, Object> groupBy = job("/api/v2/package/statistic/groupby?atlas_data_base_identity=spark:parcels&atlas_process_filter_sql=id>0"
                + "&atlas_process_statistic_group_fields=kind&atlas_process_statistic_type=count&atlas_process_statistic_calculate_fields=id"
                + "&atlas_data_result_identity=spark:parcels_groupby", "stat-groupby");
        assertEquals("success", groupBy.get("state"), String.valueOf(groupBy));
        assertTrue(exists("parcels_groupby"));
        // by shape: the shapefile layer intersected with its own shapes, then counted by column
        String shapefile = "shapefile:" + shapefileRoot + "/out/parcels";
        // Row property id, column property kind and value id; the base and the other identity are
        // the same shapefile.
        Map<String, Object> byShape = job("/api/v2/package/statistic/byshape?atlas_data_base_identity=" + shapefile + "&atlas_data_other_identity=" + shapefile
                + "&atlas_process_statistic_bycol_row_property_field=id&atlas_process_statistic_bycol_col_property_field=kind"
                + "&atlas_process_statistic_bycol_value_field=id&atlas_data_result_identity=spark:parcels_byshape", "stat-byshape");
        assertEquals("success", byShape.get("state"), String.valueOf(byShape));
        assertTrue(exists("parcels_byshape"));
        // with no group field, one row per statistic shape: both farm pieces lie in parcel 1, none in parcel 2
        String db = "jdbc:postgresql://atlas/atlas@localhost:5432/atlas/server_test.";
        // persist_disk true also saves the result as the PostGIS table named by persist_url, which
        // rows reads below.
        Map<String, Object> perShape = job("/api/v2/package/statistic/byshape?atlas_data_base_identity=" + db + "landuse&atlas_data_other_identity=" + db + "parcels"
                + "&atlas_process_statistic_bycol_row_property_field=landuse&atlas_process_statistic_bycol_value_field=std_area"
                + "&atlas_data_result_identity=spark:landuse_byshape&atlas_data_result_persist_disk=true&atlas_data_result_persist_url=" + db + "landuse_byshape", "stat-pershape");
        assertEquals("success", perShape.get("state"), String.valueOf(perShape));
        // Only the farm column is read: 160 + 50 = 210.
        assertEquals(Collections.singletonList("farm=210.0"), rows("select farm from server_test.landuse_byshape"));
    }

    @Test
    void fileGdbLayerLoadsAndSaves() throws Exception {
        // Path relative to the module's working directory, pointing into the test resources of
        // 063_fs.
        String gdb = new File("../063_fs/src/test/resources/gdb/tiny.gdb/polys").getAbsolutePath();
        Map<String, Object> loaded = job("/api/v2/data/vector/load/filegdb?atlas_data_url=" + gdb + "&atlas_data_load_name=gdb_polys", "load-gdb");
        assertEquals("success", loaded.get("state"), String.valueOf(loaded));
        Map<String, Object> saved = job("/api/v2/data/vector/save/jdbc?atlas_data_url=postgresql://atlas/atlas@localhost:5432/atlas/server_test.gdb_polys"
                + "&atlas_data_load_name=gdb_polys", "save-gdb");
        assertEquals("success", saved.get("state"), String.valueOf(saved));
        // Ordered by code, the two polygons return with their names, one in Chinese characters,
        // and with codes 3 and 4 unchanged by load and save.
        assertEquals(Arrays.asList("name=带洞 code=3", "name=tri code=4"), rows("select name, code from server_test.gdb_polys order by code"));
    }

    @Test
    void statisticFiltersCountOnlyMatchingRows() throws Exception {
        String landuse = "jdbc:postgresql://atlas/atlas@localhost:5432/atlas/server_test.landuse";
        // The filter std_area > 100 keeps farm 160 and water 120 and drops farm 50 and forest 80,
        // so each remaining land use counts one.
        Map<String, Object> groupBy = job("/api/v2/package/statistic/groupby?atlas_data_base_identity=" + landuse + "&atlas_process_filter_sql=std_area > 100"
                + "&atlas_process_statistic_group_fields=landuse&atlas_process_statistic_type=count&atlas_process_statistic_calculate_fields=id"
                + "&atlas_data_result_identity=spark:landuse_groupby&atlas_data_result_persist_disk=true"
                + "&atlas_data_result_persist_url=jdbc:postgresql://atlas/atlas@localhost:5432/atlas/server_test.landuse_groupby", "filter-groupby");
        assertEquals("success", groupBy.get("state"), String.valueOf(groupBy));
        assertEquals(Arrays.asList("landuse=farm id_count=1", "landuse=water id_count=1"),
                rows("select landuse, id_count from server_test.landuse_groupby order by landuse"));
        // without group fields: one row over all matching rows
        Map<String, Object> total = job("/api/v2/package/statistic/groupby?atlas_data_base_identity=" + landuse + "&atlas_process_filter_sql=std_area > 100"
                + "&atlas_process_statistic_type=count&atlas_process_statistic_calculate_fields=id"
                + "&atlas_data_result_identity=spark:landuse_total&atlas_data_result_persist_disk=true"
                + "&atlas_data_result_persist_url=jdbc:postgresql://atlas/atlas@localhost:5432/atlas/server_test.landuse_total", "filter-total");
        assertEquals("success", total.get("state"), String.valueOf(total));
        // Without group fields the same two rows give one row, with a count of 2.
        assertEquals(Collections.singletonList("id_count=2"), rows("select id_count from server_test.landuse_total"));
        // The filter keeps only farm rows, so the bycol fields name farm and neither forest nor
        // water.
        Map<String, Object> byCol = job("/api/v2/package/statistic/bycol?atlas_data_base_identity=" + landuse + "&atlas_process_filter_sql=landuse = 'farm'"
                + "&atlas_process_statistic_bycol_row_property_field=landuse&atlas_process_statistic_bycol_col_property_field=id"
                + "&atlas_process_statistic_bycol_value_field=std_area&atlas_data_result_identity=spark:landuse_bycol", "filter-bycol");
        assertEquals("success", byCol.get("state"), String.valueOf(byCol));
        String fields = String.valueOf(get("/api/v2/data/_desc?atlas.data.desc.name=landuse_bycol&taskid=" + TASK_ID).get("data"));
        assertTrue(fields.contains("farm") && !fields.contains("forest") && !fields.contains("water"), fields);
    }

    /**
     * Both grids, with and without the cells' shapes: one row per cell, the split areas summed per land use.
     */
    @Test
    void gridStatisticsGiveOneRowPerCell() throws Exception {
        // Each entry gives the grid, its split code parameter and whether cell shapes are saved.
        // geosot at 9 and gwgrid at 1 must produce the same cells, because one expected list
        // serves all four runs.
        String[][] grids = {{"geosot", "9", "true"}, {"geosot", "9", "false"}, {"gwgrid", "1", "true"}, {"gwgrid", "1", "false"}};
        for (String[] grid : grids) {
            // For example grid_geosot_true; the same string serves as the jobid.
            String table = "grid_" + grid[0] + "_" + grid[2];
            Map<String, Object> result = job("/api/v2/package/statistic/" + grid[0] + "?atlas_data_base_identity=jdbc:postgresql://atlas/atlas@localhost:5432/atlas/server_test.landuse"
                    + "&atlas_process_grid_split_code_param=" + grid[1] + "&atlas_process_grid_split_code_field=gcode&atlas_process_grid_split_recompute_fields=std_area"
                    + "&atlas_process_statistic_bycol_row_property_field=landuse&atlas_process_geosot_save_shape=" + grid[2]
                    + "&atlas_data_result_identity=spark:" + table + "&atlas_data_result_persist_disk=true"
                    + "&atlas_data_result_persist_url=jdbc:postgresql://atlas/atlas@localhost:5432/atlas/server_test." + table, table);
            assertEquals("success", result.get("state"), table + ": " + result);
            // std_area is recomputed by the share of area in each cell. Farm 160 splits into 80 in
            // 0_0 and 80 in 1_0, and the farm 50 in 1_0 brings that cell to 130. A land use absent
            // from a cell reads null.
            assertEquals(Arrays.asList("gcode=0_0 farm=80 forest=null water=null", "gcode=0_1 farm=null forest=80 water=null",
                    "gcode=1_0 farm=130 forest=null water=null", "gcode=1_1 farm=null forest=null water=120"),
                    rows("select gcode, round(farm)::int farm, round(forest)::int forest, round(water)::int water from server_test." + table + " order by gcode"), table);
            // The geom column exists only when save_shape is true: one matching column row, or
            // none.
            assertEquals(Boolean.parseBoolean(grid[2]) ? 1 : 0, rows("select 1 from information_schema.columns where table_schema = 'server_test'"
                    + " and table_name = '" + table + "' and column_name = 'geom'").size(), table);
        }
    }

    @Test
    void descOfASavedGroupbyResult() throws InterruptedException {
        // An empty filter SQL is accepted and counts every row.
        Map<String, Object> groupBy = job("/api/v2/package/statistic/groupby?atlas_data_base_identity=spark:parcels&atlas_process_filter_sql="
                + "&atlas_process_statistic_group_fields=kind&atlas_process_statistic_type=count&atlas_process_statistic_calculate_fields=id"
                + "&atlas_data_result_identity=spark:parcels_kinds", "desc-groupby");
        assertEquals("success", groupBy.get("state"), String.valueOf(groupBy));
        Map<String, Object> saved = job("/api/v2/data/vector/save/jdbc?atlas_data_url=postgresql://atlas/atlas@localhost:5432/atlas/server_test.parcels_kinds"
                + "&atlas_data_load_name=parcels_kinds", "save-groupby");
        assertEquals("success", saved.get("state"), String.valueOf(saved));
        Map<String, Object> desc = get("/api/v2/data/_desc?atlas.data.desc.name=parcels_kinds&taskid=" + TASK_ID);
        assertEquals("success", desc.get("state"), String.valueOf(desc));
        // The count column is named after the calculated field plus _count, giving id_count.
        assertTrue(String.valueOf(desc.get("data")).contains("id_count"), String.valueOf(desc));
    }

    /**
     * A numeric(12,2) column keeps its fraction and large values through load, the SQL route and groupby, saved to PostGIS.
     */
    @Test
    void decimalColumnKeepsItsFraction() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas", "atlas", "atlas");
             Statement statement = connection.createStatement()) {
            // numeric(12,2) allows at most 10 integer digits, so 9999999999.99 is its largest
            // value; 0.01 and -7.25 cover small and negative values.
            statement.execute("CREATE TABLE server_test.prices (id integer PRIMARY KEY, name varchar(20), grp varchar(5), val numeric(12,2))");
            statement.execute("INSERT INTO server_test.prices VALUES (1, 'p1', 'a', 123.45), (2, 'p2', 'a', 0.50), (3, 'p3', 'a', 99999.99), "
                    + "(4, 'p4', 'b', 0.10), (5, 'p5', 'b', 0.20), (6, 'p6', 'c', 9999999999.99), (7, 'p7', 'c', 0.01), (8, 'p8', 'd', -7.25)");
        }
        String db = "jdbc:postgresql://atlas/atlas@localhost:5432/atlas/server_test.";
        // substring(5) removes the five characters jdbc:, since the load URL takes the form
        // without that prefix.
        Map<String, Object> loaded = job("/api/v2/data/vector/load/jdbc?atlas_data_url=" + db.substring(5) + "prices&atlas_data_load_name=prices", "load-decimal");
        assertEquals("success", loaded.get("state"), String.valueOf(loaded));
        Map<String, Object> sql = job("/api/v2/package/statistic/sql?atlas_data_base_identity=spark:prices&atlas_process_run_sql_expression=select name, val from prices"
                + "&atlas_data_result_identity=spark:prices_sql&atlas_data_result_persist_disk=true&atlas_data_result_persist_url=" + db + "prices_sql", "sql-decimal");
        assertEquals("success", sql.get("state"), String.valueOf(sql));
        Map<String, Object> groupBy = job("/api/v2/package/statistic/groupby?atlas_data_base_identity=spark:prices&atlas_process_filter_sql="
                + "&atlas_process_statistic_group_fields=grp&atlas_process_statistic_type=sum&atlas_process_statistic_calculate_fields=val"
                + "&atlas_data_result_identity=spark:prices_sum&atlas_data_result_persist_disk=true&atlas_data_result_persist_url=" + db + "prices_sum", "groupby-decimal");
        assertEquals("success", groupBy.get("state"), String.valueOf(groupBy));
        // trim_scale drops trailing fraction zeros on both sides, so 0.50 and 0.5 compare equal
        // whatever scale the copy was saved with.
        assertEquals(rows("select name, trim_scale(val) val from server_test.prices order by name"),
                rows("select name, trim_scale(val) val from server_test.prices_sql order by name"));
        // Group a sums 123.45 + 0.50 + 99999.99 = 100123.94. Group c reaches 9999999999.99 + 0.01
        // = 10000000000.00, one integer digit more than the source column allows.
        assertEquals(rows("select grp, trim_scale(sum(val)) val_sum from server_test.prices group by grp order by grp"),
                rows("select grp, trim_scale(val_sum) val_sum from server_test.prices_sum order by grp"));
    }

    /**
     * The five graph analytics on a Neo4j graph: 057_neo4j-host's Neo4jHost (a Neo4j server) in a
     * JVM of its own on a free port of 127.0.0.1.
     */
    @Test
    void graphAnalyticsOnANeo4jGraph() throws Exception {
        String password = "server-test-pass";
        int boltPort;
        // The socket only finds a free port and is closed at once, leaving the port for Neo4j to
        // bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            boltPort = socket.getLocalPort();
        }
        // Defaults to the neo4j-host build output and can be changed with the system property
        // neo4j.host.dir. The directory must hold compiled classes and a neo4j-host.classpath file
        // with the dependency classpath.
        File hostDir = new File(System.getProperty("neo4j.host.dir", "../057_neo4j/neo4j-host/target")).getAbsoluteFile();
        String classpath = new File(hostDir, "classes").getPath() + File.pathSeparator
                + new String(Files.readAllBytes(new File(hostDir, "neo4j-host.classpath").toPath()), StandardCharsets.UTF_8).trim();
        // Temporary home for the Neo4j data and for the neo4j.err log.
        Path home = Files.createTempDirectory("server-test-neo4j");
        // Runs Neo4jHost with the java of the current JVM, passing the home directory, bolt port
        // and password; stderr goes to neo4j.err in that home.
        Process neo4j = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Xmx1g", "-cp", classpath,
                "com.garralin.atlas.data.storage.graph.neo4j.host.Neo4jHost", home.toString(), String.valueOf(boltPort), password)
                .redirectError(home.resolve("neo4j.err").toFile()).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(neo4j.getInputStream(), StandardCharsets.UTF_8));
            // Reads stdout until a line starts with NEO4J READY. If the stream ends first, line is
            // null and the assert points to the error file.
            String line = out.readLine();
            while (line != null && !line.startsWith("NEO4J READY")) {
                line = out.readLine();
            }
            assertNotNull(line, "Neo4j did not start, see " + home.resolve("neo4j.err"));
            try (Driver driver = GraphDatabase.driver("bolt://127.0.0.1:" + boltPort, AuthTokens.basic("neo4j", password));
                 Session session = driver.session()) {
                // Three City nodes joined by ROAD edges in the directed cycle a to b to c to a,
                // which forms one triangle and one connected group.
                session.run("CREATE (a:City {node_id:'a', node_name:'A', node_class:'City', node_props:'{}'}),"
                        + " (b:City {node_id:'b', node_name:'B', node_class:'City', node_props:'{}'}),"
                        + " (c:City {node_id:'c', node_name:'C', node_class:'City', node_props:'{}'}),"
                        + " (a)-[:ROAD {edge_id:'ab', edge_name:'ab', edge_class:'ROAD', edge_props:'{}'}]->(b),"
                        + " (b)-[:ROAD {edge_id:'bc', edge_name:'bc', edge_class:'ROAD', edge_props:'{}'}]->(c),"
                        + " (c)-[:ROAD {edge_id:'ca', edge_name:'ca', edge_class:'ROAD', edge_props:'{}'}]->(a)").consume();
            }
            String graph = "graph:neo4j://neo4j/" + password + "@127.0.0.1:" + boltPort + "/neo4j";
            String[][] analyses = {
                    {"page-rank", "atlas_process_pagerank_rank_field=rank&atlas_process_pagerank_weight_field=weight"},
                    {"triangle-count", "atlas_process_triangle_count_field=triangles"},
                    {"connected-graph", "atlas_process_graph_connected_field=group"},
                    {"label-propagation", "atlas_process_lpa_label_field=community"},
                    {"bfs", "atlas_process_bfs_source_filter={source}&atlas_process_bfs_target_filter={target}"}};
            for (String[] analysis : analyses) {
                String jobId = "graph-" + analysis[0];
                // {graph}, {source} and {target} are URI template variables filled in order from
                // the values given to getForObject; only the bfs query string uses the two
                // filters.
                String url = url("/api/v2/package/analysis/graph/" + analysis[0] + "?atlas_data_base_identity={graph}&" + analysis[1]
                        + "&atlas_data_result_identity=spark:g_" + analysis[0].replace('-', '_') + "&taskid=" + TASK_ID + "&jobid=" + jobId);
                Map<?, ?> running = rest.getForObject(url, Map.class, graph, "node_id = 'a'", "node_id = 'c'");
                assertEquals("running", running.get("state"), String.valueOf(running));
                Map<String, Object> result = awaitJob(jobId);
                assertEquals("success", result.get("state"), analysis[0] + ": " + result);
                assertTrue(exists("g_" + analysis[0].replace('-', '_')), analysis[0]);
            }
        } finally {
            // Closes the child's stdin, then waits up to 60 s for it to exit and kills it if it
            // has not.
            neo4j.getOutputStream().close();
            if (!neo4j.waitFor(60, TimeUnit.SECONDS)) {
                neo4j.destroyForcibly();
            }
        }
    }

    @Test
    void catalogueOfAnUnknownName() {
        assertEquals("success", get("/api/v2/data/_show").get("state"));
        Map<String, Object> exist = get("/api/v2/data/_exist?atlas.data.desc.name=nothing_here&taskid=" + TASK_ID);
        // An unknown name gives exist false inside a successful reply, while _desc fails.
        assertEquals(Collections.singletonMap("exist", false), exist.get("data"));
        assertEquals("failed", get("/api/v2/data/_desc?atlas.data.desc.name=nothing_here&taskid=" + TASK_ID).get("state"));
    }

    @Test
    void grpcJobResponsesAndTaskCancel() throws InterruptedException {
        // Connects to the gRPC port set by --atlas.rpc.port=47091, running on clientPool.
        SparkRpcClientApi client = new SparkRpcClientApi("127.0.0.1", 47091, clientPool);
        try {
            // startJob answers yes for a new task and job pair, and no when that pair has already
            // started.
            assertEquals("yes", client.startJob("raw-task", "grpc-job", "{\"state\":\"running\"}"));
            assertEquals("no", client.startJob("raw-task", "grpc-job", "{\"state\":\"running\"}"));
            client.finishJob("raw-task", "grpc-job", "{\"state\":\"success\"}");
            assertEquals("{\"state\":\"success\"}", client.getJobReponse("raw-task", "grpc-job"));
            // cancelJob replaces the stored success response with the failed one it is given.
            client.cancelJob("raw-task", "grpc-job", "{\"state\":\"failed\"}");
            assertEquals("{\"state\":\"failed\"}", client.getJobReponse("raw-task", "grpc-job"));

            assertNotNull(client.cancelTask("fedcba9876543210fedcba9876543210"));
            List<?> tags = client.showData();
            assertNotNull(tags);
            assertFalse(client.existData(AtlasTagUtils.getAtlasRpcDataTag("nothing_here"), TASK_ID, "").getExist());
            // raster data has no RPC: refused before any call
            assertThrows(NotSupportException.class, () -> client.loadData("raster",
                    AtlasTagUtils.getAtlasRpcDataTag("r"), "geotiff", Collections.emptyMap(), TASK_ID, ""));
        } finally {
            // Runs even after a failed assertion, so the client is always stopped.
            client.stop();
        }
    }

    @Test
    void grpcRenameWithoutTaskIdLeavesTheTaskLayer() throws InterruptedException {
        Map<String, Object> loaded = job("/api/v2/data/vector/load/jdbc?atlas_data_url=postgresql://atlas/atlas@localhost:5432/atlas/server_test.parcels"
                + "&atlas_data_load_name=parcels_kept", "load-kept");
        assertEquals("success", loaded.get("state"), String.valueOf(loaded));
        SparkRpcClientApi client = new SparkRpcClientApi("127.0.0.1", 47091, clientPool);
        try {
            // Renaming the layer into another namespace with an empty task id throws.
            assertThrows(RuntimeException.class, () -> client.renameData(AtlasTagUtils.getAtlasRpcDataTag("parcels_kept"),
                    AtlasTagUtils.getAtlasRpcDataTag("moved:parcels_kept"), "", ""));
        } finally {
            client.stop();
        }
        // The original layer must still be queryable by SQL after the refused rename.
        Map<String, Object> sql = job("/api/v2/package/statistic/sql?atlas_data_base_identity=spark:parcels_kept"
                + "&atlas_process_run_sql_expression=select id from parcels_kept&atlas_data_result_identity=spark:parcels_kept_ids", "sql-kept");
        assertEquals("success", sql.get("state"), String.valueOf(sql));
    }

    @Test
    void grpcErrorKeepsTheMessageOfAnUnserializableRootCause() {
        // The anonymous subclass holds a plain Object field, which is not Serializable, so the
        // exception cannot be serialized as a whole; its message must still survive wrap and
        // unwrap.
        Throwable rootCause = new IllegalStateException("column d_x not found") {
            private final Object plan = new Object();
        };
        Throwable unwrapped = GrpcExceptionUtil.unwrapException(GrpcExceptionUtil.wrapException(new RuntimeException(rootCause)));
        assertTrue(String.valueOf(unwrapped.getMessage()).contains("column d_x not found"), String.valueOf(unwrapped));
    }

    /**
     * Layers in EPSG:4326 and EPSG:3857: the filter on the 3857 layer carries its own SRID.
     */
    @Test
    void overlapFilterTakesTheFilteredLayersCrs() {
        RpcDescDataRespond base = RpcDescDataRespond.newBuilder()
                .putDataDesc(GeometryBoundaryUtils.constants.dataDescBoundary(), "POLYGON((0 0, 1 0, 1 1, 0 1, 0 0))")
                .putDataDesc(GeometryBoundaryUtils.constants.dataDescCrs(), "4326")
                .putDataDesc(GeometryBoundaryUtils.constants.dataDescDefaultGeometry(), "geom").build();
        RpcDescDataRespond other = RpcDescDataRespond.newBuilder()
                .putDataDesc(GeometryBoundaryUtils.constants.dataDescBoundary(), "POLYGON((0 0, 1113195 0, 1113195 1118890, 0 1118890, 0 0))")
                .putDataDesc(GeometryBoundaryUtils.constants.dataDescCrs(), "3857")
                .putDataDesc(GeometryBoundaryUtils.constants.dataDescDefaultGeometry(), "shape").build();
        // The result maps a layer index to its filter: 0 for base, which gets none, and 1 for
        // other, whose filter uses its geometry column shape and ends with its SRID 3857.
        Map<Integer, String> filters = GeometryBoundaryUtils.getExtraFilter(base, other, 0.5);
        assertFalse(filters.containsKey(0), String.valueOf(filters));
        assertTrue(filters.get(1).startsWith("st_intersects(shape, ") && filters.get(1).endsWith(", 3857))"), String.valueOf(filters));
    }

    @Test
    void serverKeyAndHeartbeatInRedis() throws Exception {
        // The key is /atlas/server: followed by this host's address and the HTTP port; its JSON
        // value must carry the same port.
        String key = "/atlas/server:" + InetAddress.getLocalHost().getHostAddress() + "-" + port;
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            String value = jedis.get(key);
            assertNotNull(value, "no key " + key);
            assertTrue(value.contains("\"port\":" + port), value);
        }
        // the heartbeat is published every 20 seconds on /atlas/heartbeat
        String[] heartbeat = new String[1];
        // A separate connection is needed because subscribe blocks the thread that calls it until
        // unsubscribe.
        Jedis subscriber = new Jedis("localhost", 6379);
        JedisPubSub pubSub = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                // Messages that do not name this server's key are ignored; unsubscribe then ends
                // subscribe and lets the thread finish.
                if (message.contains(key)) {
                    heartbeat[0] = message;
                    unsubscribe();
                }
            }
        };
        Thread thread = new Thread(() -> subscriber.subscribe(pubSub, "/atlas/heartbeat"));
        thread.start();
        // Thirty seconds covers more than one heartbeat period; if nothing arrived, unsubscribe
        // releases the blocked thread before the connection closes.
        thread.join(TimeUnit.SECONDS.toMillis(30));
        if (pubSub.isSubscribed()) {
            pubSub.unsubscribe();
        }
        subscriber.close();
        assertNotNull(heartbeat[0], "no heartbeat within 30 s");
        // The heartbeat's instruction field must be HEART.
        assertTrue(heartbeat[0].contains("\"instruction\":\"HEART\""), heartbeat[0]);
    }
}
