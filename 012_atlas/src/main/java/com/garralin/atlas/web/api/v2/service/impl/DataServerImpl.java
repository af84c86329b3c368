/*
 * Connects service calls to a Spark-side RPC API for loading, saving, listing, describing and
 * renaming data. The simple vector methods turn data names into RPC tags through AtlasTagUtils and
 * wrap the reply with ResponseBuilder. The layer loaders read ";"-separated "format:location"
 * identities and resolve each one to an in-session data name through loadSingleLayer; several
 * vector sources are then merged into one temporary layer. All three layer savers share saveLayer,
 * which writes one layer to every ";"-separated target. The class keeps no state apart from its
 * injected beans.
 */
package com.garralin.atlas.web.api.v2.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.common.error.NotFoundException;
import com.garralin.atlas.common.error.NotSupportException;
import com.garralin.atlas.common.utils.UUIDUtils;
import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.common.storage.AtlasDataParams;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataTag;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.server.AtlasRpcServerException;
import com.garralin.atlas.dataset.common.manager.DataManager;
import com.garralin.atlas.process.vector.common.data.MergeDataProcess$;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.dao.MetadataDao;
import com.garralin.atlas.web.api.v2.domain.metadata.LayerMetadata;
import com.garralin.atlas.web.api.v2.exception.AtlasException;
import com.garralin.atlas.web.api.v2.service.DataServer;
import com.garralin.atlas.web.api.v2.utils.AtlasTagUtils;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;
import com.garralin.atlas.web.api.v2.utils.SecurityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p> Title: DataServerImpl </p>
 * <p> 功能描述: 对服务端的数据进行 处理 </p>
 *
 */
@Service
public class DataServerImpl implements DataServer {

    /**
     * logger
     */
    private static final Logger log = LoggerFactory.getLogger(DataServerImpl.class);

    public static final String  LAYER_IDENTITY = "layer_identity";


    /**
     * Key under which saveLayer puts the target location, taken from after the first colon, into
     * the save parameters.
     */
    public static final String  DATA_URL = "atlas.data.url";


    @Autowired
    private RpcClientProxy client;


    @Autowired
    private MetadataDao metadataDao;


    @Autowired
    private ObjectMapper objectMapper;



    @Override
    public Map<String, Object> loadVector(String dataName, String dataStoreFormat, Map<String, String> params, String taskId, String jobId) {
        // Each of these wrappers passes its arguments straight to the RPC API, with names
        // converted to tags, and returns the reply inside a success response; RPC exceptions are
        // not caught here.
        String message = client.getSparkRpcClientApi().loadData(DataManager.DataType$.MODULE$.VECTOR(), AtlasTagUtils.getAtlasRpcDataTag(dataName), dataStoreFormat, params, taskId, jobId);
        return ResponseBuilder.buildSuccess(message);
    }


    @Override
    public Map<String, Object> saveVector(String dataName, String dataStoreFormat, Map<String, String> params, String taskId, String jobId) {
        String message = client.getSparkRpcClientApi().saveData(DataManager.DataType$.MODULE$.VECTOR(), AtlasTagUtils.getAtlasRpcDataTag(dataName), dataStoreFormat, params, taskId, jobId);
        return ResponseBuilder.buildSuccess(message);
    }


    @Override
    public Map<String, Object> showVector() {
        List<AtlasRpcDataTag> rpcDataTags = client.getSparkRpcClientApi().showData();
        return ResponseBuilder.buildSuccess(rpcDataTags);
    }

    @Override
    public Map<String, Object> descVector(String dataName, String taskId, String jobId) {
        RpcDescDataRespond respond = client.getSparkRpcClientApi().descData(AtlasTagUtils.getAtlasRpcDataTag(dataName), taskId, jobId);
        return ResponseBuilder.buildSuccess(respond);
    }

    @Override
    public Map<String, Object> existVector(String dataName, String taskId, String jobId) {
        RpcExistDataRespond respond = client.getSparkRpcClientApi().existData(AtlasTagUtils.getAtlasRpcDataTag(dataName), taskId, jobId);

        return ResponseBuilder.buildSuccess(respond);
    }

    @Override
    public Map<String, Object> renameData(String rawDataName, String newDataName, String taskId, String jobId) {

        // Both the old and the new name are converted to tags, so the same naming rules apply to
        // each.
        RpcRenameDataRespond respond = client.getSparkRpcClientApi().renameData(AtlasTagUtils.getAtlasRpcDataTag(rawDataName), AtlasTagUtils.getAtlasRpcDataTag(newDataName), taskId, jobId);

        return ResponseBuilder.buildSuccess(respond);
    }





