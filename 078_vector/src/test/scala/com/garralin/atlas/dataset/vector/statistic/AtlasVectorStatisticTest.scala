package com.garralin.atlas.dataset.vector.statistic

import com.garralin.atlas.common.error.VerificationException
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic.RichAtlasVectorStatistic
import org.geotools.filter.{AttributeExpressionImpl, LiteralExpressionImpl}
import org.geotools.filter.spatial.ContainsImpl
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.locationtech.jts.geom.{Envelope, GeometryFactory}

class AtlasVectorStatisticTest {
  private val gf = new GeometryFactory()

  // a layer's count and range are kept as filters and read back from them
  @Test
  def countAndRangeReadBackAndCompare(): Unit = {
    val statistic = new AtlasVectorStatistic
    statistic.setCountStat(42L)
    statistic.setRangeStat("shape", gf.toGeometry(new Envelope(0, 10, 0, 10)))
    assertEquals(Some(42L), statistic.getCountStat)
    assertEquals(gf.toGeometry(new Envelope(0, 10, 0, 10)), statistic.getRangeStat.get)

    // an upper-bound range (literal contains property) covers a smaller one and not a larger one
    def within(e: Envelope) = new ContainsImpl(new LiteralExpressionImpl(gf.toGeometry(e)), new AttributeExpressionImpl("shape"))
    assertTrue(statistic.isExactStatistic(within(new Envelope(2, 3, 2, 3)), within(new Envelope(0, 10, 0, 10)), ceilFlag = true))
    assertFalse(statistic.isExactStatistic(within(new Envelope(0, 20, 0, 20)), within(new Envelope(0, 10, 0, 10)), ceilFlag = true))
    assertThrows(classOf[VerificationException],
      () => statistic.isExactStatistic(within(new Envelope(5, 20, 5, 20)), within(new Envelope(0, 10, 0, 10)), ceilFlag = true))
  }

  // a written partition merged with an empty (non-mergeable) result gives a non-mergeable result
  @Test
  def mergeWithEmptyMetadataIsNotMergeable(): Unit = {
    val written = AtlasVectorResultMetadata(true, new Envelope(0, 1, 0, 1), 5, 2, 1.toByte)
    assertFalse(written.merge(AtlasVectorResultMetadata.getEmptyMetadata).asInstanceOf[AtlasVectorResultMetadata].canMerge)
  }
}
