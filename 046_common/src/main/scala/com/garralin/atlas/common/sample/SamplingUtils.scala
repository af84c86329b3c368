package com.garralin.atlas.common.sample

/**
 * 抽样比例计算
 */
object SamplingUtils {

  /**
   * A sampling fraction that, with high probability (1 - 1e-4), yields at least
   * sampleSizeLowerBound of total records: Poisson bounds when sampling with replacement,
   * binomial (Chernoff) bounds without.
   */
  def computeFractionForSampleSize(sampleSizeLowerBound: Int, total: Long, withReplacement: Boolean): Double = {
    if (withReplacement) {
      val s = sampleSizeLowerBound.toDouble
      val numStd = if (s < 6.0) 12.0 else if (s < 16.0) 9.0 else 6.0
      math.max(s + numStd * math.sqrt(s), 1e-10) / total
    } else {
      val fraction = sampleSizeLowerBound.toDouble / total
      val gamma = -math.log(1e-4) / total
      math.min(1.0, math.max(1e-10, fraction + gamma + math.sqrt(gamma * gamma + 2 * gamma * fraction)))
    }
  }
}
