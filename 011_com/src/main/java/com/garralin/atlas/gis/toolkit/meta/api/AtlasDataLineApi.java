/*
 * Copies vector data from one store to another: runDataLineTask opens an input and an output
 * AtlasDataStore, builds each side's parameter map, hands both to
 * VectorStandaloneDataApi.transformData with the caller's executor and a running-task view of the
 * tracker, and closes both stores afterwards. stopDataLineTask works on the same ProgressTracker,
 * so a caller stops a running transfer by passing the tracker it gave to runDataLineTask.
 */
package com.garralin.atlas.gis.toolkit.meta.api;

import com.garralin.atlas.data.common.data.AtlasDataStore;
import com.garralin.atlas.data.vector.standalone.common.api.VectorStandaloneDataApi;
import com.garralin.atlas.gis.toolkit.meta.bean.ProgressTracker;
import com.garralin.atlas.gis.toolkit.meta.bean.ProgressTrackerUtils;
import com.garralin.atlas.gis.toolkit.meta.common.Converters;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.StringUtils;

public class AtlasDataLineApi {


    /**
     * 运行数据迁移任务
     * @param inputDataFormat
     * @param inputDataUrl
     * @param inputParams
     * @param outputDataFormat
     * @param outputDataUrl
     * @param outputParams
     * @param executorService
     * @param progressTracker
     */
    public static void runDataLineTask(String inputDataFormat,
                                       String inputDataUrl,
                                       Map<String,String> inputParams,
                                       String outputDataFormat,
                                       String outputDataUrl,
                                       Map<String,String> outputParams,
                                       ExecutorService executorService,
                                       ProgressTracker progressTracker){
        // Stores are opened from the parent path given by getDataSourceUrl, not the full
        // feature-class URL, and are created directly rather than through AtlasGisToolkitApi's
        // cache, so this method owns them and must close them.
        AtlasDataStore iDataStore = AtlasGisToolkitApi.createAtlasDataStore(inputDataFormat, getDataSourceUrl(inputDataUrl));
        AtlasDataStore oDataStore;
        try {
            oDataStore = AtlasGisToolkitApi.createAtlasDataStore(outputDataFormat, getDataSourceUrl(outputDataUrl));
        } catch (Throwable t) {
            // If the output store cannot be opened, the already open input store is closed before
            // the original error is rethrown; a failure while closing is ignored.
            try {
                iDataStore.close();
            } catch (Exception e) {}
            throw t;
        }
        try{
            Map<String, String> inParams = new HashMap<>();
            // The full URL goes in first, so an atlas.data.url entry in the caller's map overrides
            // it; a null or empty caller map leaves only this entry.
            inParams.put("atlas.data.url",inputDataUrl);
            if(inputParams != null && !inputParams.isEmpty()){
                inParams.putAll(inputParams);
            }
            Map<String, String> outParams = new HashMap<>();
            outParams.put("atlas.data.url",outputDataUrl);
            if(outputParams != null && !outputParams.isEmpty()){
                outParams.putAll(outputParams);
            }
            scala.collection.immutable.Map<String, String> iParams = Converters.getScalaMap(inParams);
            scala.collection.immutable.Map<String, String> oParams = Converters.getScalaMap(outParams);
            VectorStandaloneDataApi.transformData(
                    inputDataFormat,iParams,iDataStore,
                    outputDataFormat,oParams,oDataStore,
                    executorService,
                    ProgressTrackerUtils.getRunningTaskInfo(progressTracker));
        }finally {
            // Each close has its own try, so a failure closing the input store still lets the
            // output store close.
            try {
                iDataStore.close();
            } catch (Exception e) {}

            try {
                oDataStore.close();
            } catch (Exception e) {}
        }
    }

    /**
     * 停止数据迁移任务
     * @param progressTracker
     */
    public static boolean stopDataLineTask(ProgressTracker progressTracker){
        return progressTracker.stopTask();
    }

    /**
     * 获取不包含自定义扩展字段的数据url路径
     * @param featureClassUrl
     * @return
     */
    private static String getDataSourceUrl(String featureClassUrl) {
        String dataSourceUrl = featureClassUrl;
        char delimiter = '/';
        if (featureClassUrl.contains("\\")) {
            delimiter = '\\';
        }

        if (featureClassUrl.charAt(featureClassUrl.length() - 1) == delimiter) {
            dataSourceUrl =  featureClassUrl.substring(0, featureClassUrl.length() - 1);
        }

        return StringUtils.substringBeforeLast(dataSourceUrl, String.valueOf(delimiter));
    }
}
