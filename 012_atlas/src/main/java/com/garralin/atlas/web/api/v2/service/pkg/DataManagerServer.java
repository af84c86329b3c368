/*
 * Declares eleven data-management operations offered to the web API: filtering, vector and graph
 * import, conversion to a graph, calculated fields, geometry generation, overlay relation, field
 * renaming, projection, merge and field join. Every method takes a string-keyed map, a returnDesc
 * flag and a trailing authorization string, and answers with a String-to-Object map.
 */
package com.garralin.atlas.web.api.v2.service.pkg;

import java.util.Map;

public interface DataManagerServer {

    Map<String, Object> filterProcess(String filterSql, Map<String, String> optionalParams, String sourceName, boolean returnDesc,  String uuid, String userId, String authorization);
    Map<String, Object> vectorIoProcess(String dataPath, Map<String, String> optionalParams,  String sourceName, boolean returnDesc, String libId, String userId, String authorization);
    /**
     * The argument order differs from vectorIoProcess: userId comes before libId here, so
     * positional callers must not swap them.
     */
    Map<String, Object> graphIoProcess(String fileType, Map<String, String> optionalParams, String sourceName, boolean returnDesc, String userId, String libId, String authorization);

    Map<String, Object> toGraphProcess(String standardTableName, Map<String, String> infoMap, String fileId, boolean returnDesc,String resultName, String libId, String authorization);
    Map<String, Object> calcFieldProcess(String fieldName, Map<String, String> optionalParams, String sourceName, boolean returnDesc, String uuid, String name, String authorization);
    Map<String, Object> geoGeneratorProcess(String fieldName1, Map<String, String> optionalParams, String sourceName, boolean returnDesc,String resultName,String uuid, String authorization);

    Map<String, Object> overlayRelate(String fieldName, Map<String, String> optionalParams, String sourceName, boolean returnDesc,String resultName,String uuid, String authorization);
    /**
     * Here the map slot carries the source column set rather than general options.
     */
    Map<String, Object> fieldRenameProcess(String sourceColumns, Map<String, String> sourceColumnsSet, String sourceName, boolean returnDesc,String resultName,String uuid, String authorization);
    Map<String, Object> projectProcess(String fieldName, Map<String, String> optionalParams, String sourceName, boolean returnDesc,String resultName,String uuid, String authorization);

    /**
     * Merge and field join take a second input, targetName, ahead of the option map.
     */
    Map<String, Object> mergeProcess(String fieldName, String targetName,Map<String, String> optionalParams, String sourceName, boolean returnDesc,String resultName,String uuid, String authorization);
    Map<String, Object> fieldJoinProcess(String fieldName, String targetName, Map<String, String> optionalParams, String sourceName, boolean returnDesc,String resultName,String uuid, String authorization);
}
