/*
 * Reads vector features from one HBase table through a DAO: the constructor opens a connection and
 * the table named by the schema's origin data name, and close releases both, so each reader must
 * be closed after use. Spatial and CQL queries first build a ReadFilter of index ranges and an
 * attribute filter, paged reads turn a page number into a hex start row key, and id lookups decode
 * hex row keys into Gets. All paths share the serializer, builder and transform built once from
 * the schema's first feature type, and rows are decoded from the default column family and column.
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
import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Table;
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

    //--读取配置信息
    private Map<String,String> storageParams;
    private GwVectorDMHbaseRDao reader;
    private Connection connection;
    private final Table table;

    private final AtlasVectorSchema avs;
    private final SimpleFeatureType oSft;
    private final Transform transform;
    private final KryoFeatureSerializer serializer;
    private final SimpleFeatureBuilder sfb;

    public HbaseReader(AtlasVectorSchema avs, Map<String,String> storageParams) {

        this.avs = avs;
        // Only the first feature type of the schema is used; it drives the transform, the Kryo
        // serializer and the index key space.
        this.oSft = (SimpleFeatureType) avs.getSimpleFeatureTypes().head();
        this.storageParams = storageParams;
        reader = new GwVectorDMHbaseRDao(avs, this.storageParams);
        // The connection is owned by this reader and is released in close().
        connection = reader.createNewConnection(this.storageParams);
        transform = Transform.getTransform(this.oSft, this.avs);
        serializer = KryoFeatureSerializer.apply(this.oSft);
        sfb = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(avs);

        try {
            // The table name has the form "namespace:localName"; an IOException here makes the
            // constructor fail with an unchecked RuntimeException.
            table = connection.getTable(TableName.valueOf(getTableNameString(avs.getOriginDataName())));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    public void getSimpleFeatures(Envelope envelope, String filterSql, List<SimpleFeature> result){
        // A null envelope becomes a null geometry, which means no spatial restriction and no index
        // ranges.
        getSimpleFeatures(envelope != null ? JTSUtils.toGeometry(envelope) : null, filterSql, result);
    }

    public void getSimpleFeatures(Geometry geometry, String filterSql, List<SimpleFeature> result){
        String startRowKey = null;
        Envelope geoEnv = null;
        if(geometry != null)geoEnv = geometry.getEnvelopeInternal();

        ReadFilter readFilter = getReadFilter(geometry, filterSql);

        // Unlike the paged overload, this passes no start key and -1 as the size argument,
        // together with the geometry's envelope.
        Iterator<SimpleFeature> simpleFeatureIterator = reader.queryWithReader(serializer, sfb, table, transform,
                readFilter.getRangeKeys(), readFilter.getFilter(), startRowKey, -1, geoEnv);

        while (simpleFeatureIterator.hasNext()){
            result.add(simpleFeatureIterator.next());
        }
    }

    /**
     * 获取读取过滤器
     * @param geometry
     * @return
     */
    private ReadFilter getReadFilter(Geometry geometry, String filterSql){
        // The spatial partition type must be in the feature type's user data; a blank value raises
        // NotFoundException before any query is made.
        String spatialKey = (String)oSft.getUserData().get(IndexKeySpaceFactory.SPATIAL_KEY());
        if (StringUtils.isBlank(spatialKey)) {
            throw new NotFoundException("未找到空间分区类型!", Thread.currentThread(), 3);
        }

        // The factory is configured with only the spatial key, and the key space is created with
        // the XZ2 level copied from the same user data.
        IndexKeySpace xz2IndexKeySpace = IndexKeySpaceFactory
                .apply(Converters.getScalaMap(
                        new HashMap<String, String>() {{
                            put(IndexKeySpaceFactory.SPATIAL_KEY(), spatialKey);
                        }}
                )).createKeyIndexSpace(oSft, Converters.getScalaMap(
                        new HashMap() {{
                            put(XZ2IndexKeySpaceFactory.XZ2_LEVEL(),
                                    oSft.getUserData().get(XZ2IndexKeySpaceFactory.XZ2_LEVEL().toString()));
                        }}


                ));
        FastFilterFactory ff = FastFilterFactory.factory();
        Filter filter = Filter.INCLUDE;
        StringBuilder sb = new StringBuilder();
        if(geometry != null){
            // Ranges are computed for the geometry's envelope, not its exact shape, so rows inside
            // the envelope but outside the geometry are removed later by the intersects filter.
            Iterator<IndexRange> indexRangeIterator = xz2IndexKeySpace.getRanges(geometry.getEnvelopeInternal(), Option.apply(null)).toIterator();

            while (indexRangeIterator.hasNext()) {
                IndexRange indexRange = indexRangeIterator.next();
                // Ranges (10,20) and (35,35) build "10_20,35_35,", and the trailing comma is
                // removed below to give "10_20,35_35".
                sb.append(indexRange.lower() + "_" + indexRange.upper()).append(",");
            }

            if(sb.length() == 0){
                // When no range covers the envelope, the method returns with both fields null, and
                // filterSql is not parsed at all.
                return new ReadFilter(null, null);
            }

            sb.deleteCharAt(sb.length() -1);
        }

        // The filterSql is parsed whether or not a geometry is given. Without filterSql, the
        // filter stays INCLUDE.
        if(StringUtils.isNotBlank(filterSql)){
            try {
                // A malformed CQL string surfaces as a RuntimeException wrapping the CQLException.
                filter = ECQL.toFilter(filterSql);
            } catch (CQLException e) {
                throw new RuntimeException(e);
            }
        }

        String geomField = avs. getGeometryDescriptor().getLocalName();

        if(geometry != null) {
            // With filterSql "a > 1" and a polygon, the result is a > 1 AND INTERSECTS(geomField,
            // polygon); without filterSql the left side is INCLUDE.
            filter = ff.and(filter, ff.intersects(
                    new AttributeExpressionImpl(geomField),
                    new LiteralExpressionImpl(geometry)));
        }


        // Without a geometry the range keys are an empty string, because the builder was never
        // filled.
        return new ReadFilter(filter, sb.toString());
    }

    /**
     * Reads one page of at most size rows in table order, with no attribute or spatial filter.
     */
    public void getSimpleFeatures(int page, int size, List<SimpleFeature> result) {
        String startRowKey = getStartRowKey(page, size);

        Iterator<SimpleFeature> simpleFeatureIterator = reader.queryWithReader(serializer, sfb, table, transform,
                null, Filter.INCLUDE, startRowKey, size, null);

        while (simpleFeatureIterator.hasNext()){
            result.add(simpleFeatureIterator.next());
        }
    }

    private String getStartRowKey(int page, int size) {
        // Page 0 passes a null start key; every other page starts at a row offset computed in int
        // arithmetic, e.g. page 3, size 20 skips (3-1)*20 = 40 rows.
        if(page == 0)return null;

        org.apache.hadoop.hbase.filter.Filter filter = null;
        // The DAO maps the row offset to a row key position, which is returned hex-encoded for
        // queryWithReader.
        return Hex.encodeHexString(reader._offsetToPosition(
                table, filter, Converters.getEmptyMap(),
                reader.zShard(), (page - 1) * size));
    }


    /**
     * Returns the hex key that follows every key starting with endRowKey, or null when no such key
     * exists; endRowKey must be non-empty valid hex, otherwise an exception is thrown.
     */
    public  String getNextStartId(String endRowKey) {
        byte[] bytes;
        try {
            bytes = Hex.decodeHex(endRowKey);
        } catch (DecoderException e) {
            throw new RuntimeException(e);
        }
        int i = bytes.length - 1;
        if (bytes[i] != HbaseStorageInfo.MaxByte()) {
            bytes[i]++;
        } else {

            // Skips trailing bytes equal to MaxByte: for bytes [a, b, M] with M == MaxByte, the M
            // is dropped and b is incremented, giving [a, b+1].
            while (--i >= 0 && bytes[i] == HbaseStorageInfo.MaxByte()) {}

            // Every byte equals MaxByte, so no larger key of this form exists.
            if (i == -1)
                return null;

            byte[] result = new byte[i + 1];
            System.arraycopy(bytes, 0, result, 0, result.length);
            result[i]++;
            bytes = result;
        }

        return Hex.encodeHexString(bytes);
    }

    /**
     * Each id is a hex row key; all Gets are sent in one batch, and an undecodable id aborts the
     * whole call with a RuntimeException.
     */
    public void getSimpleFeatures(List<String> ids, List<SimpleFeature> results) {
        try {
            java.util.Iterator<Result> hbaseResult =  Arrays.stream(table.get(ids.stream().map(x -> {
                try {
                    return new Get(Hex.decodeHex(x));
                } catch (DecoderException e) {
                    throw new RuntimeException(e);
                }
            }).collect(Collectors.toList()))).iterator();

            // Lazily adapts the HBase results to the Scala iterator of (row key, cell value) pairs
            // that the DAO expects.
            Iterator<Tuple2<byte[], byte[]>> tupleIterator = new Iterator<Tuple2<byte[], byte[]>>() {
                @Override
                public boolean hasNext() {
                    return hbaseResult.hasNext();
                }

                @Override
                public Tuple2<byte[], byte[]> next() {
                    Result result = hbaseResult.next();
                    return new Tuple2<>(result.getRow(), result.getValue(
                            HbaseStorageInfo.DEFAULT_COLUMN_FAMILY(),
                            HbaseStorageInfo.DEFAULT_COLUMN_NAME()
                    ));
                }
            };

            Iterator<SimpleFeature> sfIterator = reader.transformToResult(serializer, sfb, transform,
                    StringUtils.join(ids, ","), oSft, tupleIterator, Filter.INCLUDE);

            while (sfIterator.hasNext()){
                results.add(sfIterator.next());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public SimpleFeature getSimpleFeature(String id) {
        Result r;
        try {
            r = table.get(new Get(Hex.decodeHex(id)));
        } catch (IOException |DecoderException ex) {
            throw new RuntimeException(ex);
        }

        KryoFeatureSerializer serializable = KryoFeatureSerializer.apply(oSft);
        byte[] value = r.getValue(HbaseStorageInfo.DEFAULT_COLUMN_FAMILY(), HbaseStorageInfo.DEFAULT_COLUMN_NAME());
        // A row without a value in the default column gives null instead of a feature.
        if (value == null) {
            return null;
        }
        SimpleFeature oFeature = serializable.deserialize(value);
        if(!(transform instanceof NoTransform)){
            // When a transform applies, the attributes are rebuilt through the shared builder,
            // with the hex id as the feature id.
            return SimpleFeatureBuilderUtils.createSimpleFeature(sfb, oFeature.getAttributes(),id);
        }

        return oFeature;
    }


    private String getTableNameString(AtlasDataName storageName) {
        // A blank namespace falls back to the default; namespace "ns" and local name "roads" give
        // "ns:roads".
        String nameSpace = StringUtils.isBlank(storageName.nameSpace()) ?
                HbaseStorageInfo.DEFAULT_NAME_SPACE() : storageName.nameSpace();
        return nameSpace + ":" + storageName.localName();
    }

    @Override
    public void close() throws IOException {
        // The table is closed before the connection, and the connection only if it is still open.
        if(table != null){
            table.close();
        }

        if(connection != null && !connection.isClosed()){
            connection.close();
        }
    }
}
