package com.garralin.atlas.common.config

/**
 * 系统配置项读取
 * <p>
 * A value is looked up as: a final entry of ConfigLoader.Config, then the JVM system property
 * (-Dname=value), then the entry of ConfigLoader.Config, then the default.
 */
object AtlasSystemProperties {

  // Key naming the running framework, in atlas-site.xml and in the canProcess maps of the SPIs.
  val ATLAS_FRAMEWORK = "atlas.framework"
  val SPARK_FRAMEWORK = "spark"
  val STANDALONE_FRAMEWORK = "standalone"
  val NATIVE_FRAMEWORK = "native"

  case class SystemProperty(property: String, default: String = null) {

    def get: String = {
      val config = ConfigLoader.Config.get(property)
      config match {
        case Some((value, true)) => value
        case _ => Option(System.getProperty(property)).orElse(config.map(_._1)).getOrElse(default)
      }
    }

    def option(): Option[String] = Option(get)

    def toBoolean: Option[Boolean] = option().map(_.trim.toBoolean)

    def toInt: Option[Int] = option().map(_.trim.toInt)

    def toLong: Option[Long] = option().map(_.trim.toLong)

    def toDouble: Option[Double] = option().map(_.trim.toDouble)
  }

  /**
   * Returns null when the key is set nowhere.
   */
  def getProperty(key: String): String = SystemProperty(key).get

  def getProperty(key: String, default: String): String = SystemProperty(key, default).get

  def getFramework(): String = getProperty(ATLAS_FRAMEWORK)
}