    /**
     * 对上传过来的 图层数据进行本地保存。
     * 需要对 spark: 开始的 不进行过滤处理
     * @param layerIdentity
     * @param params
     * @param taskId
     * @param jobId
     * @return
     */
    @Override
    public String loadVectorLayer(String layerIdentity, Map<String, String> params, String taskId, String jobId) {

        // Null, empty or whitespace-only identities are rejected before any RPC call is made.
        if (StringUtils.isBlank(layerIdentity))
            throw new AtlasRpcServerException("载入图层名称为空!");

        // String.split drops trailing empty pieces, so "a;" counts as one source and takes the
        // direct path below.
        String[] layerSources = layerIdentity.split(";");

        if (layerSources.length == 1){
            // 当传入过来的图层只有一个数据源，直接加载即可
            String layerSource = layerSources[0];
            return loadSingleLayer(layerSource, params, taskId, jobId);

        }else{
            // 以 in_u 开始标识为中间目标表（因为是合并操作）。
            String resultLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_in_u_" +  UUIDUtils.getUUID();

            //  依次生成多个 nName

            List<String> resultLayers = new ArrayList<>();
            // Sources are loaded one at a time, in order, and each call returns a data name. If
            // any load throws, the exception propagates and the merge is never called. Otherwise
            // the collected names are merged through listProcess into the new "_in_u_" layer name,
            // using the same params.
            for (String layerSource: layerSources){
                resultLayers.add(loadSingleLayer(layerSource, params, taskId, jobId));
            }



            // 遍历 resultLayers
            List<AtlasRpcDataTag> rpcDataTags = resultLayers.stream().map(AtlasTagUtils::getAtlasRpcDataTag).collect(Collectors.toList());

            // 调用 rpc服务，合并已加载的图层
            String message = client.getSparkRpcClientApi().listProcess(rpcDataTags, MergeDataProcess$.MODULE$.NAME(), params, AtlasTagUtils.getAtlasRpcDataTag(resultLayer), taskId, jobId);
            log.info(message);
            // The caller gets the merged layer's name, not the names of the individual loaded
            // parts.
            return resultLayer;
        }
    }




    @Override
    public String loadGraphLayer(String layerIdentity, Map<String, String> params, String taskId, String jobId) {
        if (StringUtils.isBlank(layerIdentity))
            throw new AtlasRpcServerException("载入图层名称为空!");

        String[] layerSources = layerIdentity.split(";");

        // Only a single source is accepted; "a;b" throws NotSupportException before anything is
        // loaded.
        if (layerSources.length == 1){
            // 当传入过来的图层只有一个数据源，直接加载即可
            String layerSource = layerSources[0];
            return loadSingleLayer(layerSource, params, taskId, jobId);

        }else{
            throw new NotSupportException("不支持同时加载多个图!", Thread.currentThread(), 3);
        }
    }



    @Override
    public String loadRasterLayer(String layerIdentity, Map<String, String> params, String taskId, String jobId) {
        if (StringUtils.isBlank(layerIdentity))
            throw new AtlasRpcServerException("载入图层名称为空!");

        String[] layerSources = layerIdentity.split(";");

        if (layerSources.length == 1){
            // 当传入过来的图层只有一个数据源，直接加载即可
            String layerSource = layerSources[0];
            return loadSingleLayer(layerSource, params, taskId, jobId);

        }else{
            throw new NotSupportException("不支持同时加载多个栅格数据!", Thread.currentThread(), 3);
        }
    }


