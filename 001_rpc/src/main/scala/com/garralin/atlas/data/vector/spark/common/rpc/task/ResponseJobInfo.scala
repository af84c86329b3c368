/*
 * Immutable value holding two boolean status flags and a response string.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.task

case class ResponseJobInfo(isCancelResponseInfo: Boolean,
                           isFinish: Boolean,
                           response: String)
