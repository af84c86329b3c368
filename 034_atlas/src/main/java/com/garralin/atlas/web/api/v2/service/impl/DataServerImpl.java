/*
 * Turns layer identity strings into names of in-memory layers held by a Spark service, which it
 * reaches over RPC; it also saves, renames and describes those layers. loadVectorLayer splits the
 * identity on semicolons and hands each part to loadSingleLayer. That method either returns a
 * layer name directly, or first loads a format-prefixed URL under a generated temporary name. When
 * there are several parts, the loaded names are merged through listProcess into another temporary
 * layer. saveVectorLayer parses a "format:url" string into save parameters, and every remote call
 * carries the caller's taskId and jobId.
 */
package com.garralin.atlas.web.api.v2.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataTag;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.server.AtlasRpcServerException;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.domain.metadata.LayerMetadata;
import com.garralin.atlas.web.api.v2.exception.AtlasException;
import com.garralin.atlas.web.api.v2.service.DataServer;
import com.garralin.atlas.web.api.v2.utils.AtlasTagUtils;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;
import com.garralin.atlas.web.api.v2.utils.UUIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import static com.garralin.atlas.web.api.v2.utils.AtlasTagUtils.getAtlasRpcDataTag;

@Service
public class DataServerImpl implements DataServer {

    public static final Logger log = LoggerFactory.getLogger(DataServerImpl.class);

    /**
     * Generated names are "_temp_in_i_" plus a UUID for each layer loaded from a URL, and
     * "_temp_in_u_" plus a UUID for a merged result.
     */
    public static final String TEMP_LAYER_PREFIX = "_temp";

    public static final String LAYER_IDENTITY = "layer_identity";

    public static final String DATA_URL = "atlas.data.url";
    /**
     * This is the key under which load and save parameters carry the URL text that follows the
     * format prefix. It has the same value as DATA_URL.
     */
    public static final String ATLAS_DATA_URL = "atlas.data.url";

    public static final String ATLAS_PARTITION_MODE = "atlas.data.read.partition.mode";
    public static final String ATLAS_PARTITION_PARAMS = "atlas.data.read.partition.params";
    public static final String ATLAS_PARTITION_COLUMN = "atlas.data.read.partition.column";

    /**
     * The process name sent to listProcess to combine several loaded layers into one.
     */
    public static final String MERGE_PROCESS = "merge";


    @Autowired
    private RpcClientProxy client;

    @Autowired
    private ObjectMapper objectMapper;

    @Value("${datasource.jdbc.partition}")
    private Integer jdbcPartitionNum;

    @Override
    public Map<String, Object> renameData(String rawDataName, String newDataName, String taskId, String jobId) {
        RpcRenameDataRespond respond = client.getSparkRpcClientApi().renameData(getAtlasRpcDataTag(rawDataName),getAtlasRpcDataTag(newDataName), taskId,jobId);
        return ResponseBuilder.buildSuccess(respond);
    }

    @Override
    public String loadVectorLayer(String layerIdentity, Map<String,String> params, String taskId, String jobId) {
        if(StringUtils.isBlank(layerIdentity)){
            throw new AtlasRpcServerException("载入图层名称为空!");
        }
        //多输入情况:格式://图层1;shapefile:图层2;图层3
        String[] layerSources = layerIdentity.split(";");

        // String.split drops trailing empty parts, so "a;" takes this single-layer path. "a;;b"
        // yields three parts, and the empty middle one comes back unchanged from loadSingleLayer.
        if(layerSources.length == 1){
            String layerSource = layerSources[0];
            return loadSingleLayer(layerSource, params, taskId, jobId);
        }else {
            // 读入多个图层,中间结果合并
            String resultLayer = TEMP_LAYER_PREFIX +"_" +"in_u_" + UUIDUtils.getUUID();
            List<String> resultLayers = new ArrayList<>();

            // Parts are loaded one after another, so the merge receives layer names in input
            // order. The same params map goes to every load and to the merge.
            for (String layerSource : layerSources) {
                resultLayers.add(loadSingleLayer(layerSource,params,taskId,jobId));
            }

            List<AtlasRpcDataTag> rpcDataTags = resultLayers.stream().map(AtlasTagUtils::getAtlasRpcDataTag).collect(Collectors.toList());

            String message = client.getSparkRpcClientApi().listProcess(rpcDataTags, MERGE_PROCESS, params, getAtlasRpcDataTag(resultLayer), taskId, jobId);
            log.info(message);

            return resultLayer;
        }
    }


