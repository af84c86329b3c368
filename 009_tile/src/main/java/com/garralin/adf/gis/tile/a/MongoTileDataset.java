/*
 * Stores the tiles of one dataset in a MongoDB collection named after the dataset, one document
 * per tile found by a "row_col_level" key string. Reads and unbatched writes go straight to the
 * collection. After startWrite, deletes and writes are queued as bulk write models, flushed every
 * 1000 models and finally by commitWrite. Metadata is owned by the data source: updateTileMeta
 * goes through it and only then refreshes the cached name, alias and type. The batch flag and
 * queue are plain instance fields, so batch mode belongs to one dataset object.
 */
package com.garralin.adf.gis.tile.a;

import com.garralin.adf.gis.tile.ITileDataset;
import com.garralin.adf.gis.tile.TileData;
import com.garralin.adf.gis.tile.TileMeta;
import com.garralin.adf.gis.tile.TileType;
import com.garralin.adf.gis.tile.mongo.MongoTileDataSource;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.DeleteOneModel;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.UpdateOneModel;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.WriteModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.Binary;

/**
 * mongo数据库瓦片数据集
 *
 */
public class MongoTileDataset implements ITileDataset {

    private String name;
    private String aliasName;
    private TileType tileType;

    private TileMeta tileMeta;
    private MongoTileDataSource dataSource;
    private MongoCollection<Document> collection;

    /**
     * SimpleDateFormat is not thread-safe, so writeTile formats under a lock on this shared
     * instance.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Set by startWrite and cleared by commitWrite; while true, deleteTile and writeTile add
     * models to batchModels instead of writing at once.
     */
    private boolean batchWrite = false;
    private List<WriteModel<Document>> batchModels = null;

