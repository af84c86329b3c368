/*
 * Builds a settings map from XML whose configuration elements hold property entries with name,
 * value and final children; each key maps to its value and final flag. Config is computed once, on
 * first use, from a template bundled on the classpath, plus the file named by the
 * atlas.config.file system property when that is set. Both source overloads log non-fatal failures
 * and return an empty map, and both hand off to the three-argument parser.
 */
package com.garralin.atlas.common.config

import com.garralin.atlas.common.log.LazyLogging

import java.io.{File, FileInputStream, InputStream}
import javax.xml.parsers.SAXParserFactory
import scala.util.Failure
import scala.util.control.NonFatal

object ConfigLoader extends LazyLogging {

  val ATLAS_CONFIG_FILE_PROP = "atlas.config.file"
  private val EmbeddedConfigFile = "com/garralin/atlas/atlas-site.xml.template"

  // 根据配置文件读取配置信息
  lazy val Config: Map[String, (String, Boolean)] = {
    val nConfig = loadConfig(getClass.getClassLoader.getResourceAsStream(EmbeddedConfigFile))
    // 可通过 -Datlas.config.file=<本地文件路径> 指定外部配置文件,其配置覆盖内置配置
    if(System.getProperty(ATLAS_CONFIG_FILE_PROP) != null) {
      // ++ keeps the right-hand value on duplicate keys, so the external file wins; an unreadable
      // path yields an empty map and leaves the bundled settings unchanged.
      nConfig ++ loadConfig(System.getProperty(ATLAS_CONFIG_FILE_PROP))
    } else {
      nConfig
    }
  }

  // 加载配置文件
  def loadConfig(input: InputStream): Map[String, (String, Boolean)] = {
    if (input == null) {
      Map.empty
    } else {
      try {
        logger.info(s"Loading config: $EmbeddedConfigFile")
        loadConfig(input, EmbeddedConfigFile)
      } catch {
        case NonFatal(e) =>
          logger.warn(s"Error reading config file at: $EmbeddedConfigFile", e)
          Map.empty
      }
    }
  }

  def loadConfig(path: String): Map[String, (String, Boolean)] = {
    val input: InputStream = try new FileInputStream(new File(path)) catch {
      case NonFatal(e) =>
        logger.warn(s"Error reading config file at: $path", e)
        null
    }
    if (input == null) {
      Map.empty
    } else {
      try {
        logger.info(s"Loading config: $path")
        loadConfig(input, path)
      } catch {
        case NonFatal(e) =>
          logger.warn(s"Error reading config file at: $path", e)
          Map.empty
      }
    }
  }

  // 加载配置文件
  def loadConfig(input: InputStream, path: String): Map[String, (String, Boolean)] = {
    val factory = SAXParserFactory.newInstance()
    factory.setNamespaceAware(false)
    // 禁止加载外部实体,防止XXE
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    val xml = scala.xml.XML.withSAXParser(factory.newSAXParser()).load(input)
    // \\ finds property elements at any depth below any configuration element.
    val properties = (xml \\ "configuration") \\ "property"
    properties.flatMap { prop =>
      val pair = scala.util.Try {
        val key = (prop \ "name").text
        val value = (prop \ "value").text
        // parseBoolean is true only for a case-insensitive "true"; a missing final tag gives empty
        // text and so false.
        val isFinal = java.lang.Boolean.parseBoolean((prop \ "final").text)
        (key, (value, isFinal))
      }
      pair match {
        case Failure(e) => logger.warn(s"Unable to load property from: $path\n$prop", e)
        case _ =>
      }
      // Entries with an empty or absent value are dropped; on duplicate names toMap keeps the last
      // one.
      pair.toOption.filter { case (_, (v, _)) => v != null && v.nonEmpty }
    }.toMap
  }
}
