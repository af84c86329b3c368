package com.garralin.atlas.data.vector.spark.common.rpc.task

import java.util

/**
 * rpc 原生通信类，请勿修改字段名称
 */
case class RawTaskJobInfo(var isCancel: Boolean,
                          val jobIds: util.List[String],
                          var cancelJobSnapshot: util.List[String] = new util.ArrayList[String]()
                         )
