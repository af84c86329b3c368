package com.garralin.adf.gis.tile.mongo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;
import com.garralin.adf.gis.tile.TileMeta;
import com.garralin.adf.gis.tile.TileType;
import com.garralin.adf.gis.tile.a.MongoTileDataset;
import com.garralin.adf.gis.tile.meta.LODInfo;
import com.garralin.adf.gis.tile.meta.SpatialReference;
import com.garralin.adf.gis.tile.meta.TileSchema;
import com.garralin.adf.gis.tile.meta.YAxis;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.result.UpdateResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoTileDataSource implements ITileDataSource{

    private final static Logger LOG = LoggerFactory.getLogger(MongoTileDataSource.class);

    /**
     * Name of the collection that holds one document per dataset; the F_ constants below are the
     * field names used inside those documents, and F_TABLENAME doubles as the name of the
     * dataset's tile collection.
     */
    public final static String META_TABLENAME = "TBTILE_META";
    public final static String F_TABLENAME = "F_TableName";
    public final static String F_DATASETNAME = "F_TableDatasetName";
    public final static String F_TILETYPE = "F_TileType";
    public final static String F_STARTLEVEL = "F_StartLevel";
    public final static String F_ENDLEVEL = "F_EndLevel";
    public final static String F_LEVELS = "F_Levels";
    public final static String F_XMAX="F_Xmax";
    public final static String F_XMIN="F_Xmin";
    public final static String F_YMAX="F_Ymax";
    public final static String F_YMIN="F_Ymin";
    public final static String F_ORIGIN="F_Origin";
    public final static String F_CS="F_CoordinateSystem";
    public final static String F_WKID="F_Wkid";
    public final static String F_YAXIS = "F_YAxis";
    public final static String F_TILESIZE="F_TileSize";
    public final static String F_UPDATETIME="F_UpdateTime";
    public final static String F_INPUTTIME="F_InputTime";
    public final static String F_LODINFOS="F_LodInfos";
    public final static String F_FORMAT="F_TileImageType";
    public final static String F_VERSION="F_Version";
    public final static String F_TAG="F_Tag";

    // 服务地址
    private final String serverAddress;
    //用户名
    private final String userName;
    //密码
    private final String password;
    // 数据库名称
    private String databaseName;
    /**
     * Created by connect and released by close; listDatabaseNames and the connection checks use it
     * directly.
     */
    private MongoClient mongoClient;
    /**
     * Null until connect runs, so dataset methods called before connect fail with a
     * NullPointerException.
     */
    public MongoDatabase mongoDatabase;

    /**
     * 构造函数
     * @param url  格式 ip:port 或 ip:port/database，后者表示指定数据库连接
     * @param userName  为null表示不需要用户名密码连接
     * @param password  密码
     */
    public MongoTileDataSource(String url, String userName, String password){
        this.userName = userName;
        this.password = password;

        // Only a slash after the first character splits the URL: "host:27017/tiles" gives server
        // "host:27017" and database "tiles", while a URL without a slash, or one whose only slash
        // comes first, keeps the whole text as the server and uses "admin".
        int idx = url.lastIndexOf("/");
        if(idx > 0){
            serverAddress = url.substring(0, idx);
            databaseName = url.substring(idx + 1);
        }else{
            this.serverAddress = url;
            this.databaseName = "admin";
        }

    }

    @Override
    public String getConnectionString() {
        // Credentials go into this string as given, without percent-encoding, and the database
        // part of the URL is left out, unlike the URI that connect builds.
        if(userName != null && password != null){
            return String.format("mongodb://%s:%s@%s", userName, password, serverAddress );
        }else{
            return String.format("mongodb://%s", serverAddress);
        }
    }

    @Override
    public boolean connect() {
        // Without credentials the database sits in the URI path; with credentials the path is
        // empty and the same name is sent as authSource, so users are checked against that
        // database.
        ConnectionString connectString = new ConnectionString("mongodb://" + this.serverAddress + '/' + this.databaseName);
        if(userName != null && userName.length() > 0 && password != null){
            connectString = new ConnectionString(String.format("mongodb://%s:%s@%s/?authSource=%s", encodeCredential(this.userName), encodeCredential(this.password), this.serverAddress, this.databaseName));
        }
        // Connections time out after 10 seconds and socket reads after 30; the pool keeps between
        // 10 and 400 connections and makes a caller wait up to 3000 seconds for a free one.
        MongoClientSettings.Builder builder =  MongoClientSettings.builder().applyConnectionString(connectString)
                .applyToSocketSettings(builder2 -> builder2.connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS))
                .applyToConnectionPoolSettings(builder1 -> builder1.maxWaitTime(3000, TimeUnit.SECONDS)
                        .minSize(10).maxSize(400));
        mongoClient = MongoClients.create(builder.build());
        // Both branches return true, so a server that can't be reached or a bad login shows up as
        // an exception thrown by the listing call, never as false.
        if(databaseName != null) {
            this.mongoDatabase = this.mongoClient.getDatabase(databaseName);
            // The listing forces a real round trip to the server; a database with no collections
            // gives no name but still answers true.
            this.mongoDatabase.listCollectionNames().first();
            return true;
        }else{
            this.mongoClient.listDatabaseNames().first();
            return true;
        }
    }

    /**
     * Percent-encodes a user name or password so that characters such as ':' or '@' can't break
     * the URI built in connect.
     */
    private static String encodeCredential(String value) {
        try {
            // The driver decodes %XX only, so a space must be %20 rather than +.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch only wraps the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        if(this.mongoClient != null){
            this.mongoClient.close();
        }
    }

    public List<String> listDatabaseNames()
    {
        List<String> list = new ArrayList<>();
        // Lists the databases on the server, so it needs a prior connect and enough rights to see
        // them.
        return this.mongoClient.listDatabaseNames().into(list);
    }

    @Override
    public List<ITileDataset> getDatasets() {
        MongoCollection<Document> collection = this.mongoDatabase.getCollection(META_TABLENAME);
        //尝试找到要蚕食的响应的文档
        FindIterable<Document> findIterable = collection.find();

        // The cursor is closed in the finally block, so a failure while mapping one document still
        // frees the server cursor.
        MongoCursor<Document> cursor = findIterable.iterator();
        List<ITileDataset> result = new ArrayList<>();
        try {
            //迭代查询出来的文档
            while (cursor.hasNext()) {
                TileMeta meta = toTileMeta(cursor.next());
                // toTileMeta gives null for a malformed document or one whose type is "注记", and
                // such documents never become datasets.
                if(meta != null)
                    result.add(new MongoTileDataset(this, meta));
            }
        }finally {
            cursor.close();
        }
        return result;
    }

    @Override
    public List<ITileDataset> getDatasets(TileType... eTypes) {
        List<ITileDataset> datasets = getDatasets();
        // A null array returns every dataset, but an empty array returns an empty list, because
        // nothing is contained in an empty list.
        if(eTypes == null)return datasets;

        return datasets.stream().filter(dataset-> Arrays.asList(eTypes).contains(dataset.getType())).collect(Collectors.toList());
    }

    @Override
    public ITileDataset getDataset(String name) {
        MongoCollection<Document> dbCollection = this.mongoDatabase.getCollection(META_TABLENAME);
        //尝试找到要蚕食的响应的文档
       Document doc = dbCollection.find(Filters.eq(F_TABLENAME,name)).first();
       if(doc == null)return null;

       // A document that exists but can't be mapped gives the same null as a name that is missing.
       TileMeta meta = toTileMeta(doc);
       if(meta != null)
           return new MongoTileDataset(this, meta);
       else {
           return null;
       }
    }

    @Override
    public ITileDataset createDataset(TileMeta tileMeta) {
        MongoCollection<Document> dbCollection = this.mongoDatabase.getCollection(META_TABLENAME);
        String collectionName = tileMeta.getName();
        // An empty or missing alias falls back to the dataset name, so the stored
        // F_TableDatasetName is never empty.
        if(tileMeta.getAliasName() == null || tileMeta.getAliasName().length() == 0){
            tileMeta.setAliasName(collectionName);
        }
        //尝试找到要蚕食的响应的文档
        Document doc = dbCollection.find(Filters.eq(F_TABLENAME,collectionName)).first();
        // Names are unique among metadata documents; a second create with the same name throws
        // before anything is written.
        if(doc != null){
            throw new RuntimeException("数据集已存在 : "+collectionName);
        }

        // The metadata document is inserted before the tile collection is created, so if creating
        // the collection or its index fails, the metadata stays behind.
        tileMeta.setUpdateTime(new Date());
        dbCollection.insertOne(toDocument(tileMeta));

        mongoDatabase.createCollection(collectionName);
        // Tiles are looked up by their "key" field, so an ascending index on it is built when the
        // collection is made.
        mongoDatabase.getCollection(collectionName).createIndex(new Document("key",1));
        return new MongoTileDataset(this, tileMeta);
    }

    @Override
    public void deleteDataset(String name) {
        MongoCollection<Document> collections = this.mongoDatabase.getCollection(META_TABLENAME);
        // deleteOne removes only the first match, which is enough while createDataset keeps names
        // unique.
        collections.deleteOne(Filters.eq(F_TABLENAME, name));

        this.mongoDatabase.getCollection(name).drop();
    }

    public boolean updateTileMeta(TileMeta tileMeta){
        MongoCollection<Document> collection = this.mongoDatabase.getCollection(META_TABLENAME);
        Document findDoc = collection.find(Filters.eq(F_TABLENAME,tileMeta.getName())).first();
        if(findDoc == null)
            return false;

        // The filter takes the name from the stored document and not from the argument, so the
        // update hits the same record that the lookup found.
        Document filter = new Document().append(F_TABLENAME,
                findDoc.getString(F_TABLENAME));

        tileMeta.setUpdateTime(new Date());
        Document newDocument = toDocument(tileMeta);
        // The input time stays as written at creation.
        newDocument.remove(F_INPUTTIME);
        UpdateResult result = collection.updateOne(filter, new Document("$set", newDocument));
        // wasAcknowledged reports only that the server accepted the write, not that a field
        // changed; a document removed between the find and the update still returns true.
        return result.wasAcknowledged();
    }

    /**
     * Every field is written, with null where data is missing, so a $set in updateTileMeta also
     * clears values that the new meta no longer carries.
     */
    private Document toDocument(TileMeta tileMeta){
        Document doc = new Document();
        doc.put(F_TABLENAME, tileMeta.getName());
        doc.put(F_DATASETNAME, tileMeta.getAliasName());

        doc.put(F_STARTLEVEL, tileMeta.getStartLevel());
        doc.put(F_ENDLEVEL, tileMeta.getEndLevel());
        if(tileMeta.getStartLevel() != null && tileMeta.getEndLevel() != null){
            List<Integer> levels = new ArrayList<>();
            // Levels are the inclusive range from start to end: start 3 and end 5 give [3, 4, 5],
            // stored as "3,4,5"; an end below the start gives an empty list and an empty string.
            for(int i = tileMeta.getStartLevel(); i<= tileMeta.getEndLevel(); i++) {
                levels.add(i);
            }
            doc.put(F_LEVELS, levels.stream().map(Object::toString).collect(Collectors.joining(",")));
            tileMeta.setLevels(levels);
        }else{
            doc.put(F_LEVELS, null);
        }
        doc.put(F_XMIN, tileMeta.getXmin());
        doc.put(F_XMAX, tileMeta.getXmax());
        doc.put(F_YMIN, tileMeta.getYmin());
        doc.put(F_YMAX, tileMeta.getYmax());


        // Both times come from the update time; updateTileMeta leaves the stored input time out of
        // its $set, so it keeps the creation time.
        doc.put(F_UPDATETIME, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(tileMeta.getUpdateTime()));
        doc.put(F_INPUTTIME, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(tileMeta.getUpdateTime()));
        doc.put(F_FORMAT, tileMeta.getDataFormat());
        doc.put(F_VERSION, tileMeta.getVersion());
        doc.put(F_TAG, tileMeta.getTag());

        if(tileMeta.getTileSchema() != null){
            TileSchema tileshcema = tileMeta.getTileSchema();
            // A schema without a Y axis is stored as YAxis.OSM, so a round trip through the
            // database fills in that default.
            doc.put(F_YAXIS, tileshcema.getYaxis() == null ? YAxis.OSM.toString() : tileshcema.getYaxis().toString());
            if(tileshcema.getLodInfos() != null) {
                String strLodInfo = LODInfo.toJsonString(tileshcema.getLodInfos());
                doc.put(F_LODINFOS, strLodInfo);
            }else
                doc.put(F_LODINFOS, null);
            if(tileshcema.getSpatialReference() != null){
                doc.put(F_CS,tileshcema.getSpatialReference().getWkt());
                doc.put(F_WKID,tileshcema.getSpatialReference().getWkid());
            }else{
                doc.put(F_CS,null);
                doc.put(F_WKID,null);
            }

            if(tileshcema.getWidth() != null && tileshcema.getHeight() != null){
                // Width and height are joined as "width,height", for example "256,256", and
                // toTileMeta splits on the comma to read them back.
                doc.put(F_TILESIZE,tileshcema.getWidth()+","+tileshcema.getHeight());
            }else{
                doc.put(F_TILESIZE,null);
            }
            if(tileshcema.getOriginX() != null && tileshcema.getOriginY() != null){
                doc.put(F_ORIGIN,tileshcema.getOriginX()+","+tileshcema.getOriginY());
            }else{
                doc.put(F_ORIGIN,null);
            }
        }else{
            doc.put(F_ORIGIN,null);
            doc.put(F_CS,null);
            doc.put(F_WKID,null);
            doc.put(F_YAXIS,null);
            doc.put(F_TILESIZE,null);
            doc.put(F_LODINFOS,null);
        }

        TileType tileType = tileMeta.getTileType();
        // tileMeta.getTileType() must not be null, since a switch on a null enum throws
        // NullPointerException; any type without a case here is stored as null.
        switch (tileType){
            case RasterTile:
                doc.put(F_TILETYPE,"栅格");
                break;
            case TerrainTile:
                doc.put(F_TILETYPE,"地形");
                break;
            case Model3DTile:
                doc.put(F_TILETYPE,"3dtiles");
                break;
            default:
                doc.put(F_TILETYPE,null);
                break;
        }
        return doc;
    }

    /**
     * Any exception while mapping is caught, logged and turned into null, so one bad document is
     * skipped and doesn't break a whole listing.
     */
    private TileMeta toTileMeta(Document doc)
    {
        try {
            TileMeta meta = new TileMeta();
            meta.setName(doc.getString(F_TABLENAME));
            meta.setAliasName(doc.getString(F_DATASETNAME));
            meta.setDataFormat(doc.getString(F_FORMAT));
            meta.setTag(doc.getString(F_TAG));
            meta.setVersion(doc.getString(F_VERSION));
            meta.setUpdateTime(getValue(doc, Date.class, F_UPDATETIME));
            doc.getString(F_UPDATETIME);
            meta.setXmax(getValue(doc, Double.class, F_XMAX));
            meta.setXmin(getValue(doc, Double.class, F_XMIN));
            meta.setYmax(getValue(doc, Double.class, F_YMAX));
            meta.setYmin(getValue(doc, Double.class, F_YMIN));

            TileSchema tileSchema = new TileSchema();
            meta.setTileSchema(tileSchema);

            String strwkt = doc.getString(F_CS);
            // A missing or unreadable wkid becomes 0, which lets the switch below unbox it without
            // a null check.
            Integer wkid = getValue(doc, F_WKID, Integer.class,0);
            //wkt + wkid
            switch (wkid){
                // These codes all map to the shared Web Mercator reference, and any WKT stored
                // with them is ignored.
                case 3785:
                case 900913:
                case 3857:
                case 102100:
                case 102113:
                    tileSchema.setSpatialReference(SpatialReference.WGS84WebMercator);
                    break;
                case 4326://WGS84
                    tileSchema.setSpatialReference(SpatialReference.WGS84);
                    break;
                case 4490 :
                    tileSchema.setSpatialReference(SpatialReference.CGCS2000);
                    break;
                default:
                    // An unknown code keeps its WKT when there is one; with no WKT but a positive
                    // code the reference holds the code alone; with neither, no spatial reference
                    // is set.
                    if(strwkt != null && strwkt.length() > 0){
                        tileSchema.setSpatialReference(new SpatialReference(wkid, strwkt));
                    }else if(wkid > 0){
                        tileSchema.setSpatialReference(new SpatialReference(wkid, strwkt));
                    }
                    break;
            }

            String tileSize = doc.getString(F_TILESIZE);
            if(tileSize != null && tileSize.length() > 0){
                // Both parts must be present: a value such as "256" with no comma makes val[1]
                // throw, and the catch below turns the whole document into null.
                String[] val = tileSize.split(",");
                tileSchema.setWidth(Integer.parseInt(val[0]));
                tileSchema.setHeight(Integer.parseInt(val[1]));
            }

            String origin = doc.getString(F_ORIGIN);
            if(origin != null && origin.length() > 0){
                String[] val = origin.split(",");
                tileSchema.setOriginX(Double.parseDouble(val[0]));
                tileSchema.setOriginY(Double.parseDouble(val[1]));
            }

            meta.setStartLevel(getValue(doc,  Integer.class,F_STARTLEVEL));
            meta.setEndLevel(getValue(doc, Integer.class, F_ENDLEVEL));
            String levels = doc.getString(F_LEVELS);
            // A stored level list wins over the start and end levels, for example "2,4,6" keeps
            // the gaps; the range is used only when the list is absent or empty.
            if(levels != null && levels.length() > 0){
                meta.setLevels(Arrays.stream(levels.split(",")).map(level-> Integer.valueOf(level)).collect(Collectors.toList()));
            }else if(meta.getStartLevel() != null && meta.getEndLevel() != null){
                List<Integer> levelsIns = new ArrayList<>();
                for(int i =meta.getStartLevel(); i<=meta.getEndLevel(); i++) {
                    levelsIns.add(i);
                }
                meta.setLevels(levelsIns);
            }

            String lodInfos = doc.getString(F_LODINFOS);
            if(lodInfos != null && lodInfos.length() > 0) {
                JSONArray jsonArray = JSON.parseArray(lodInfos);
                if (jsonArray != null) {
                    tileSchema.setLodInfos(jsonArray.toJavaList(LODInfo.class));
                }
            }

            String type = doc.getString(F_TILETYPE);
            // Without a stored type the tile type stays unset; known labels map to their enum, any
            // other label counts as raster, and "注记" drops the document.
            if(type != null && type.length() > 0) {
                switch (type){
                    case "栅格":
                        meta.setTileType(TileType.RasterTile);
                        break;
                    case "注记":
                        return null;
                    case "地形":
                        meta.setTileType(TileType.TerrainTile);
                        break;
                    case "3dtiles":
                        meta.setTileType(TileType.Model3DTile);
                        break;
                    default:
                        meta.setTileType(TileType.RasterTile);
                        break;
                }

            }
            return meta;
        }catch (Exception e){
            LOG.error("瓦片元数据读取异常", e);
            return null;
        }
    }

    <T> T getValue(Document document, Class<T> cls, String fieldName)
    {
        // Same conversion with null as the default, so a missing or unreadable field yields null.
        return getValue(document, fieldName, cls, null);
    }

    <T> T getValue(Document document, String fieldName, Class<T> cls, T defaultValue)
    {
        // A missing key and a stored null both give the default; conversion failures later in the
        // method give it too.
        if(!document.containsKey(fieldName)) return defaultValue;
        Object value = document.get(fieldName);
        if(value == null) return defaultValue;
        try
        {
            // Numbers are converted through their text, so a stored Double 12.0 read as Integer
            // makes Integer.valueOf("12.0") throw, and the default comes back after the error is
            // logged.
            if (cls.isAssignableFrom(Double.class))
                return (T) Double.valueOf(value.toString());
            else if (cls.isAssignableFrom(Float.class))
                return (T) Float.valueOf(value.toString());
            else if (cls.isAssignableFrom(Integer.class))
                return (T) Integer.valueOf(value.toString());
            else if (cls.isAssignableFrom(Short.class))
                return (T) Short.valueOf(value.toString());
            else if (cls.isAssignableFrom(Long.class))
                return (T) Long.valueOf(value.toString());
            else if (cls.isAssignableFrom(Boolean.class))
                return (T) Boolean.valueOf(value.toString());
            else if (cls.isAssignableFrom(String.class))
                return (T)value.toString();
            else if (cls.isAssignableFrom(Date.class)) {
                // A stored BSON date comes back as is, while text is tried against the slash
                // patterns used when writing and then the month-first form.
                if(value instanceof Date)
                    return (T)value;
                String strValue = value.toString();
                SimpleDateFormat[] dateFormats = {new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"),
                        new SimpleDateFormat("MM/dd/yyyy HH:mm:ss")};
                for(SimpleDateFormat dateFormat : dateFormats){
                    {
                        // Strict, so that neither pattern accepts the other's text.
                        dateFormat.setLenient(false);
                        try {
                            // The result is a Timestamp, a subclass of Date, so it fits the Date
                            // the caller asked for.
                            return (T)new Timestamp(dateFormat.parse(strValue).getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // When both patterns fail, null comes back and not the given default.
                return null;
            }
            else
                return (T)value;

        }catch (Exception e){
            LOG.error(e.getMessage());
            return defaultValue;
        }
    }
}
