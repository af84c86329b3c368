/*
 * Turns data and layer requests into calls on a Spark RPC client and wraps the results for the web
 * API. A layer identity has the form format:address, and several identities are joined with ';'. A
 * 'spark' prefix or a bare name refers to data already on the Spark side. A prefix starting with
 * 'secret' carries an encrypted address, which is decrypted and parsed again. Any other prefix is
 * looked up in Constants to get the data IO name used for loading or saving. Loads from outside
 * sources land under a new temporary name, and several vector sources are merged into one more
 * temporary layer.
 */
package com.garralin.atlas.web.api.v2.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.common.error.NotFoundException;
import com.garralin.atlas.common.error.NotSupportException;
import com.garralin.atlas.common.utils.UUIDUtils;
import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.common.storage.AtlasDataParams;
import com.garralin.atlas.data.common.storage.AtlasDataParams$;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataTag;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.common.AtlasRpcServerException;
import com.garralin.atlas.data.vector.spark.common.rpc.common.Constants;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.dao.MetadataDao;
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

@Service
public class DataServerImpl implements DataServer {
    private static final Logger log = LoggerFactory.getLogger(DataServerImpl.class);

    /**
     * Supplies the Spark RPC API that every load, save, describe, rename and merge call in this
     * class is sent through.
     */
    @Autowired
    private RpcClientProxy client;

    @Autowired
    private MetadataDao metadataDao;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Supplies the vector data type, the merge process name and the map from a lowercased format
     * prefix to a data IO name; a blank lookup result means the format is unknown.
     */
    @Autowired
    private Constants constants;

    /**
     * Passes the caller's params to the RPC side unchanged, adds the vector data type, and wraps
     * the returned message as a success response.
     */
    @Override
    public Map<String, Object> loadVector(String dataName, String dataStoreFormat, Map<String,String> params, String taskId, String jobId) {
        String message = client.getSparkRpcClientApi().loadData(constants.dataTypeVector(), AtlasTagUtils.getAtlasRpcDataTag(dataName), dataStoreFormat, params, taskId, jobId);
        return ResponseBuilder.buildSuccess(message);
    }

    @Override
    public Map<String, Object> saveVector(String dataName, String dataStoreFormat, Map<String,String> params, String taskId, String jobId) {
        String message = client.getSparkRpcClientApi().saveData(constants.dataTypeVector(), AtlasTagUtils.getAtlasRpcDataTag(dataName), dataStoreFormat, params, taskId, jobId);
        return ResponseBuilder.buildSuccess(message);
    }

    /**
     * Returns the tag list the RPC side reports, with no filtering.
     */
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

    /**
     * Both names are turned into RPC tags; the respond object is returned inside the success map
     * as it came back.
     */
    @Override
    public Map<String, Object> renameData(String rawDataName, String newDataName, String taskId, String jobId) {
        RpcRenameDataRespond respond = client.getSparkRpcClientApi().renameData(AtlasTagUtils.getAtlasRpcDataTag(rawDataName), AtlasTagUtils.getAtlasRpcDataTag(newDataName), taskId, jobId);
        return ResponseBuilder.buildSuccess(respond);
    }

    @Override
    public String loadVectorLayer(String layerIdentity, Map<String,String> params, String taskId, String jobId) {
        // Null, empty and whitespace-only identities are rejected here, so split never sees null.
        if (StringUtils.isBlank(layerIdentity)) {
            throw new AtlasRpcServerException("载入图层名称为空!");
        }

        // String.split drops trailing empty pieces, so "a:x;" counts as one source. An empty piece
        // in the middle, as in "a;;b", stays and is passed on as a bare name.
        String [] layerSources = layerIdentity.split(";");
        //载入单个图层
        if (layerSources.length == 1) {
            String layerSource = layerSources[0];
            return loadSingleLayer(layerSource, params, taskId, jobId);
        }
        else {//如果是载入多个图层的情况,那么就需要使用到merge算法先进行图层合并
            // The merge output name is the temp prefix plus "_in_u_" and a UUID, so it differs on
            // each call.
            String resultLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_in_u_" + UUIDUtils.getUUID();
            List<String> resultLayers = new ArrayList<>();

            //逐个图层进行载入
            for (String layerSource : layerSources) {
                // Each source is resolved or loaded first, so the merge only receives Spark-side
                // names, in the order they appear in the identity string.
                resultLayers.add(loadSingleLayer(layerSource, params, taskId, jobId));
            }

            List<AtlasRpcDataTag> rpcDataTags = resultLayers.stream().map(AtlasTagUtils::getAtlasRpcDataTag).collect(Collectors.toList());
            //执行merge算法
            String message = client.getSparkRpcClientApi().listProcess(rpcDataTags, constants.mergeDataProcessName(), params, AtlasTagUtils.getAtlasRpcDataTag(resultLayer), taskId, jobId);
            log.info(message);
            return resultLayer;
        }
    }