    /**
     * Resolves one source into a data name the server knows. Text without a colon is returned as
     * it is. "spark:x" returns x. "secretN:..." is decrypted and then resolved again. Any other
     * prefix is loaded over RPC under a fresh "_in_i_" name, which is then returned.
     */
    private String loadSingleLayer(String layerSource, Map<String, String> extraParams, String taskId, String jobId){

        // Only the first colon splits the string, so "fmt:h:5432/t" has format "fmt" and location
        // "h:5432/t".
        int maoHaoIndex = layerSource.indexOf(":");
        if (maoHaoIndex != -1){

            String format = layerSource.substring(0, maoHaoIndex);
            // The match is case-insensitive, so "SPARK:roads" returns "roads" without any RPC
            // call.
            if ("spark".equalsIgnoreCase(format)){
                return layerSource.substring(maoHaoIndex + 1);
            }else if(StringUtils.startsWithIgnoreCase(format, "secret")){
                // 加密的数据源，先解密再加载
                int secretType = Integer.parseInt(StringUtils.substring(format, "secret".length()));
                // The digits after "secret" select the decryption type. "secret:..." or
                // "secretX:..." makes Integer.parseInt throw NumberFormatException. The decrypted
                // text goes through this method again, so it may carry any supported prefix.
                String rawPath = SecurityUtils.dencrypt(StringUtils.substring(layerSource,maoHaoIndex + 1), secretType);
                return loadSingleLayer(rawPath, extraParams, taskId, jobId);
            } else {

                // The lowercased format is checked against the vector, then graph, then raster
                // format sets. The first set that matches decides the type, and a format in none
                // of them throws AtlasException.
                String dataType = "";
                // 根据 format 判断数据类型
                if (LayerMetadata.VECTOR_FORMATS.contains(format.toLowerCase())){
                    // 当前的图层是矢量数据
                    dataType = DataManager.DataType$.MODULE$.VECTOR();
                }else if (LayerMetadata.GRAPH_FORMATS.contains(format.toLowerCase())){
                    // 当前的图层是拓扑数据
                    dataType = DataManager.DataType$.MODULE$.GRAPH();
                }else if (LayerMetadata.RASTER_FORMATS.contains(format.toLowerCase())){
                    // 当前的图层是栅格数据
                    dataType = DataManager.DataType$.MODULE$.RASTER();
                }else {
                    // 抛出非法状态异常
                    throw new AtlasException("不能找到数据类型!");
                }

                /**
                 * 文件本地存储的逻辑，作为服务端 转为rpc数据进行的标识
                 */
                String nDataName = AtlasDataName.TEMP_LAYER_PREFIX() + "_in_i_" + UUIDUtils.getUUID();


                String url = layerSource.substring(maoHaoIndex + 1);


                // extraParams is applied after the URL entry, so a caller key equal to
                // ATLAS_DATA_URL() would replace the location parsed here.
                Map<String, String> loadParams = generalLoadParams(format, url);

                // 把前端传入的参数直接加入，前端不应该再传与url相关的参数。
                loadParams.putAll(extraParams);
                // 调用 rpc接口执行
                String message = client.getSparkRpcClientApi().loadData(dataType, AtlasTagUtils.getAtlasRpcDataTag(nDataName), format, loadParams, taskId, jobId);
                log.info(message);

                return nDataName;
            }
        }else{
            // A colon-free source is taken as the name of data already loaded on the server.
            return layerSource;
        }
    }



    /**
     * Builds a new mutable map. The exact string "spark" (case-sensitive) gets an empty map; every
     * other format gets the location under ATLAS_DATA_URL().
     */
    public Map<String, String> generalLoadParams(String dataFormat, String url){

        Map<String, String> loadParams = new HashMap<>();

        switch (dataFormat){
            case "spark": {
            }
            break;
            default: {

                // url 重新进行组装
                loadParams.put(AtlasDataParams.ATLAS_DATA_URL(), url);

            }
            break;
        }


        return loadParams;
    }

    @Override
    public String generalResultLayerName(String layerUrl) {
        // "spark:out" gives "out". A name with no colon, such as "out", is returned unchanged. Any
        // other prefix, such as "fmt:x", is also returned unchanged, prefix included. An empty
        // string has no colon and throws, and null fails at indexOf.
        int maoHaoIndex = layerUrl.indexOf(":");
        if (maoHaoIndex == -1){
            // resultLayerUrl不合法应为空，一般情况下不会出错!
            if (StringUtils.isEmpty(layerUrl)){
                throw new RuntimeException("结果图层名称不能为空!");
            }
        }else{
            String format = layerUrl.substring(0, maoHaoIndex);
            if (StringUtils.equalsIgnoreCase(format, "spark")){
                return layerUrl.substring(maoHaoIndex + 1);
            }
        }
        return layerUrl;
    }

    @Override
    public String generalMemoryLayerName(String layerUrl) {
        // Gives exactly the same result as generalResultLayerName.
        return generalResultLayerName(layerUrl);
    }







