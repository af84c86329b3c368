/*
 * Reads features of one vector schema from an HBase table, either by spatial query or by
 * hex-encoded row keys. The constructor opens a connection through a GwVectorDMHbaseRDao, resolves
 * the table from the schema's origin data name, and builds the serializer, transform and feature
 * builder that the queries share. A spatial query turns the geometry's envelope into index ranges
 * and clips them to the key span stored in the feature type's user data. It then passes the
 * remaining ranges and a combined filter to the DAO. close releases the table first, then the
 * connection.
 */
package com.garralin.atlas.gis.toolkit.meta.bean.hbase;

import com.garralin.atlas.common.error.NotFoundException;
import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.storage.nosql.hbase.HbaseStorageInfo;
import com.garralin.atlas.data.vector.common.feature.sf.NoTransform;
import com.garralin.atlas.data.vector.common.feature.sf.SimpleFeatureBuilderUtils;
import com.garralin.atlas.data.vector.common.feature.sf.Transform;
import com.garralin.atlas.data.vector.common.jts.JTSUtils;
import com.garralin.atlas.data.vector.gwvector.dao.GwVectorDMHbaseRDao;
import com.garralin.atlas.data.vector.gwvector.dao.GwVectorDMRDao;
import com.garralin.atlas.data.vector.serialization.kryo.KryoFeatureSerializer;
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema;
import com.garralin.atlas.gis.toolkit.meta.common.Converters;
import com.garralin.atlas.index.vector.common.geomesa.IndexKeySpace;
import com.garralin.atlas.index.vector.common.geomesa.IndexKeySpaceFactory;
import com.garralin.atlas.index.vector.common.geomesa.xz2.XZ2IndexKeySpaceFactory;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.filter.AttributeExpressionImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.filter.text.ecql.ECQL;
import org.locationtech.geomesa.filter.factory.FastFilterFactory;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.sfcurve.IndexRange;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;

import scala.Option;
import scala.Tuple2;
import scala.collection.Iterator;
import scala.collection.immutable.Map;