    @Override
    public String loadGraphLayer(String layerIdentity, Map<String,String> params, String taskId, String jobId) {
        if (StringUtils.isBlank(layerIdentity)) {
            throw new AtlasRpcServerException("载入图层名称为空!");
        }

        // Graph layers take the same single-source path as vectors but have no merge step, so a
        // second source is refused.
        String [] layerSources = layerIdentity.split(";");
        //载入单个图层
        if (layerSources.length == 1) {
            String layerSource = layerSources[0];
            return loadSingleLayer(layerSource, params, taskId, jobId);
        }
        else {//如果是载入多个图层的情况
              //报错处理,不允许同时载入多个图层过来
            throw new NotSupportException("不支持同时加载多个图!", Thread.currentThread(), 3);
        }
    }

    @Override
    public String loadRasterLayer(String layerIdentity, Map<String,String> params, String taskId, String jobId) {
        if (StringUtils.isBlank(layerIdentity)) {
            throw new AtlasRpcServerException("载入图层名称为空!");
        }

        // Raster layers follow the same rule as graph layers: one source only.
        String [] layerSources = layerIdentity.split(";");
        //载入单个图层
        if (layerSources.length == 1) {
            String layerSource = layerSources[0];
            return loadSingleLayer(layerSource, params, taskId, jobId);
        }
        else {//如果是载入多个图层的情况
            //报错处理,不允许同时载入多个图层过来
            throw new NotSupportException("不支持同时加载多个栅格数据!", Thread.currentThread(), 3);
        }
    }

    /**
     * Resolves one source to a Spark-side layer name. Only the first ':' splits format from
     * address, so an address that contains colons stays whole. Example: "shp:/data/roads.shp"
     * looks up the IO name for "shp", loads into a new "_in_i_" temp name with "/data/roads.shp"
     * under the data URL key, and returns that temp name.
     */
    private String loadSingleLayer(String layerSource, Map<String,String> extraParams, String taskId, String jobId) {
        int maoHaoIndex = layerSource.indexOf(":");

        if (maoHaoIndex != -1) {
            String format = layerSource.substring(0, maoHaoIndex);
            // A 'spark' prefix in any letter case means the data is already loaded; the rest of
            // the string is the layer name and no RPC call is made.
            if ("spark".equalsIgnoreCase(format)) {
                return layerSource.substring(maoHaoIndex + 1);
            }
            else if (StringUtils.startsWithIgnoreCase(format, "secret")) {
                // The digits after 'secret' select the decryption type, so "secret2:..." gives 2.
                // A missing or non-numeric suffix makes parseInt throw NumberFormatException.
                int secretType = Integer.parseInt(StringUtils.substring(format, "secret".length()));
                // The decrypted text is parsed again from the start, so it may turn out to be
                // spark:, another format or a bare name.
                String rawPath = SecurityUtils.dencrypt(StringUtils.substring(layerSource, maoHaoIndex + 1), secretType);
                //对原始地址进行解析后,调用单图层载入过程
                return loadSingleLayer(rawPath, extraParams, taskId, jobId);
            }
            else {
                // The lookup uses the lowercased prefix, while loadData still receives the format
                // in its original case.
                String dataIoName = constants.getDataIoName(format.toLowerCase());
                if (StringUtils.isBlank(dataIoName)) {
                    throw new AtlasException("不能找到数据类型!");
                }

                String nDataName = AtlasDataName.TEMP_LAYER_PREFIX() + "_in_i_" + UUIDUtils.getUUID();
                String url = layerSource.substring(maoHaoIndex + 1);

                //生成载入参数
                Map<String, String> loadParams = generalLoadParams(format, url);
                // Extra params are copied after the URL, so an extra entry under the data URL key
                // replaces the parsed address.
                loadParams.putAll(extraParams);

                String message = client.getSparkRpcClientApi().loadData(dataIoName, AtlasTagUtils.getAtlasRpcDataTag(nDataName), format, loadParams, taskId, jobId);
                log.info(message);
                // Returns the generated temp name; the RPC message is only logged.
                return nDataName;
            }
        } else {
            //目前默认为载入是spark格式
            return layerSource;
        }
    }

    /**
     * Builds a new mutable map on each call, so callers may add to it. Only the exact lowercase
     * "spark" gets no URL entry; every other format, "Spark" included, maps the data URL key to
     * the address.
     */
    public Map<String, String> generalLoadParams(String dataFormat, String url) {
        Map<String, String> loadParams = new HashMap<>();
        switch (dataFormat) {
            case "spark":
                break;
            default:
                //跟数据库,文件,esri等相关的载入,都通过数据url进行辅助
                loadParams.put(AtlasDataParams.ATLAS_DATA_URL(), url);
                break;
        }
        return loadParams;
    }

