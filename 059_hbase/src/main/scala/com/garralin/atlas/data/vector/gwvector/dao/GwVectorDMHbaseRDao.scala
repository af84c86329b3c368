/*
 * Reads gw-vector layers from HBase. Each row value is a Kryo-encoded feature of the stored type
 * oSft. It is decoded, pre-checked against an envelope, filtered exactly, and rebuilt as the
 * target schema with the hex row key as its id. Queries arrive through the parent's query, which
 * supplies key ranges and calls readFeatures. partition asks the table's coprocessor to cut each
 * region into row-key ranges, and each range becomes the params for one query.
 */
package com.garralin.atlas.data.vector.gwvector.dao

import java.nio.ByteBuffer

import com.garralin.atlas.data.common.storage.AtlasDataParams
import com.garralin.atlas.data.storage.nosql.common.NoSqlStorageInfo
import com.garralin.atlas.data.storage.nosql.hbase.HbaseStorageInfo
import com.garralin.atlas.data.vector.common.feature.sf.{SimpleFeatureBuilderUtils, Transform}
import com.garralin.atlas.data.vector.gwvector.GwVectorHbaseStorageInfo
import com.garralin.atlas.data.vector.serialization.kryo.KryoFeatureSerializer
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.gwvector.storage.hbase.server.common.PartitionHbaseAggregator
import com.garralin.atlas.hbase.coprocessor.proto.AtlasProto.{AtlasCoprocessorRequest, AtlasCoprocessorResponse, AtlasCoprocessorService}
import com.garralin.atlas.hbase.server.common.CoprocessorScan
import com.garralin.atlas.index.common.AtlasIndex
import com.google.protobuf.ByteString
import org.apache.commons.codec.binary.Hex
import org.apache.commons.lang3.StringUtils
import org.apache.hadoop.hbase.client.coprocessor.Batch
import org.apache.hadoop.hbase.client.{BufferedMutator, Scan, Table}
import org.apache.hadoop.hbase.ipc.{CoprocessorRpcUtils, ServerRpcController}
import org.apache.hadoop.hbase.util.Bytes
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}
import org.opengis.filter.Filter

import scala.collection.JavaConverters._

/**
 * gw-vector的hbase读取: 值为kryo序列化的要素, 读出的要素id为十六进制行键
 */
