/*
 * Checks property lookups against the values the loaded configuration supplies: a default, null
 * for an unset key, and a JVM system property that overrides a configured entry until it is
 * cleared.
 */
package com.garralin.atlas.common.config

import com.garralin.atlas.common.config.AtlasSystemProperties.SystemProperty
import org.junit.jupiter.api.Assertions.{assertEquals, assertNull}
import org.junit.jupiter.api.Test

class AtlasSystemPropertiesTest {

  @Test
  def readsTemplateAndSystemPropertyWins(): Unit = {
    assertEquals("memory", AtlasSystemProperties.getProperty("atlas.data.manager.config"))
    assertEquals(AtlasSystemProperties.SPARK_FRAMEWORK, AtlasSystemProperties.getFramework())
    assertEquals(Some(10.0), SystemProperty("atlas.process.partition.max.partition.rate").toDouble)
    assertNull(AtlasSystemProperties.getProperty("atlas.test.unset"))
    assertEquals("1", AtlasSystemProperties.getProperty("atlas.test.unset", "1"))

    System.setProperty("atlas.index.storage.xz2.shard", "8")
    try {
      assertEquals(Some(8), SystemProperty("atlas.index.storage.xz2.shard").toInt)
    } finally {
      // Cleared in finally so that the next assertion, and other tests in this JVM, see the
      // configured value 4 again.
      System.clearProperty("atlas.index.storage.xz2.shard")
    }
    assertEquals(Some(4), SystemProperty("atlas.index.storage.xz2.shard").toInt)
  }

  // -Datlas.config.file naming a missing file falls back to the built-in entries.
  @Test
  def missingConfigFileLoadsNothing(): Unit = {
    // A missing file yields an empty map, not an exception.
    assertEquals(Map.empty, ConfigLoader.loadConfig("no-such-dir/atlas-site.xml"))
  }
}
