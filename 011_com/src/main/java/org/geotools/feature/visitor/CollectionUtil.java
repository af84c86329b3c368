/*
 * Runs feature visitors over a simple feature collection, with the iterator closed by
 * try-with-resources even if a visitor throws; calc reads a calculator's result after visiting.
 */
package org.geotools.feature.visitor;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.opengis.feature.FeatureVisitor;
import org.opengis.feature.simple.SimpleFeature;

public class CollectionUtil {

  /**
   * Passes every feature of the collection to the visitor, closing the iterator afterwards.
   */
  static void accept(SimpleFeatureCollection collection, FeatureVisitor visitor) {
    try (SimpleFeatureIterator iterator = collection.features()) {
      while (iterator.hasNext()) {
        SimpleFeature feature = iterator.next();
        visitor.visit(feature);
      }
    }
  }

  /**
   * Visits the collection in a single pass, handing each feature to every visitor in array order
   * before moving to the next feature.
   */
  static void accept(SimpleFeatureCollection collection, FeatureVisitor... visitors) {
    try (SimpleFeatureIterator iterator = collection.features()) {
      while (iterator.hasNext()) {
        SimpleFeature feature = iterator.next();
        for (FeatureVisitor visitor : visitors) {
          visitor.visit(feature);
        }
      }
    }
  }

  public static Object calc(SimpleFeatureCollection collection, FeatureCalc calculator) {
    // With one calculator argument this resolves to the single-visitor overload rather than the
    // varargs one.
    CollectionUtil.accept(collection, calculator);
    return calculator.getResult();
  }
}
