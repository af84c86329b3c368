/*
 * Pairs a GeoTools feature writer with its transaction: take next, fill it, write, and close once.
 * A transaction other than auto-commit is committed after the writer closes, and it is closed even
 * if the writer close or the commit throws.
 */
package com.garralin.data.vector.jdbc.common

import org.geotools.data.{FeatureWriter, Transaction}
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

/**
 * GeoTools要素写出器及其事务: 关闭时提交并关闭非自动提交的事务
 */
class FeatureWriterDelegate(featureWriter: FeatureWriter[SimpleFeatureType, SimpleFeature], transaction: Transaction) {

  def next: SimpleFeature = featureWriter.next()

  def write(): Unit = featureWriter.write()

  def close(): Unit = {
    try {
      featureWriter.close()
      if (transaction != null && transaction != Transaction.AUTO_COMMIT) transaction.commit()
    } finally {
      if (transaction != null && transaction != Transaction.AUTO_COMMIT) transaction.close()
    }
  }
}