    /**
     * Only the first colon splits the format from the rest, so a URL that contains more colons
     * stays whole. For example, "shapefile:/data/a.shp" gives format "shapefile" and URL
     * "/data/a.shp", while "spark:roads" gives "roads". A source with no colon, or with a prefix
     * that is neither spark nor a known format, is returned unchanged as an in-memory layer name.
     */
    private String loadSingleLayer(String layerSource,Map<String,String> extraParams, String taskId, String jobId) {
        //单输入情况:格式://spark:图层 或 图层
        int maoHaoIndex = layerSource.indexOf(":");

        if (maoHaoIndex != -1) {
            String format = layerSource.substring(0, maoHaoIndex);
            if ("spark".equalsIgnoreCase(format)) {
                return layerSource.substring(maoHaoIndex + 1);
            } else if (LayerMetadata.FORMATS.contains(format.toLowerCase())) {
                String nDataName = TEMP_LAYER_PREFIX +"_" +"in_i_" + UUIDUtils.getUUID();
                String url = layerSource.substring(maoHaoIndex + 1);
                Map<String, String> loadParams = generalLoadParams(format.toLowerCase(), url);
                // Extra parameters are applied after the URL, so an ATLAS_DATA_URL entry in
                // extraParams replaces the parsed URL. A null map throws NullPointerException
                // here.
                loadParams.putAll(extraParams);
                // The format is sent in its original case, although the known-format check and
                // generalLoadParams use the lower-cased form.
                String message = client.getSparkRpcClientApi().loadVectorData(getAtlasRpcDataTag(nDataName), format, loadParams,taskId,jobId);
                log.info(message);
                return nDataName;
            }
        }
        return layerSource;
    }

    /**
     * Builds a map holding only the URL for the five file and database formats, and an empty map
     * for "spark". Any other value throws, including a format that LayerMetadata.FORMATS accepts
     * but this switch does not list.
     */
    public Map<String, String> generalLoadParams(String dataFormat,String url){
        Map<String, String> loadParams = new HashMap<>();
        switch (dataFormat){
            case "shapefile":
            case "filegdb":
            case "jdbc":
            case "geojson":
            case "gw-vector":
                loadParams.put(ATLAS_DATA_URL, url);
                break;
            case "spark":
                break;
            default: throw new AtlasException("不支持当前的数据格式:" + dataFormat);
        }
        return loadParams;
    }


    @Override
    public String generalMemoryLayerName(String layerUrl) {
        int maoHaoIndex = layerUrl.indexOf(":");

        if (maoHaoIndex == -1) {
            //内存图层
            return layerUrl;
        }

        String format = layerUrl.substring(0, maoHaoIndex);

        if (StringUtils.equalsIgnoreCase(format, "spark")) {
            return layerUrl.substring(maoHaoIndex + 1);
        } else {
            return layerUrl;
        }
    }


    @Override
    public Map<String, Object> descVector(String dataName, String taskId, String jobId){
        RpcDescDataRespond respond = client.getSparkRpcClientApi().descData(getAtlasRpcDataTag(dataName), taskId, jobId);
        return ResponseBuilder.buildSuccess(respond);
    }

    @Override
    public void saveVectorLayer(String identity, String persistUrl,Map<String,String> extraSaveParams, String taskId, String jobId) {
        //持久化地址格式:格式:地址
        Map<String, String> saveParams = new HashMap<>();
        // A persist address must contain a colon. For example, "shapefile:/out/a.shp" sends format
        // "shapefile" with URL "/out/a.shp". The format is passed on without lower-casing or
        // checking here.
        int maoHaoIndex = persistUrl.indexOf(":");

        if (maoHaoIndex == -1) {
            throw new AtlasException("无法解析持久化地址: " + persistUrl);
        } else {
            String format = persistUrl.substring(0, maoHaoIndex);
            saveParams.put(ATLAS_DATA_URL, persistUrl.substring(maoHaoIndex + 1));
            // Unlike the load path, a null or empty extra map is skipped here. Extra entries are
            // added after the URL, so they can replace it.
            if(extraSaveParams!=null && !extraSaveParams.isEmpty()){
               saveParams.putAll(extraSaveParams);
            }
            String message = client.getSparkRpcClientApi().saveVectorData(getAtlasRpcDataTag(identity), format, saveParams,taskId,jobId);
            log.info(message);
        }
    }


    @Override
    public void saveVectorLayer(String identity, String persistUrl, String taskId, String jobId){
        // Delegates with an empty map, so only the URL parsed from persistUrl is sent.
        saveVectorLayer(identity,persistUrl,new HashMap<>(),taskId,jobId);
    }

    /**
     * Jackson's checked processing exception is rethrown as an unchecked RuntimeException.
     * fromJSON below does the same.
     */
    public String toJSON(Object obj){
        try {
            return objectMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
    public <T> T fromJSON(String jsonString, Class<T> clz){
        try {
            return objectMapper.readValue(jsonString, clz);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

}
