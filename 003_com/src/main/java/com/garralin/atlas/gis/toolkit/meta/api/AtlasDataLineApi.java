/*
 * Copies vector data from one location and format to another, either from the command line or as a
 * library call. main checks its four arguments, starts a daemon thread that prints the tracker's
 * progress every three seconds, and hands a single-thread executor to runDataLineTask.
 * runDataLineTask opens new input and output stores, not taken from the cache, on the parent
 * folders of the given feature-class URLs. It merges default and caller parameters, runs the
 * transfer through VectorStandaloneDataApi.transformData and closes both stores however the
 * transfer ends. stopDataLineTask returns the result of stopping the given tracker.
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
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据线
 */
public class AtlasDataLineApi {

    /**
     * Row count per read partition, sent to the reader as text under
     * atlas.data.read.partition.params. The field is not final, so a change affects every later
     * run.
     */
    public static Integer NUM_PER_TASK = 100000;

    public static void main(String[] args) {

        // Any count other than four prints the usage and exits with status 0, so a wrong call does
        // not report failure to the shell.
        if(args.length!=4) {
            System.out.println("请输入4个输入参数:1.输入数据类型。2.输入数据路径。3.输出数据类型。4.输出数据路径");
            System.exit(0);
        }

        //创建线程池
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        //创建任务情况跟踪工具
        ProgressTracker progressTracker = new ProgressTracker();

        String inputDataFormat = args[0];           //输入数据格式
        String inputFeatureClassUrl = args[1];      //输入数据url
        String outputDataFormat = args[2];           //输出数据格式
        String outputFeatureClassUrl = args[3];       //输出数据url

        //开启一个线程去监控当前任务执行情况
        Thread monitorThread = new Thread(() -> {
            // The loop never ends by itself; being a daemon, it does not keep the JVM alive after
            // main returns. An interrupt becomes a RuntimeException that ends only this thread.
            while (true){
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                System.out.println(progressTracker.getProcessInfo());
            }
        });
        monitorThread.setDaemon(true);
        monitorThread.start();

        //执行数据传输
        try {
            // Passing null for both parameter maps leaves only the URL and partition defaults. The
            // finally shuts the executor down even when the transfer throws, and in that case the
            // completion message below is not printed.
            runDataLineTask(inputDataFormat,inputFeatureClassUrl, null,outputDataFormat,outputFeatureClassUrl,null,executorService,progressTracker);
        } finally {
            executorService.shutdown();
        }
        System.out.println("数据传输完成");
    }

    /**
     * 执行数据传输
     * @param inputDataFormat 输入数据格式
     * @param inputDataUrl   输入数据url
     * @param inputParams    输入数据参数
     * @param outputDataFormat 输出数据格式
     * @param outputDataUrl    输出数据url
     * @param outputParams    输出数据参数
     */
    public static void runDataLineTask(String inputDataFormat,String inputDataUrl,
                                       Map<String,String> inputParams,
                                       String outputDataFormat,String outputDataUrl,
                                       Map<String,String> outputParams,
                                       ExecutorService executorService,ProgressTracker progressTracker){

        // 解析数据源
        AtlasDataStore iDataStore = AtlasGisToolkitApi.createAtlasDataStore(inputDataFormat,getDataSourceUrl(inputDataUrl));
        // Opened before the try; if this line throws, the input store already created is closed
        // before the error propagates.
        AtlasDataStore oDataStore;
        try {
            oDataStore = AtlasGisToolkitApi.createAtlasDataStore(outputDataFormat,getDataSourceUrl(outputDataUrl));
        } catch (RuntimeException | Error e) {
            try {
                iDataStore.close();
            }catch (Exception ignored){}
            throw e;
        }
        try{

            // Defaults go in first and the caller's entries are added after, so a caller key such
            // as atlas.data.url replaces the default.
            Map<String,String> inParams = new HashMap<>();
            inParams.put("atlas.data.url",inputDataUrl);  //输入数据url
            inParams.put("atlas.data.read.partition.params", Integer.toString(NUM_PER_TASK)); //输入数据分块

            if(inputParams!=null && !inputParams.isEmpty()){
                inParams.putAll(inputParams);
            }

            Map<String,String> outParams = new HashMap<>();
            outParams.put("atlas.data.url",outputDataUrl);
            if(outputParams!=null && !outputParams.isEmpty()){
                outParams.putAll(outputParams);
            }

            scala.collection.immutable.Map<String, String> iParams = Converters.getScalaMap(inParams);
            scala.collection.immutable.Map<String, String> oParams = Converters.getScalaMap(outParams);
            //创建数据线
            VectorStandaloneDataApi.transformData(
                    inputDataFormat,
                    iParams,
                    iDataStore,
                    outputDataFormat,
                    oParams,
                    oDataStore,
                    executorService,
                    ProgressTrackerUtils.getRunningTaskInfo(progressTracker)
            );
        }finally {
            // Each close has its own try, so a failure closing the input store still lets the
            // output store close. Close errors are dropped.
            try {
                iDataStore.close();
            }catch (Exception ignored){}

            try {
                oDataStore.close();
            }catch (Exception ignored){}
        }
    }

    public static boolean stopDataLineTask(ProgressTracker progressTracker){
        return progressTracker.stopTask();
    }

    private static String getDataSourceUrl(String featureClassUrl){
        String dataSourceUrl = featureClassUrl;
        char delimiter = '/';
        if (featureClassUrl.contains("\\")) {
            delimiter = '\\';
        }
        if (featureClassUrl.charAt(featureClassUrl.length() - 1) == delimiter) {
            dataSourceUrl = featureClassUrl.substring(0, featureClassUrl.length() - 1);
        }
        return StringUtils.substringBeforeLast(dataSourceUrl, String.valueOf(delimiter));
    }

}