    /**
     * Saves the same layer once for each target, in order. If one target fails, the exception
     * stops the remaining targets, but saves already sent are not undone.
     */
    private void saveLayer(String layerIdentity, String persistUrls, Map<String, String> extraSaveParams, String taskId, String jobId){

        if (StringUtils.isNotEmpty(persistUrls)){
            // StringUtils.split treats adjacent separators as one and drops empty tokens. So
            // "a;;b" gives two targets, and ";" gives none, so nothing is saved and nothing is
            // thrown.
            String[] persistUrlArray = StringUtils.split(persistUrls, ";");
            for (String persistUrl: persistUrlArray){
                // 保存的参数
                Map<String, String> saveParams = new HashMap<>();
                // 数据写入格式
                int maoHaoIndex = persistUrl.indexOf(":");
                // Each target must have a "format:location" form; one bad entry throws even if
                // earlier targets were saved.
                if(maoHaoIndex == -1){
                    throw new NotFoundException("无法解析成果库地址: " + persistUrl, Thread.currentThread(), 3);
                }
                String format = persistUrl.substring(0, maoHaoIndex);
                if (StringUtils.startsWithIgnoreCase(format, "secret")){
                    // The decrypted text goes through saveLayer again, so it may itself list
                    // several ";"-separated targets.
                    int secretType = Integer.parseInt(StringUtils.substring(format, "secret".length()));
                    String rawPath = SecurityUtils.dencrypt(StringUtils.substring(persistUrl,maoHaoIndex + 1), secretType);
                    // Moves on to the next target right after the decrypted save, so targets
                    // listed after a "secret" entry are saved as well.
                    saveLayer(layerIdentity,rawPath, extraSaveParams, taskId, jobId);
                    continue;
                }

                String dataType = "";
                // 根据 format 判断数据类型
                if (LayerMetadata.VECTOR_FORMATS.contains(format.toLowerCase())){
                    // 当前的图层是矢量数据
                    dataType = DataManager.DataType$.MODULE$.VECTOR();

                }else if (LayerMetadata.GRAPH_FORMATS.contains(format.toLowerCase())){
                    // 当前的图层是拓扑数据
                    dataType = DataManager.DataType$.MODULE$.GRAPH();

                }else if (LayerMetadata.RASTER_FORMATS.contains(format.toLowerCase())){
                    // 当前的图层是栅格数据
                    dataType = DataManager.DataType$.MODULE$.RASTER();

                }else {
                    // 抛出非法状态异常
                    throw new AtlasException("不能找到数据类型!");
                }

                // Each target starts from its own new map, so locations from one target never
                // carry over to the next; extras are added afterwards and can replace this entry.
                saveParams.put(DATA_URL, persistUrl.substring(maoHaoIndex + 1));

                if (extraSaveParams != null && !extraSaveParams.isEmpty()){
                    saveParams.putAll(extraSaveParams);
                }

                // 调用 rpc 的接口
                String message = client.getSparkRpcClientApi().saveData(dataType, AtlasTagUtils.getAtlasRpcDataTag(layerIdentity), format, saveParams, taskId, jobId);
                log.info(message);
            }
        }else{
            // Also reached when persistUrls is null.
            throw new NotFoundException("无法解析成果库地址: " + persistUrls, Thread.currentThread(), 3);
        }
    }

    @Override
    public void saveVectorLayer(String layerIdentity, String persistUrls, Map<String, String> extraSaveParams, String taskId, String jobId) {
        // All three typed savers behave the same: the data type comes from each target's format
        // prefix, not from which method was called.
        saveLayer(layerIdentity, persistUrls, extraSaveParams, taskId, jobId);
    }

    @Override
    public void saveGraphLayer(String layerIdentity, String persistUrls, Map<String, String> extraSaveParams, String taskId, String jobId) {
        saveLayer(layerIdentity, persistUrls, extraSaveParams, taskId, jobId);
    }

    @Override
    public void saveRasterLayer(String layerIdentity, String persistUrls, Map<String, String> extraSaveParams, String taskId, String jobId) {
        saveLayer(layerIdentity, persistUrls, extraSaveParams, taskId, jobId);
    }

    @Override
    public void saveVectorLayer(String identity, String persistUrl, String taskId, String jobId) {
        // Convenience form that saves with no extra parameters.
        saveVectorLayer(identity, persistUrl, new HashMap<>(),taskId, jobId);
    }


    @SneakyThrows
    public String toJSON(Object obj){
        return objectMapper.writeValueAsString(obj);
    }

    @SneakyThrows
    public <T> T  fromJSON(String jsonString, Class<T> clz){
        return objectMapper.readValue(jsonString, clz);
    }




}
