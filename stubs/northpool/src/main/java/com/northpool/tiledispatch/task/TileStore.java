/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.tiledispatch.task;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the stand-in keeps the tiles it cuts: per service, the keys level/col/row of the tiles made.
 */
public class TileStore {

    private static final Map<String, Set<String>> TILES = new ConcurrentHashMap<>();

    public static void put(String serviceId, String tileKey) {
        TILES.computeIfAbsent(serviceId, k -> ConcurrentHashMap.newKeySet()).add(tileKey);
    }

    public static boolean has(String serviceId) {
        return serviceId != null && TILES.containsKey(serviceId);
    }

    public static int count(String serviceId) {
        Set<String> tiles = TILES.get(serviceId);
        return tiles == null ? 0 : tiles.size();
    }

    public static void drop(String serviceId) {
        TILES.remove(serviceId);
    }
}
