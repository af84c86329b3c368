/*
 * Exercises MongoTileDataSource and its tile datasets against an in-memory MongoServer bound to a
 * free local port. One server and one connected data source are opened in start and closed in
 * stop, and every test shares them, so each test uses its own dataset name. The tests cover
 * creating, reopening and deleting datasets, batched and direct tile writes, metadata timestamps,
 * and the tile range that TileTransform derives from an extent.
 */
package com.garralin.adf.gis.tile;

import com.garralin.adf.gis.tile.meta.MapExtent;
import com.garralin.adf.gis.tile.meta.TileRange;
import com.garralin.adf.gis.tile.meta.TileSchema;
import com.garralin.adf.gis.tile.meta.TileTransform;
import com.garralin.adf.gis.tile.mongo.MongoTileDataSource;
import com.mongodb.client.model.Filters;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.net.InetSocketAddress;

import static org.junit.jupiter.api.Assertions.*;

class MongoTileStoreTest {
    private static MongoServer server;
    private static MongoTileDataSource dataSource;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system choose a free port; getLocalAddress then reports it for the
        // host:port/tiles connection string.
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        dataSource = new MongoTileDataSource("127.0.0.1:" + address.getPort() + "/tiles", null, null);
        dataSource.connect();
    }

    @AfterAll
    static void stop() {
        dataSource.close();
        server.shutdown();
    }

    @Test
    void putsAndGetsTilesOfATileRange() {
        TileMeta meta = new TileMeta();
        meta.setName("basemap");
        meta.setTileType(TileType.RasterTile);
        meta.setDataFormat("png");
        meta.setStartLevel(2);
        meta.setEndLevel(3);
        meta.setTileSchema(TileSchema.WebMercator);
        ITileDataset dataset = dataSource.createDataset(meta);
        // A second createDataset with the same name must fail.
        assertThrows(RuntimeException.class, () -> dataSource.createDataset(meta));

        // a quarter of the world at level 2: tiles (col 0..1, row 0..1) of the 4x4 OSM grid
        double half = -TileSchema.WebMercator.getOriginX();
        MapExtent extent = new MapExtent(BigDecimal.valueOf(-half), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.valueOf(half));
        // firstRow 0 for the extent above y 0 shows that rows are counted from the top edge of the
        // grid.
        TileRange range = TileTransform.worldToTile(extent, 2, TileSchema.WebMercator);
        assertEquals(0, range.getFirstCol());
        assertEquals(0, range.getFirstRow());
        assertEquals(2, range.getColCount());
        assertEquals(2, range.getRowCount());

        // Tiles written between startWrite and commitWrite(true) are saved at the commit;
        // commitWithoutSaveDropsThePendingTiles covers commitWrite(false).
        dataset.startWrite();
        for (int row = range.getFirstRow(); row < range.getFirstRow() + range.getRowCount(); row++) {
            for (int col = range.getFirstCol(); col < range.getFirstCol() + range.getColCount(); col++) {
                TileData tile = new TileData();
                tile.setLevel(2);
                tile.setRow(row);
                tile.setCol(col);
                tile.setFormat("png");
                // Each payload holds the tile's own row and column, so a read-back shows which
                // cell it came from.
                tile.setData(new byte[]{(byte) row, (byte) col});
                dataset.writeTile(tile, true);
            }
        }
        dataset.commitWrite(true);

        ITileDataset reopened = dataSource.getDataset("basemap");
        // getTile takes level, row, col in that order: (2, 1, 0) returns {1, 0}, the payload
        // written for row 1, col 0.
        TileData tile = reopened.getTile(2, 1, 0);
        assertArrayEquals(new byte[]{1, 0}, tile.getData());
        assertEquals("png", tile.getFormat());
        // Row 2, col 2 lies outside the written range and gives null, not an exception.
        assertNull(reopened.getTile(2, 2, 2));
        assertTrue(reopened.deleteTile(2, 1, 0));
        assertFalse(reopened.existTile(2, 1, 0));
        // Deleting one tile leaves its neighbour at row 0, col 1 in place.
        assertTrue(reopened.existTile(2, 0, 1));

        TileMeta stored = reopened.getTileMeta();
        // getLevels lists every level from startLevel to endLevel: 2 and 3.
        assertEquals(java.util.Arrays.asList(2, 3), stored.getLevels());
        assertEquals(TileSchema.WebMercator.getOriginX(), stored.getTileSchema().getOriginX());
        assertEquals(1, dataSource.getDatasets(TileType.RasterTile).size());
        assertEquals(0, dataSource.getDatasets(TileType.TerrainTile).size());

        dataSource.deleteDataset("basemap");
        // After deleteDataset, getDataset gives null rather than throwing.
        assertNull(dataSource.getDataset("basemap"));
    }

    @Test
    void connectsToADatabaseWithoutCollections() {
        // A database named empty, with nothing written to it, must still connect and report true.
        MongoTileDataSource empty = new MongoTileDataSource("127.0.0.1:" + server.getLocalAddress().getPort() + "/empty", null, null);
        assertTrue(empty.connect());
        empty.close();
    }

    @Test
    void updateKeepsTheInputTime() throws Exception {
        TileMeta meta = rasterMeta("inputtime");
        dataSource.createDataset(meta);
        // The input time is read straight from the stored metadata document as a string.
        String inputTime = storedMeta("inputtime").getString(MongoTileDataSource.F_INPUTTIME);
        // The update time is later read back and compared in whole seconds, so sleeping 1.1 s
        // guarantees it lands in a different second from the input time.
        Thread.sleep(1100);
        meta.setTag("roads");
        assertTrue(dataSource.updateTileMeta(meta));
        Document stored = storedMeta("inputtime");
        assertEquals("roads", stored.getString(MongoTileDataSource.F_TAG));
        // updateTileMeta keeps the input time written at creation and changes only the update
        // time.
        assertEquals(inputTime, stored.getString(MongoTileDataSource.F_INPUTTIME));
        assertNotEquals(inputTime, stored.getString(MongoTileDataSource.F_UPDATETIME));
        long readBack = dataSource.getDataset("inputtime").getTileMeta().getUpdateTime().getTime();
        // updateTileMeta sets the update time on the passed meta. The comparison divides both
        // values by 1000 so that milliseconds lost in storage do not matter.
        assertEquals(meta.getUpdateTime().getTime() / 1000, readBack / 1000);
    }

    @Test
    void writingAStoredTileWithoutOverwriteKeepsTheOldOne() {
        ITileDataset dataset = dataSource.createDataset(rasterMeta("nooverwrite"));
        // Without overwrite, two direct writes and one batched write to the same cell all leave
        // the first tile, byte 1, as the only document.
        dataset.writeTile(tile(1), false);
        dataset.writeTile(tile(2), false);
        dataset.startWrite();
        dataset.writeTile(tile(3), false);
        dataset.commitWrite(true);
        // Counts documents in the collection named after the dataset, through the data source's
        // mongoDatabase field.
        assertEquals(1, dataSource.mongoDatabase.getCollection("nooverwrite").countDocuments());
        assertArrayEquals(new byte[]{1}, dataset.getTile(4, 5, 6).getData());
    }

    @Test
    void commitWithoutSaveDropsThePendingTiles() {
        ITileDataset dataset = dataSource.createDataset(rasterMeta("unsaved"));
        dataset.startWrite();
        dataset.writeTile(tile(1), true);
        // commitWrite(false) drops the tile written after startWrite, so no tile exists at level
        // 4, row 5, col 6.
        dataset.commitWrite(false);
        assertFalse(dataset.existTile(4, 5, 6));
    }

    /**
     * Minimal metadata with a name, the raster type and the WebMercator schema; levels and format
     * are left unset.
     */
    private static TileMeta rasterMeta(String name) {
        TileMeta meta = new TileMeta();
        meta.setName(name);
        meta.setTileType(TileType.RasterTile);
        meta.setTileSchema(TileSchema.WebMercator);
        return meta;
    }

    /**
     * Every tile from this helper goes to level 4, row 5, col 6 and differs only in its one-byte
     * payload, so repeated writes hit the same cell.
     */
    private static TileData tile(int value) {
        TileData tile = new TileData();
        tile.setLevel(4);
        tile.setRow(5);
        tile.setCol(6);
        tile.setFormat("png");
        tile.setData(new byte[]{(byte) value});
        return tile;
    }

    /**
     * Raw metadata document of a dataset from the META_TABLENAME collection, matched on
     * F_TABLENAME; first() gives null when no document matches.
     */
    private static Document storedMeta(String name) {
        return dataSource.mongoDatabase.getCollection(MongoTileDataSource.META_TABLENAME)
                .find(Filters.eq(MongoTileDataSource.F_TABLENAME, name)).first();
    }
}