class GwVectorDMHbaseRDao(avs: AtlasVectorSchema, params: Map[String, String])
  extends GwVectorDMRDao[BufferedMutator, Table](avs, params) with HbaseStorageInfo {

  /**
   * The constructor params double as the HBase connection settings for the HbaseStorageInfo mixin.
   */
  override def storageParams: Map[String, String] = params

  /**
   * These lazy values are transient, so they are not serialized with the DAO and are rebuilt on
   * first use wherever it runs.
   */
  @transient private lazy val serializer = KryoFeatureSerializer(oSft)
  @transient private lazy val sfb = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(avs)
  /**
   * Maps attributes from the stored type oSft to the requested schema avs, which may differ in
   * order or selection.
   */
  @transient private lazy val transform = Transform.getTransform(oSft, avs)

  override protected def readFeatures(instance: Table, readParams: Map[String, String], filter: Filter, env: Envelope): Iterator[SimpleFeature] =
    // Reads every key range in readParams from the start, with no row limit (-1), across zShard
    // shards, then applies filter and env.
    transformToResult(serializer, sfb, transform, null, oSft, _readData(instance, null, readParams, null, -1, zShard), filter, env)

  /**
   * 按索引键范围(rangeKeys为"lower_upper,...", 为空时全表)从startRowKey(十六进制)起读取至多limit(小于等于0不限)行,
   * 再按filter过滤; filter为空时没有要素可读
   */
  def queryWithReader(serializer: KryoFeatureSerializer,
                      sfb: SimpleFeatureBuilder,
                      table: Table,
                      transform: Transform,
                      rangeKeys: String,
                      filter: Filter,
                      startRowKey: String,
                      limit: Int,
                      env: Envelope): Iterator[SimpleFeature] = {
    // A null filter yields nothing, rather than every row as Filter.INCLUDE would.
    if (filter == null) return Iterator.empty
    // Example: "a_b,c_d" is passed under RANGE_KEY_PREFIX. A null or blank value gives an empty
    // map, and the whole table is read.
    val readParams = Option(rangeKeys).filter(StringUtils.isNotBlank).map(NoSqlStorageInfo.RANGE_KEY_PREFIX -> _).toMap
    transformToResult(serializer, sfb, transform, null, oSft, _readData(table, null, readParams, startRowKey, limit, zShard), filter, env)
  }

  /**
   * 反序列化(行键, 值), 过滤后按目标类型重建, 要素id为十六进制行键; 值为空(行不存在)的跳过
   */
  def transformToResult(serializer: KryoFeatureSerializer,
                        sfb: SimpleFeatureBuilder,
                        transform: Transform,
                        ids: String,
                        sft: SimpleFeatureType,
                        rows: Iterator[(Array[Byte], Array[Byte])],
                        filter: Filter): Iterator[SimpleFeature] =
    // Overload without an envelope. Only the exact filter decides.
    transformToResult(serializer, sfb, transform, ids, sft, rows, filter, null)

  private def transformToResult(serializer: KryoFeatureSerializer,
                                sfb: SimpleFeatureBuilder,
                                transform: Transform,
                                ids: String,
                                sft: SimpleFeatureType,
                                rows: Iterator[(Array[Byte], Array[Byte])],
                                filter: Filter,
                                env: Envelope): Iterator[SimpleFeature] = {
    // ids is used only for this debug log. It does not select rows.
    if (ids != null) logger.debug(s"按id读取${sft.getTypeName}: $ids")
    // Null values are dropped before decoding. With env set, the cheap envelope intersection test
    // runs before filter.evaluate, and a feature without geometry is rejected.
    rows.filter(_._2 != null)
      .map { case (row, value) => (row, serializer.deserialize(value)) }
      .filter { case (_, sf) =>
        (env == null || Option(sf.getDefaultGeometry).exists(g => env.intersects(g.asInstanceOf[Geometry].getEnvelopeInternal))) &&
          filter.evaluate(sf)
      }
      .map { case (row, sf) =>
        // The id becomes the hex of the HBase row key, not the id the feature was written with.
        SimpleFeatureBuilderUtils.createSimpleFeature(sfb, transform.eval(sf.getAttributes.asScala), Hex.encodeHexString(row))
      }
  }

  override def _readDataToResult[FILTER, RESULT](instance: Table,
                                                 filter: FILTER,
                                                 readParams: Map[String, String],
                                                 startRowKey: String,
                                                 limit: Int,
                                                 saveFeature: Boolean,
                                                 zShard: Int): Iterator[RESULT] = {
    val rows = _readData(instance, filter, readParams, startRowKey, limit, zShard)
    // With saveFeature, rows become features with no filtering (Filter.INCLUDE, no envelope).
    // Otherwise only hex row keys are returned. The cast trusts the caller's RESULT type.
    val result = if (saveFeature) transformToResult(serializer, sfb, transform, null, oSft, rows, Filter.INCLUDE)
    else rows.map(r => Hex.encodeHexString(r._1))
    result.asInstanceOf[Iterator[RESULT]]
  }

  /**
   * 表上加载了协处理器时, 由各区域按行数(PartitionHbaseAggregator.PARTITION_NUM, 或ATLAS_PARTITION_PARAMS)
   * 切分出行键范围, 每个范围一个分区(RANGE_KEY_PREFIX_SHARD); 否则整表一个分区
   */
  override def partition[Q, R](atlasIndex: AtlasIndex[Q, R], partitionParams: Map[String, String]): Array[Map[String, String]] = {
    withConnection { conn =>
      val table = conn.getTable(getTableName(avs.getOriginDataName))
      try {
        // A table created without the coprocessor yields one partition, the caller's params
        // unchanged.
        if (!table.getDescriptor.hasCoprocessor(GwVectorHbaseStorageInfo.COPROCESSOR_CLASS)) {
          Array(partitionParams)
        } else {
          // The scan reads only the default column. PARTITION_NUM takes precedence over
          // ATLAS_PARTITION_PARAMS. When neither is present, no count is sent and the aggregator
          // uses its own setting.
          val options = Map(
            CoprocessorScan.AGGREGATOR_CLASS -> PartitionHbaseAggregator.AggregatorClass,
            CoprocessorScan.SCAN -> CoprocessorScan.serializeScan(new Scan().addColumn(HbaseStorageInfo.DEFAULT_COLUMN_FAMILY, HbaseStorageInfo.DEFAULT_COLUMN_NAME))) ++
            partitionParams.get(PartitionHbaseAggregator.PARTITION_NUM).orElse(partitionParams.get(AtlasDataParams.ATLAS_PARTITION_PARAMS))
              .map(PartitionHbaseAggregator.PARTITION_NUM -> _)
          val request = AtlasCoprocessorRequest.newBuilder()
            .setOptions(ByteString.copyFrom(CoprocessorScan.serializeOptions(options))).build()
          // Null start and end keys address every region. The call runs once per region and
          // returns a map of responses.
          val responses = table.coprocessorService(classOf[AtlasCoprocessorService], null, null,
            new Batch.Call[AtlasCoprocessorService, AtlasCoprocessorResponse] {
              override def call(instance: AtlasCoprocessorService): AtlasCoprocessorResponse = {
                val controller = new ServerRpcController()
                val callback = new CoprocessorRpcUtils.BlockingRpcCallback[AtlasCoprocessorResponse]()
                instance.getResult(controller, request, callback)
                val response = callback.get()
                // A server-side failure recorded by the controller is rethrown here instead of
                // returning a partial response.
                if (controller.failedOnException()) throw controller.getFailedOn
                response
              }
            })
          // Each payload is decoded as an int length followed by the start key, then an int length
          // followed by the stop key. For example, length 2 gives a 2-byte key.
          val ranges = responses.values().asScala.toSeq.flatMap(_.getPayloadList.asScala.map { payload =>
            val buffer = ByteBuffer.wrap(payload.toByteArray)
            val start = new Array[Byte](buffer.getInt)
            buffer.get(start)
            val stop = new Array[Byte](buffer.getInt)
            buffer.get(stop)
            (start, stop)
          }).sortWith((a, b) => Bytes.compareTo(a._1, b._1) < 0)
          logger.info(s"gw-vector表${avs.getOriginDataName}分区数:${ranges.size}")
          ranges.map { case (start, stop) =>
            // Each partition is the caller's params plus "hexStart_hexStop" under
            // RANGE_KEY_PREFIX_SHARD.
            partitionParams + (NoSqlStorageInfo.RANGE_KEY_PREFIX_SHARD -> s"${Hex.encodeHexString(start)}_${Hex.encodeHexString(stop)}")
          }.toArray
        }
      } finally {
        // The table is closed in finally. The connection itself is handled by withConnection.
        table.close()
      }
    }
  }
}
