/*
 * Converts string maps between java.util.Map and immutable Scala maps. A null or empty input gives
 * an empty map of the target type, so callers never get null back.
 */
package com.garralin.atlas.gis.toolkit.meta.common;

import scala.collection.JavaConverters;
import scala.collection.Map$;
import scala.collection.immutable.HashMap;
import scala.collection.immutable.Map;
import scala.collection.mutable.Builder;

public class Converters {

    public static Map<String, String> getScalaMap(java.util.Map<String, String> map) {
        if(map == null || map.isEmpty()) return getEmptyMap();
        else {
            scala.collection.mutable.Map<String, String> scalaMap = JavaConverters.mapAsScalaMap(map);
            // Builds a new immutable Scala map from the entries of the mutable wrapper, so the
            // caller receives an immutable map rather than a live view of the Java map.
            return (Map<String, String>)
                    ((Builder) Map$.MODULE$.<String, String>newBuilder().$plus$plus$eq(scalaMap.toSeq())).result();
        }
    }

    public static java.util.Map<String, String> getJavaMap(scala.collection.immutable.Map<String, String> scalaMap) {
        if(scalaMap == null || !scalaMap.nonEmpty()) return new java.util.HashMap<>();
        else {
            java.util.Map<String, String> javaMap = JavaConverters.mapAsJavaMap(scalaMap);
            // The converted map is a view over the Scala map; copying it into a HashMap gives the
            // caller a mutable map of its own.
            return new java.util.HashMap<>(javaMap);
        }
    }

    /**
     * Returns a new empty immutable Scala HashMap on each call, typed to whatever key and value
     * types the caller needs.
     */
    public static <K,V> Map<K,V> getEmptyMap() {
        Map<K, V> emptyMap = new HashMap<>();
        return emptyMap;
    }
}
