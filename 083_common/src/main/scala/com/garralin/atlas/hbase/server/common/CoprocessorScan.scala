/*
 * Runs an aggregating scan inside an HBase coprocessor endpoint. The request's option bytes decode
 * into a string map that names an aggregator class and holds a base64 protobuf scan. Clients build
 * those values with serializeOptions and serializeScan, the inverses of the decoders. The
 * aggregator is made by reflection, so it needs a public no-argument constructor. It is
 * initialised with the options and handed the region scanner, and each batch or partial chunk it
 * emits becomes a response payload. The last scanned key is then added.
 */
package com.garralin.atlas.hbase.server.common

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, DataInputStream, DataOutputStream, IOException}
import java.util.Base64

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.hbase.coprocessor.proto.AtlasProto.{AtlasCoprocessorRequest, AtlasCoprocessorResponse}
import com.garralin.atlas.index.common.geomesa.iterators.AggregatingScan
import com.google.protobuf.{ByteString, RpcCallback, RpcController}
import org.apache.hadoop.hbase.client.Scan
import org.apache.hadoop.hbase.ipc.CoprocessorRpcUtils
import org.apache.hadoop.hbase.regionserver.RegionScanner
import org.apache.hadoop.hbase.shaded.protobuf.ProtobufUtil
import org.apache.hadoop.hbase.shaded.protobuf.generated.ClientProtos

/**
 * 协处理器端点的扫描执行: 解析请求参数, 按参数中的聚合器类对区域扫描结果做聚合, 返回各批结果
 */
trait CoprocessorScan extends LazyLogging {

  /**
   * 打开区域扫描器
   */
  protected def getScanner(scan: Scan): RegionScanner

  /**
   * No error escapes this method: it is logged and set on the controller, and done.run still gets
   * whatever the builder holds, including payloads added before the failure.
   */
  def execute(controller: RpcController,
              request: AtlasCoprocessorRequest,
              done: RpcCallback[AtlasCoprocessorResponse]): Unit = {
    val builder = AtlasCoprocessorResponse.newBuilder()
    try {
      val options = CoprocessorScan.deserializeOptions(request.getOptions.toByteArray)
      // A missing aggregator or scan key throws NoSuchElementException, which the Exception case
      // wraps in an IOException.
      val aggregator = Class.forName(options(CoprocessorScan.AGGREGATOR_CLASS))
        .newInstance().asInstanceOf[HBaseAggregator[_ <: AggregatingScan.Result]]
      val scan = CoprocessorScan.deserializeScan(options(CoprocessorScan.SCAN))
      // The scanner opens before the inner try, so it is closed even when init or aggregate
      // throws.
      val scanner = getScanner(scan)
      try {
        aggregator.init(options)
        aggregator.setScanner(scanner)
        aggregator.aggregate(new AggregatingScan.AggregateCallback {
          override def batch(bytes: Array[Byte]): Boolean = {
            builder.addPayload(ByteString.copyFrom(bytes))
            true
          }

          // The bytes are a by-name parameter, so they are only computed at the copy.
          override def partial(bytes: => Array[Byte]): Boolean = {
            builder.addPayload(ByteString.copyFrom(bytes))
            true
          }
        })
        // The last scanned key is set only if aggregation finished without throwing.
        builder.setLastScanned(ByteString.copyFrom(aggregator.getLastScanned))
      } finally {
        scanner.close()
      }
    } catch {
      case e: IOException =>
        logger.error("协处理器扫描失败", e)
        CoprocessorRpcUtils.setControllerException(controller, e)
      // setControllerException takes an IOException, so other exceptions are wrapped.
      case e: Exception =>
        logger.error("协处理器扫描失败", e)
        CoprocessorRpcUtils.setControllerException(controller, new IOException(e))
    }
    done.run(builder.build())
  }
}

object CoprocessorScan {
  // 聚合器类名
  val AGGREGATOR_CLASS = "atlas.hbase.coprocessor.aggregator.class"
  // 扫描条件(protobuf, base64)
  val SCAN = "atlas.hbase.coprocessor.scan"

  def serializeScan(scan: Scan): String =
    Base64.getEncoder.encodeToString(ProtobufUtil.toScan(scan).toByteArray)

  def deserializeScan(scan: String): Scan =
    ProtobufUtil.toScan(ClientProtos.Scan.parseFrom(Base64.getDecoder.decode(scan)))

  /**
   * 参数表编码: 个数, 再依次为键和值(UTF)
   */
  def serializeOptions(options: Map[String, String]): Array[Byte] = {
    val bytes = new ByteArrayOutputStream()
    val out = new DataOutputStream(bytes)
    // The count comes first so that deserializeOptions knows how many pairs to read. writeUTF
    // throws for any string over 65535 encoded bytes.
    out.writeInt(options.size)
    options.foreach { case (k, v) => out.writeUTF(k); out.writeUTF(v) }
    out.flush()
    bytes.toByteArray
  }

  def deserializeOptions(bytes: Array[Byte]): Map[String, String] = {
    // The count is read first, then each key before its value. Any duplicate keys collapse in
    // toMap, and the last one wins.
    val in = new DataInputStream(new ByteArrayInputStream(bytes))
    (0 until in.readInt()).map(_ => in.readUTF() -> in.readUTF()).toMap
  }
}
