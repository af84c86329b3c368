/*
 * Holds a layer's identity and a map from storage kind to candidate locations, and picks one
 * preferred storage from that map. Format name constants are grouped into vector, raster and graph
 * lists, and FORMATS joins them in that order. getPreferStorageDesc walks the storage kinds in a
 * fixed priority and returns the first location of the first kind whose list is non-empty.
 */
package com.garralin.atlas.web.api.v2.domain.metadata;

import com.garralin.atlas.common.error.NotSupportException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LayerMetadata {
    public static final String SHAPEFILE = "shapefile";
    public static final String FILEGDB = "filegdb";
    public static final String JDBC = "jdbc";
    public static final String GW_VECTOR = "gw-vector";
    public static final String GEOJSON = "geojson";
    public static final String PARQUET = "parquet";
    public static final String GRAPH = "graph";
    public static final String GDAL_RASTER = "gdal-raster";
    public static final String GEOTIFF = "geotiff";
    public static final String SECRET = "secret";

    /**
     * Double-brace initialisation makes an anonymous ArrayList subclass, and the list stays
     * mutable.
     */
    public static final List<String> VECTOR_FORMATS = new ArrayList<String>(){
        {
            add(SHAPEFILE);
            add(FILEGDB);
            add(JDBC);
            add(GW_VECTOR);
            add(GEOJSON);
            add(PARQUET);
        }
    };
    public static final List<String> RASTER_FORMATS = new ArrayList<String>(){
        {
            add(GDAL_RASTER);
            add(GEOTIFF);
        }
    };
    public static final List<String> GRAPH_FORMATS = new ArrayList<String>(){
        {
            add(GRAPH);
        }
    };
    /**
     * Static fields initialise in declaration order, so the three lists above exist before this
     * one copies them; moving it above them would make addAll throw on null.
     */
    public static final List<String> FORMATS = new ArrayList<String>(){
        {
            addAll(VECTOR_FORMATS);
            addAll(GRAPH_FORMATS);
            addAll(RASTER_FORMATS);
        }
    };

    public final static String SPARK="spark";
    private String identity;
    private Map<String, List<String>> storageInfo;

    /**
     * Priority is spark (only when isContainSpark is true), then gw-vector, shapefile, filegdb and
     * jdbc; other kinds such as geojson never match. Example: {shapefile:[a], jdbc:[b]} yields
     * (shapefile, a).
     */
    public StorageDesc getPreferStorageDesc(boolean isContainSpark, boolean throwIfNotFound){
        // Needs storageInfo to be non-null; a key mapped to an empty list is skipped, but a key
        // mapped to null would throw.
        if(isContainSpark && storageInfo.containsKey(SPARK) && !storageInfo.get(SPARK).isEmpty()){
            return new StorageDesc(SPARK, storageInfo.get(SPARK).get(0));
        }
        else if(storageInfo.containsKey(GW_VECTOR) && !storageInfo.get(GW_VECTOR).isEmpty()){
            return new StorageDesc(GW_VECTOR, storageInfo.get(GW_VECTOR).get(0));
        }
        else if(storageInfo.containsKey(SHAPEFILE) && !storageInfo.get(SHAPEFILE).isEmpty()){
            return new StorageDesc(SHAPEFILE, storageInfo.get(SHAPEFILE).get(0));
        }
        else if(storageInfo.containsKey(FILEGDB) && !storageInfo.get(FILEGDB).isEmpty()){
            return new StorageDesc(FILEGDB, storageInfo.get(FILEGDB).get(0));
        }
        else if(storageInfo.containsKey(JDBC) && !storageInfo.get(JDBC).isEmpty()){
            return new StorageDesc(JDBC, storageInfo.get(JDBC).get(0));
        }
        else{
            // When no kind matches, callers passing false get null and must handle it.
            if(throwIfNotFound){
                throw new NotSupportException("未能发现数据信息!", Thread.currentThread(), 3);
            }
            else{
                return null;
            }
        }
    }
}