public class HbaseReader implements Closeable {
    private Map<String, String> storageParams;
    private GwVectorDMHbaseRDao reader;
    private Connection connection;
    private final Table table;
    private final AtlasVectorSchema avs;
    private final SimpleFeatureType oSft;
    /**
     * Decides in getSimpleFeature whether a decoded feature is rebuilt through sfb or returned
     * unchanged.
     */
    private final Transform transform;
    private final KryoFeatureSerializer  serializer;
    private final SimpleFeatureBuilder sfb;
    public HbaseReader(AtlasVectorSchema avs, Map<String, String> storageParams){
        this.avs = avs;
        // Only the schema's first feature type is used, both for serialization and for the
        // user-data lookups in the spatial query.
        this.oSft = avs.getSimpleFeatureTypes().head();
        this.storageParams = storageParams;
        reader = new GwVectorDMHbaseRDao(avs,this.storageParams);
        // This reader owns the connection and closes it in close.
        connection = reader.createNewConnection(this.storageParams);
        this.transform = Transform.getTransform(oSft,avs);
        this.serializer = KryoFeatureSerializer.apply(oSft);
        this.sfb = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(avs);
        try {
            // The table name has the form namespace:localName; see getTableNameString.
            this.table= connection.getTable(TableName.valueOf(getTableNameString(avs.getOriginDataName())));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void getSimpleFeatures(Envelope envelope, String filterSql, List<SimpleFeature> result){
        this.getSimpleFeatures(JTSUtils.toGeometry(envelope), filterSql, result);
    }

    /**
     * Appends matches to the caller's list and keeps what the list already holds. It returns
     * without adding anything when no index range overlaps the stored key span.
     */
    public void getSimpleFeatures(Geometry geometry, String filterSql, List<SimpleFeature> result){
        String spatialKey = (String) oSft.getUserData().get(IndexKeySpaceFactory.SPATIAL_KEY());
        // A feature type with no spatial partition type in its user data cannot be queried
        // spatially.
        if(StringUtils.isBlank(spatialKey))
            throw new NotFoundException("未找到空间分区类型!",Thread.currentThread(),3);
        // Builds the key space from the spatial key type, with the XZ2 level also taken from the
        // feature type's user data.
        IndexKeySpace xz2IndexKeySpace = IndexKeySpaceFactory.apply(Converters.getScalaMap(new HashMap(){{
            put(IndexKeySpaceFactory.SPATIAL_KEY(),spatialKey);
        }})).createKeyIndexSpace(oSft, Converters.getScalaMap(new HashMap() {{
            put(XZ2IndexKeySpaceFactory.XZ2_LEVEL(),oSft.getUserData().get(XZ2IndexKeySpaceFactory.XZ2_LEVEL().toString()));
        }}));
        FastFilterFactory ff = FastFilterFactory.factory();
        byte[] startRowKey;
        byte[] endRowKey;
        try {
            // The start and end row keys are stored as hex in the user data; malformed hex ends in
            // a RuntimeException.
            startRowKey = Hex.decodeHex((String) oSft.getUserData().get(GwVectorDMRDao.START_KEY()));
            endRowKey = Hex.decodeHex((String) oSft.getUserData().get(GwVectorDMRDao.END_KEY()));
        } catch (DecoderException e) {
            throw new RuntimeException(e);
        }
        // the first 8 bytes of the stored row keys bound the index values present in the table
        long startLower = Bytes.toLong(ArrayUtils.subarray(startRowKey, 0, 8)) ;
        long endUpper = Bytes.toLong(ArrayUtils.subarray(endRowKey, 0, 8)) ;
        // Range.between orders its two bounds, so the span is valid even if the start value
        // exceeds the end value.
        Range<Long> dataRange = Range.between(startLower, endUpper);
        // Ranges are computed from the geometry's envelope only, so they can cover rows outside
        // the geometry itself.
        Iterator<IndexRange> indexRangeIterator = xz2IndexKeySpace.getRanges(geometry.getEnvelopeInternal(), Option.apply(null)).toIterator();
        StringBuilder sb = new StringBuilder();
        while (indexRangeIterator.hasNext()){
            IndexRange indexRange = indexRangeIterator.next();
            Range<Long> range = Range.between(indexRange.lower(), indexRange.upper());
            // Example: with a data span of 100..500, index range 450..900 overlaps and appends
            // "450_500,", while 600..700 is skipped.
            if(dataRange.isOverlappedBy(range)){
                Range<Long> resultRange = dataRange.intersectionWith(range);
                sb.append(resultRange.getMinimum() + "_" + resultRange.getMaximum()).append(",");
            }
        }
        // No overlapping range means no row can match, so the DAO is not called.
        if(sb.length() == 0){
            return;
        }
        // Removes the trailing comma, leaving a list such as "450_500,10_20".
        sb.deleteCharAt(sb.length() -1);
        Filter filter = Filter.INCLUDE;
        // A blank filterSql keeps INCLUDE; invalid CQL ends in a RuntimeException.
        if(StringUtils.isNotBlank(filterSql)){
            try {
                filter = ECQL.toFilter(filterSql);
            } catch (CQLException e) {
                throw new RuntimeException(e);
            }
        }
        String geomField = avs.getGeometryDescriptor().getLocalName();
        // Because the ranges follow the envelope, an exact intersects test on the geometry
        // attribute is ANDed with the user filter.
        filter = ff.and(filter, ff.intersects(new AttributeExpressionImpl(geomField),new LiteralExpressionImpl(geometry)));
        Iterator<SimpleFeature> simpleFeatureIterator = reader.queryWithReader(serializer, sfb, table, transform, sb.toString(), filter, geometry.getEnvelopeInternal());
        while (simpleFeatureIterator.hasNext()){
            result.add(simpleFeatureIterator.next());
        }

    }

    /**
     * Treats each id as a hex-encoded row key, fetches them all in one batched get, and lets the
     * DAO decode the (row, value) pairs into features.
     */
    public void getSimpleFeatures(List<String> ids, List<SimpleFeature> results){
        try {
            // The stream is collected before table.get runs, so one invalid hex id throws before
            // anything is fetched.
            java.util.Iterator<Result> hbaseResult = Arrays.stream(table.get(ids.stream().map(id ->{
                try {
                    return new Get(Hex.decodeHex(id));
                } catch (DecoderException e) {
                    throw new RuntimeException(e);
                }
            }).collect(Collectors.toList()))).iterator();
            // Adapts the Java iterator of HBase results to the Scala iterator that
            // transformToResult takes.
            Iterator<Tuple2<byte[], byte[]>> tupleIterator = new Iterator<Tuple2<byte[], byte[]>>() {
                @Override
                public boolean hasNext() {
                    return hbaseResult.hasNext();
                }

                @Override
                public Tuple2<byte[], byte[]> next() {
                    Result result = hbaseResult.next();
                    // Takes the serialized feature from the default column family and column.
                    return new Tuple2(result.getRow(), result.getValue(HbaseStorageInfo.DEFAULT_COLUMN_FAMILY(), HbaseStorageInfo.DEFAULT_COLUMN_NAME()));
                }
            };
            // Also passes the ids joined with commas, together with an INCLUDE filter, so every
            // decoded row is kept.
            Iterator<SimpleFeature> sfIterator = reader.transformToResult(serializer, sfb, transform, StringUtils.join(ids, ","), oSft, tupleIterator, Filter.INCLUDE);
            while (sfIterator.hasNext()){
                results.add(sfIterator.next());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up one hex-encoded row key and returns null when the row does not exist.
     */
    public SimpleFeature getSimpleFeature(String id){
        Result result;
        try {
             result = table.get(new Get(Hex.decodeHex(id)));
        } catch (IOException | DecoderException ex) {
            throw new RuntimeException(ex);
        }
        if (result.isEmpty()) {
            return null;
        }
        final KryoFeatureSerializer serializable = KryoFeatureSerializer.apply(oSft);
        SimpleFeature oFeature = serializable.deserialize(result.getValue(HbaseStorageInfo.DEFAULT_COLUMN_FAMILY(), HbaseStorageInfo.DEFAULT_COLUMN_NAME()));
        // With a real transform, the attributes are rebuilt through sfb and the hex id becomes the
        // feature id. With NoTransform, the decoded feature is returned as is.
        if(!(transform instanceof NoTransform)) {
            return SimpleFeatureBuilderUtils.createSimpleFeature(sfb,oFeature.getAttributes(),id);
        } else {
            return oFeature;
        }
    }

    private String getTableNameString(AtlasDataName storageName){
        // A blank namespace falls back to the default. For example, an empty namespace with local
        // name "roads" gives DEFAULT_NAME_SPACE followed by ":roads".
        String nameSpace = StringUtils.isBlank(storageName.nameSpace())? HbaseStorageInfo.DEFAULT_NAME_SPACE() : storageName.nameSpace();
        return nameSpace + ":" + storageName.localName();
    }

    @Override
    public void close() throws IOException {
        // The table is closed before the connection that created it.
        if(table != null){
            table.close();
        }

        // Skips a connection that is already closed, so a second close does not close it again.
        if(connection != null && !connection.isClosed()){
            connection.close();
        }
    }
}
