package com.garralin.atlas.gis.toolkit.meta.common;

import scala.collection.JavaConverters;
import scala.collection.Map$;
import scala.collection.immutable.HashMap;
import scala.collection.immutable.Map;
import scala.collection.mutable.Builder;

/**
 * Java 与 Scala 的容器类型互转工具.
 *
 * @classname Converters
 * 
 */
public class Converters {

    /**
     * Java Map 转 Scala Map
     *
     * @param javaMap Java Map
     * @return Scala Map
     */
    public static Map<String, String> getScalaMap(java.util.Map<String, String> javaMap) {
        if (javaMap == null || javaMap.isEmpty()) {
            return (Map<String, String>) new HashMap<String, String>();
        } else {
            // This is a live wrapper over javaMap, so later changes to javaMap would still show
            // through it until it is copied below.
            scala.collection.mutable.Map<String, String> scalaMap = JavaConverters.mapAsScalaMap(javaMap);
            // 通过 Builder 将可变 Map 的键值对复制为不可变 Map
            Object convert = Map$.MODULE$.newBuilder().$plus$plus$eq(scalaMap.toSeq());
            // The raw Builder cast leaves the entry types unchecked, which is why the result needs
            // a cast.
            Object convertResult = ((Builder) convert).result();
            return (Map<String, String>) convertResult;
        }
    }

    /**
     * Scala Map 转 Java Map
     *
     * @param scalaMap Scala Map
     * @return Java Map
     */
    public static java.util.Map<String, String> getJavaMap(Map<String, String> scalaMap) {
        // Null and empty input both give a new empty HashMap rather than null.
        if (scalaMap == null || scalaMap.isEmpty()) {
            return new java.util.HashMap<>();
        } else {
            java.util.Map<String, String> m1 = JavaConverters.mapAsJavaMap(scalaMap);
            // The converted map is only a view over the Scala map, so it is copied into a new
            // HashMap to give callers an independent, mutable result.
            return new java.util.HashMap<>(m1);
        }
    }

    /**
     * 获取空 Map
     *
     * @return Map
     */
    public static <K, V> Map<K, V> getEmptyMap() {
        return (Map<K, V>) new HashMap<K, V>();
    }

}