    public MongoTileDataset(MongoTileDataSource tileDataSource, TileMeta tileMeta)
    {
        // One dataset maps to one collection, named by the metadata name.
        this.collection = tileDataSource.mongoDatabase.getCollection(tileMeta.getName());
        this.dataSource = tileDataSource;
        this.tileMeta = tileMeta;
        this.name = tileMeta.getName();
        this.aliasName = tileMeta.getAliasName();
        this.tileType = tileMeta.getTileType();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public TileType getType() {
        return this.tileType;
    }

    @Override
    public TileMeta getTileMeta() {
        return this.tileMeta;
    }

    @Override
    public String getAliasName() {
        return this.aliasName;
    }

    @Override
    public boolean updateTileMeta(TileMeta newTileMeta) {
        // The data source decides whether the update succeeds; on failure the cached fields keep
        // their old values.
        if (this.dataSource.updateTileMeta(newTileMeta)){
            this.tileMeta = newTileMeta;
            this.name = tileMeta.getName();
            this.aliasName = tileMeta.getAliasName();
            this.tileType = tileMeta.getTileType();
            return true;
        }
        return false;
    }

    @Override
    public List<Integer> getAllLevels() {
        List<Integer> levels = new ArrayList<>();
        // distinct yields each stored level once, in no promised order; the finally block closes
        // the cursor even if iteration throws.
        MongoCursor<Integer> cursor = collection.distinct("level", Integer.class).iterator();
        try {
            while (cursor.hasNext()) {
                levels.add(cursor.next());
            }
            return levels;
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean existTile(int level, int row, int col) {
        // Keys put row first, then col, then level: level 3, row 5, col 7 gives "5_7_3", the same
        // key writeTile stores.
        Bson filter = Filters.eq("key", String.format("%d_%d_%d", row, col, level));
        Document foundDoc = collection.find(filter).first();
        if (null != foundDoc)
            return true;
        return false;
    }

    @Override
    public TileData getTile(int level, int row, int col) {
        Bson filter = Filters.eq("key", String.format("%d_%d_%d", row, col, level));
        Document foundDoc = collection.find(filter).first();
        if (null != foundDoc) {
            // A document with no binary data field, or one whose payload is null, gives null just
            // as a missing tile does.
            Binary data = foundDoc.get("data", Binary.class);
            if (data == null)
                return null;

            byte[] oData = data.getData();
            if (oData == null)
                return null;

            TileData tileData = new TileData();
            tileData.setLevel(level);
            tileData.setRow(row);
            tileData.setCol(col);
            // The format comes from the "type" field that writeTile filled from
            // TileData.getFormat.
            tileData.setFormat( foundDoc.get("type", String.class));
            tileData.setData(oData);
            return tileData;
        }
        return null;
    }

    @Override
    public boolean deleteTile(int level, int row, int col) {
        Bson filter = Filters.eq("key", String.format("%d_%d_%d", row, col, level));
        // In batch mode the delete only joins the queue and takes effect at the next flush, so
        // existTile can still find the tile until then.
        if (batchWrite) {
            DeleteOneModel deleteOneModel = new DeleteOneModel(filter);
            this.batchModels.add(deleteOneModel);
            // At 1000 queued models they go out in one bulkWrite and the queue starts empty again;
            // commitWrite sends whatever remains.
            if (this.batchModels.size() >= 1000) {
                collection.bulkWrite(this.batchModels);
                this.batchModels.clear();
            }
        }
        else
            collection.deleteOne(filter);
        // Returns true even when no document matched the key.
        return true;
    }

    @Override
    public boolean writeTile(TileData tile, boolean overwrite) {
        int level = tile.getLevel();
        int row = tile.getRow();
        int col = tile.getCol();
        // The delete is run or queued before the insert, so the plain insert below cannot leave
        // two documents with one key; in batch mode both land in the same list in that order, and
        // bulkWrite applies an ordered list in sequence.
        if (overwrite)
            this.deleteTile(level, row, col);

        Document document = new Document();
        document.put("key", row + "_" + col + "_" + level);
        // The name adds a fixed "_TDT" suffix to the key, e.g. "5_7_3_TDT".
        document.put("name", row + "_" + col + "_" + level + "_TDT");
        document.put("row", row);
        document.put("col", col);
        document.put("level", level);
        String time;
        synchronized (DATE_FORMAT) {
            time = DATE_FORMAT.format(new Date());
        }
        document.put("time", time);
        document.put("type", tile.getFormat());
        document.put("data", tile.getData());
        // Without overwrite the document is only inserted when no tile has its key yet (an upsert
        // that sets fields on insert only), so an existing tile stays the only one.
        UpdateOneModel<Document> keepModel = new UpdateOneModel<>(Filters.eq("key", document.get("key")),
                new Document("$setOnInsert", document), new UpdateOptions().upsert(true));
        if (this.batchWrite) {
            WriteModel<Document> insertModel = overwrite ? new InsertOneModel<>(document) : keepModel;
            this.batchModels.add(insertModel);
            // Same 1000-model flush as deleteTile; if an overwrite's delete and insert fall on
            // either side of a flush, the earlier flush still keeps them in order.
            if (this.batchModels.size() >= 1000) {
                collection.bulkWrite(this.batchModels);
                this.batchModels.clear();
            }
        }
        else if (overwrite)
            collection.insertOne(document);
        else
            collection.updateOne(keepModel.getFilter(), keepModel.getUpdate(), keepModel.getOptions());
        return true;
    }

    @Override
    public void startWrite() {
        // The key index serves the key lookups of existTile, getTile, deleteTile and the upserts;
        // calling createIndex again for the same index has no effect.
        this.batchWrite = true;
        this.batchModels = new ArrayList<>();
        //建立key索引
        collection.createIndex(new Document("key", 1));
    }

    @Override
    public void commitWrite(boolean save) {
        // Calling this without startWrite fails on a null batchModels; without save the pending
        // models are dropped.
        this.batchWrite = false;
        // The flag is cleared first so later calls write directly; an empty queue is skipped
        // because bulkWrite needs at least one request.
        if (save && this.batchModels.size() > 0) {
            collection.bulkWrite(this.batchModels);
        }
        // The list is cleared rather than set to null, so a second commitWrite does not fail; the
        // next startWrite replaces it anyway.
        this.batchModels.clear();
    }
}
