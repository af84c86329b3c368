package com.garralin.atlas.vector.init.api

import org.junit.jupiter.api.Test

class VectorInitApiTest {

  /** init decodes EPSG:4490 and looks its SRID up again from the WKT; any failure throws */
  @Test
  def initLoadsTheEpsgDatabase(): Unit = {
    VectorInitApi.init()
  }
}