    @Override
    public String generalResultLayerName(String layerUrl) {
        // Decides the name a result is written under. "spark:out1" gives "out1", a bare "out1"
        // stays as it is, and any other format such as "pg:..." is returned whole, colon included.
        // Only an empty string is rejected.
        int maoHaoIndex = layerUrl.indexOf(":");
        if (maoHaoIndex == -1) {
            if (StringUtils.isEmpty(layerUrl)) {
                throw new RuntimeException("结果图层名称不能为空!");
            }

            return layerUrl;
        }
        else {
            String format = layerUrl.substring(0, maoHaoIndex);
            if(StringUtils.equalsIgnoreCase(format, "spark")) {
                return layerUrl.substring(maoHaoIndex + 1);
            }
            else {
                return layerUrl;
            }
        }
    }

    @Override
    public String generalMemoryLayerName(String layerUrl) {
        // Memory layers use the same naming rule as result layers.
        return generalResultLayerName(layerUrl);
    }

    /**
     * Saves one Spark-side layer to each address in a ';'-separated list, in order, with one RPC
     * call per address. StringUtils.split skips empty pieces, so "a:x;;b:y" gives two saves. Each
     * save is sent before the next address is parsed, so a bad address later in the list throws
     * after the earlier saves have already run.
     */
    private void saveLayer(String identity, String persistUrls, Map<String,String> extraSaveParams, String taskId, String jobId) {
        if (StringUtils.isNotEmpty(persistUrls)) {
            String [] persistUrlArray = StringUtils.split(persistUrls, ";");

            for (String persistUrl : persistUrlArray) {
                //数据url处理
                Map<String, String> saveParams = new HashMap<>();
                int maoHaoIndex = persistUrl.indexOf(":");
                if (maoHaoIndex == -1) {
                    // Unlike loading, a save target must carry a format prefix; a bare string is
                    // rejected.
                    throw new NotFoundException("无法解析成果库地址: " + persistUrl, Thread.currentThread(), 3);
                }
                String format = persistUrl.substring(0, maoHaoIndex);

                if (StringUtils.startsWithIgnoreCase(format, "secret")) {
                    int secretType = Integer.parseInt(StringUtils.substring(format, "secret".length()));
                    // The decrypted text goes back to saveLayer as a whole list, so it may hold
                    // several ';'-separated addresses; continue skips the plain-format steps for
                    // the encrypted entry.
                    String rawPath = SecurityUtils.dencrypt(StringUtils.substring(persistUrl, maoHaoIndex + 1), secretType);
                    saveLayer(identity, rawPath, extraSaveParams, taskId, jobId);
                    continue;
                }

                String dataIoName = constants.getDataIoName(format.toLowerCase());
                if (StringUtils.isBlank(dataIoName)) {
                    throw new AtlasException("不能找到数据类型!");
                }

                // The address after the first colon goes under the data URL key. A new map for
                // each address keeps one target's params out of the next.
                saveParams.put(AtlasDataParams$.MODULE$.ATLAS_DATA_URL(), persistUrl.substring(maoHaoIndex + 1));
                // Null or empty extras are skipped. Otherwise they are added last and replace the
                // URL entry if a key matches.
                if (extraSaveParams != null && !extraSaveParams.isEmpty()) {
                    saveParams.putAll(extraSaveParams);
                }

                //执行保存结果图操作
                String message = client.getSparkRpcClientApi().saveData(dataIoName, AtlasTagUtils.getAtlasRpcDataTag(identity), format, saveParams, taskId, jobId);
                log.info(message);
            }
        }
        else {
            // A null or empty persistUrls fails at once instead of saving nothing.
            throw new NotFoundException("无法解析成果库地址: " + persistUrls, Thread.currentThread(), 3);
        }
    }

    /**
     * The vector, graph and raster save variants all hand their arguments straight to saveLayer.
     */
    @Override
    public void saveVectorLayer(String identity, String persistUrls, Map<String,String> extraSaveParams, String taskId, String jobId) {
        saveLayer(identity, persistUrls, extraSaveParams, taskId, jobId);
    }

    @Override
    public void saveGraphLayer(String identity, String persistUrls, Map<String,String> extraSaveParams, String taskId, String jobId) {
        saveLayer(identity, persistUrls, extraSaveParams, taskId, jobId);
    }

    @Override
    public void saveRasterLayer(String identity, String persistUrls, Map<String,String> extraSaveParams, String taskId, String jobId) {
        saveLayer(identity, persistUrls, extraSaveParams, taskId, jobId);
    }

    @Override
    public void saveVectorLayer(String identity, String persistUrl, String taskId, String jobId) {
        // This overload passes an empty map, which saveLayer then treats as no extras.
        saveVectorLayer(identity, persistUrl, new HashMap<>(), taskId, jobId);
    }

    @SneakyThrows
    public String toJSON(Object obj) {
        // Returns the mapper's JSON text for obj; a JsonProcessingException is thrown without
        // being declared.
        return objectMapper.writeValueAsString(obj);
    }

    @SneakyThrows
    public <T> T fromJSON(String jsonString, Class<T> clz) {
        // Checked Jackson exceptions are rethrown unchecked by SneakyThrows.
        return objectMapper.readValue(jsonString, clz);
    }
}
