/*
 * Exercises the IME and vector-tile server clients against servers opened for each test, and the
 * read timeout of HttpClientUtil.doGet. Each server test publishes services through the client,
 * lists and filters them with paging, then deletes them. Later assertions in a test depend on what
 * earlier steps of the same test published. The helpers dataset and imeParams build publish
 * parameters, and names reduces a service list to its names in list order.
 */
package com.garralin.adf.gis.geosrv;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.gis.basic.PageList;
import com.garralin.adf.gis.geosrv.ime.IMEServer;
import com.garralin.adf.gis.geosrv.ime.IMEServicePublishParams;
import com.garralin.adf.gis.geosrv.publish.PublishDataset;
import com.garralin.adf.gis.geosrv.util.HttpClientUtil;
import com.garralin.adf.gis.geosrv.vtile.VTileDataService;
import com.garralin.adf.gis.geosrv.vtile.VTileServer;
import com.garralin.adf.gis.geosrv.vtile.VTileService;
import com.garralin.adf.gis.geosrv.vtile.VTileServicePublishParams;
import com.garralin.atlas.stubs.gisservers.ImeServerStandIn;
import com.garralin.atlas.stubs.gisservers.VTileServerStandIn;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class GeoServerClientTest {

    /**
     * Builds a dataset with fixed user and password; type goes through as the dbType string, "2"
     * in every call here.
     */
    private static PublishDataset dataset(String url, String type, String name) {
        PublishDataset dataset = new PublishDataset();
        dataset.setDbUrl(url);
        dataset.setDbUser("atlas");
        dataset.setDbPassword("atlas");
        dataset.setDbType(type);
        dataset.setDatasetName(name);
        return dataset;
    }

    /**
     * The alias is the name plus " alias", which the final lookup of "imagery" checks.
     */
    private static IMEServicePublishParams imeParams(String name, ServiceType type, PublishDataset dataset) {
        IMEServicePublishParams params = new IMEServicePublishParams();
        params.setServiceName(name);
        params.setServiceAliasName(name + " alias");
        params.setServiceType(type);
        params.setPublishDataset(dataset);
        return params;
    }

    @Test
    void imeServerPublishesListsReloadsAndDeletes() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (ImeServerStandIn standIn = new ImeServerStandIn()) {
            // The URL is given with a trailing slash, and getUrl returns it without the slash.
            IMEServer server = new IMEServer(standIn.getUrl() + "/", null, null);
            assertTrue(server.testConnect());
            assertEquals(standIn.getUrl(), server.getUrl());

            PublishDataset images = dataset("localhost:5432/atlas", "2", "public.images");
            IGeoService dtile = server.publishService(imeParams("imagery", ServiceType.DTileService, images));
            assertEquals(ServiceType.DTileService, dtile.getServiceType());
            // A DTile service URL is the server URL, then /rest/, the service name and /dtile.
            assertEquals(standIn.getUrl() + "/rest/imagery/dtile", dtile.getServiceUrl());
            // the same database is reused as the datasource of the next service
            server.publishService(imeParams("dem", ServiceType.TerrainService, dataset("localhost:5432/atlas", "2", "dem")));
            IGeoService tiles = server.publishService(imeParams("basemap", ServiceType.RasterTileService, dataset("localhost:5432/atlas", "2", "tiles")));
            // A raster tile service is served under /wmts.
            assertTrue(tiles.getServiceUrl().endsWith("/rest/basemap/wmts"));
            assertEquals(ServiceType.Annotation3dService,
                    server.publishService(imeParams("labels", ServiceType.Annotation3dService, images)).getServiceType());
            // POIService is refused with a RuntimeException, so it adds nothing to the four
            // services counted below.
            assertThrows(RuntimeException.class, () -> server.publishService(imeParams("poi", ServiceType.POIService, images)));

            // Four services: imagery, dem, basemap and labels.
            assertEquals(4, server.getServices().size());
            // Filtered to DTile and Terrain types with keyword "m", page 0 of size 10 gives
            // imagery and dem in publish order; basemap also contains "m" but is a raster tile
            // service.
            PageList<IGeoService> page = server.getServices(Arrays.asList(ServiceType.DTileService, ServiceType.TerrainService), "m", 0, 10);
            assertEquals(Arrays.asList("imagery", "dem"), names(page.getList()));
            // With no filters, arguments 1 and 3 return only labels: page 0 of three is imagery,
            // dem, basemap, so page 1 holds the fourth service. The index is therefore a page
            // number, not an offset.
            assertEquals(Collections.singletonList("labels"), names(server.getServices(null, null, 1, 3).getList()));

            assertTrue(server.reloadRasterService("imagery"));
            // The terrain service dem cannot be reloaded as a raster service, so the answer is
            // false.
            assertFalse(server.reloadRasterService("dem"));

            server.deleteService(ServiceType.TerrainService, "dem");
            assertNull(server.getService(ServiceType.TerrainService, "dem"));
            // Deleting a service that is already gone throws rather than passing silently.
            assertThrows(RuntimeException.class, () -> server.deleteService(ServiceType.TerrainService, "dem"));
            assertEquals("imagery alias", server.getService(ServiceType.DTileService, "imagery").getAliasName());
        }
    }

    @Test
    void vectorTileServerPublishesCutsStylesAndDeletes() throws Exception {
        try (VTileServerStandIn standIn = new VTileServerStandIn()) {
            // Unlike the IME client, the base URL is given without a trailing slash; the map
            // server URL is that URL plus /map.
            VTileServer server = new VTileServer(standIn.getUrl(), null, null);
            assertTrue(server.testConnect());
            assertEquals(standIn.getUrl() + "/map", server.getMapServerUrl());
            assertEquals(1, server.getGrids().size());

            VTileServicePublishParams params = new VTileServicePublishParams();
            params.setServiceName("roads");
            params.setServiceAliasName("Roads");
            // A mutable list is needed because publishService rewrites the names in it, as checked
            // after publishing.
            params.setFieldNameList(new ArrayList<>(Arrays.asList("NAME", "Kind")));
            params.setGeometryField("GEOM");
            params.setFeatureType(1);
            params.setPublishDataset(dataset("localhost:5432/atlas", "2", "public.Roads"));
            // no tile cache database registered yet
            assertThrows(RuntimeException.class, () -> server.publishService(params));

            // Registers a MongoDB tile cache datasource by posting the form to save.do directly;
            // after that the client sees one Mongo datasource and publishing succeeds.
            Map<String, String> cache = new HashMap<>();
            cache.put("name", "tilecache");
            cache.put("type", VTileServerStandIn.MONGODB_TYPE);
            cache.put("source", "1");
            cache.put("connectionContent", "{\"address\":\"localhost:27017/tiles\"}");
            HttpClientUtil.doPost(standIn.getUrl() + "/datasource/save.do", cache);
            assertEquals(1, server.getMongoDatasource().size());

            VTileService service = (VTileService) server.publishService(params);
            assertEquals("Roads", service.getAliasName());
            // the first attempt left a data service "roads", so this one is registered as "roads_1"
            assertEquals(1, service.getDataServiceIds().size());
            // The published service carries style id ws and exactly one style.
            assertEquals("ws", service.getStyleId());
            assertEquals(1, server.getServiceStyles(service.getId()).size());
            // publishService lower-cased the field names of params in place: NAME and Kind became
            // name and kind.
            assertEquals(Arrays.asList("name", "kind"), params.getFieldNameList());

            assertEquals(1, server.getServices().size());
            // A type filter that leaves out VectorTileService finds nothing.
            assertEquals(0, server.getServices(Collections.singletonList(ServiceType.DTileService), null, 0, 10).getList().size());
            // The keyword road matches the service roads as a substring.
            assertEquals(1, server.getServices(null, "road", 0, 10).getTotal().intValue());
            // A keyword containing & and keyWord= finds nothing, so the client sends the whole
            // keyword as one parameter value; it does not end up as a second keyWord parameter.
            assertEquals(0, server.getServices(null, "x&keyWord=road", 0, 10).getTotal().intValue());
            // Republishing the same params under a name with non-ASCII text, a space and & checks
            // that such a name survives publish, keyword search and delete.
            params.setServiceName("道路 a&b");
            server.publishService(params);
            assertEquals(1, server.getServices(null, "道路 a&b", 0, 10).getTotal().intValue());
            // a keyword already encoded in the url reaches the server as written
            assertEquals(1, JSONObject.parseObject(HttpClientUtil.doGet(standIn.getUrl()
                    + "/service/vector/list.do?keyWord=%E9%81%93%E8%B7%AF%20a%26b")).getIntValue("total"));
            // Removing this second service leaves only roads, so the final count can drop to zero.
            server.deleteService(ServiceType.VectorTileService, "道路 a&b");

            // Prepends the data service id "none". reCreateCache and stopCutData only need to
            // return without throwing when given an id and a task that do not exist.
            service.getDataServiceIds().add(0, "none");
            server.reCreateCache(service);
            VTileDataService dataService = new VTileDataService();
            dataService.setTaskId("none");
            server.stopCutData(dataService);

            server.deleteService(ServiceType.VectorTileService, "roads");
            assertNull(server.getService(ServiceType.VectorTileService, "roads"));
            assertEquals(0, server.getServices().size());
        }
    }

    @Test
    void getGivesUpOnAServerThatNeverAnswers() throws Exception {
        // A loopback socket with backlog 1 that never accepts: the connect completes in the
        // backlog but no reply ever comes, so only the 500 ms read timeout can end doGet.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/list";
            // The preemptive five-second bound turns a doGet that ignored its timeout into a test
            // failure instead of a hang.
            assertTimeoutPreemptively(Duration.ofSeconds(5),
                    () -> assertThrows(SocketTimeoutException.class, () -> HttpClientUtil.doGet(url, null, null, 500)));
        }
    }

    private static List<String> names(List<IGeoService> services) {
        List<String> names = new ArrayList<>();
        services.forEach(s -> names.add(s.getName()));
        return names;
    }
}
