/*
 * Gives mixers a logger named after their runtime class, created on first use.
 */
package com.garralin.atlas.common.log

import org.slf4j.{Logger, LoggerFactory}

trait LazyLogging {
  @transient
  protected lazy val logger: Logger = LoggerFactory.getLogger(getClass.getName)
}
