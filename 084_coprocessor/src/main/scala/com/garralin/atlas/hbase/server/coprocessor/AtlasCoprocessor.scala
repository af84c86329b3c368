/*
 * Region-side endpoint that exposes itself as its own RPC service, keeps the region environment it
 * is started with, and passes each request to the shared execute logic, which reads rows through
 * getScanner.
 */
package com.garralin.atlas.hbase.server.coprocessor

import java.util.Collections

import com.garralin.atlas.hbase.coprocessor.proto.AtlasProto.{AtlasCoprocessorRequest, AtlasCoprocessorResponse, AtlasCoprocessorService}
import com.garralin.atlas.hbase.server.common.CoprocessorScan
import com.google.protobuf.{RpcCallback, RpcController, Service}
import org.apache.hadoop.hbase.client.Scan
import org.apache.hadoop.hbase.coprocessor.{CoprocessorException, RegionCoprocessor, RegionCoprocessorEnvironment}
import org.apache.hadoop.hbase.regionserver.{HRegion, RegionScanner}
import org.apache.hadoop.hbase.{Coprocessor, CoprocessorEnvironment}

/**
 * 运行在hbase端的协处理器
 */
class AtlasCoprocessor extends AtlasCoprocessorService with RegionCoprocessor with CoprocessorScan{

  /**
   * Set only by start; getScanner uses it, so it stays null until the host has started this
   * coprocessor.
   */
  private var env: RegionCoprocessorEnvironment = _

  override def getServices(): java.lang.Iterable[Service] = {
    Collections.singleton(this)
  }

  override def start(env: CoprocessorEnvironment[_ <: Coprocessor]): Unit = env match {
    case environment: RegionCoprocessorEnvironment =>
      this.env = environment
    case _ =>
      throw new CoprocessorException(s"Expected a region environment, got: $env")
  }

  override def getResult(controller: RpcController, request: AtlasCoprocessorRequest, done: RpcCallback[AtlasCoprocessorResponse]): Unit = {
    execute(controller, request, done)
  }

  override protected def getScanner(scan: Scan): RegionScanner = {
    // Runs the region's preScannerOpen hooks first so registered observers can adjust the scan
    // before it opens; the cast requires the region to be an HRegion.
    env.getRegion.asInstanceOf[HRegion].getCoprocessorHost.preScannerOpen(scan)
    env.getRegion.getScanner(scan)
  }
}
