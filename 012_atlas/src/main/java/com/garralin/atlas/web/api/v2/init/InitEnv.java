/*
 * Spring Boot startup runner that prepares the Spark driver environment before the web API is
 * ready. run parses Spark settings and the server port from the application arguments, starts the
 * Spark runtime and vector environment, and may register a heap-dump shutdown hook. It then
 * initialises the RPC server, RPC client and server center, and last starts a monitor task through
 * the RPC client initialised just before it.
 */
package com.garralin.atlas.web.api.v2.init;

import com.garralin.atlas.common.config.AtlasSystemProperties$;
import com.garralin.atlas.framework.spark.common.SparkRuntime$;
import com.garralin.atlas.framework.spark.vector.init.InitVectorSparkEnv$;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.component.rpc.RpcServiceProxy;
import com.garralin.atlas.web.api.v2.component.serverCenter.ServerCenter;
import com.garralin.atlas.web.api.v2.utils.ApplicationArgumentsUtils;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.spark.util.ShutdownHookManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

import scala.runtime.BoxedUnit;

/**
 * Order 0 places this runner ahead of ApplicationRunners with a higher order value.
 */
@Order(0)
@Component
public class InitEnv implements ApplicationRunner {
    private static final Logger log  = LoggerFactory.getLogger(InitEnv.class);
    @Autowired
    private RpcClientProxy clientProxy;
    @Autowired
    private RpcServiceProxy serviceProxy;

    @Autowired
    private ServerCenter serverCenter;

    //配置 DRIVER 端DUMP 相关变量
    private static final String DEBUG_ENABLE = "atlas.debug.driver.dump.enable";
    private static final String DEBUG_DIR = "atlas.debug.driver.dump.dir";
    /**
     * Spark's shutdown hook manager runs higher priorities first, so 90 puts the dump ahead of
     * hooks registered at lower priorities.
     */
    private static final Integer DUMP_PRIORY = 90;

    @Override
    public void run(ApplicationArguments args) {
        //初始化SPARK 环境
        SparkRuntimeArgs sparkRuntimeArgs = ApplicationArgumentsUtils.fromApplicationArgs(args);
        SparkRuntime$.MODULE$.start(
                sparkRuntimeArgs.getStartMode(),
                sparkRuntimeArgs.getAppName(),
                sparkRuntimeArgs.getMemoryFunc(),
                sparkRuntimeArgs.getNumExecutors(),
                sparkRuntimeArgs.getExecutorCores()
        );
        //服务端口
        String port = ApplicationArgumentsUtils.getSingleValue(args,"server.port");

        //初始化矢量环境
        InitVectorSparkEnv$.MODULE$.init();

        //开启DEBUG时在程序关闭前进行dump保存
        handleDebug(sparkRuntimeArgs.getAppName(), port);

        //启动java-rpc服务端
        serviceProxy.init();

        //启动java-rpc客户端
        clientProxy.init();

        serverCenter.init(sparkRuntimeArgs);

        //启动监控进程
        clientProxy.getSparkRpcClientApi().startMonitorTask(getEnvParams(args));

        log.info("服务准备就绪!");
    }

    private Map<String,String> getEnvParams(ApplicationArguments args){
        Map<String,String> envParams = new HashMap<>();
        // defaultString turns a missing atlas.url into an empty string, so the map always carries
        // the key.
        String atlasUrl = StringUtils.defaultString(ApplicationArgumentsUtils.getSingleValue(args,"atlas.url"));
        envParams.put("atlas.url",atlasUrl);
        return envParams;
    }

    private void handleDebug(String appName , String port) {
        // The enable flag is read through AtlasSystemProperties with a default of false, while the
        // directory below comes from plain JVM system properties.
        if(Boolean.parseBoolean(AtlasSystemProperties$.MODULE$.getProperty(DEBUG_ENABLE,"false"))) {
            log.info("DRIVER开启DEBUG模式!");
            String dumpDir = System.getProperty(DEBUG_DIR);
            // A blank or unset directory falls back to /tmp.
            if (StringUtils.isBlank(dumpDir)) {
                dumpDir = "/tmp";
            }
            // Copied into an effectively final local so the lambda can capture it.
            String finalDumpDir = dumpDir;
            ShutdownHookManager.addShutdownHook(DUMP_PRIORY, () -> {
                HotSpotDiagnosticMXBean mxBean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
                try {
                    // Name example: app atlas on port 8080 gives
                    // atlas-8080-<yyyyMMddHHmmss>.hprof; a null port appears as the text null.
                    String dumpName = appName + "-" + port + "-" + DateFormatUtils.format(new Date(), "yyyyMMddHHmmss") + ".hprof";
                    log.info("开始生成dump文件:" + finalDumpDir + File.separatorChar + dumpName);
                    // The true flag dumps only live objects; an IOException is logged by its root
                    // cause message and the hook returns normally.
                    mxBean.dumpHeap(finalDumpDir + File.separatorChar + dumpName, true);
                    log.info("完成生成dump文件:" + finalDumpDir + File.separatorChar + dumpName);
                } catch (IOException e) {
                    log.error("无法生成dump文件:" + ExceptionUtils.getRootCauseMessage(e));
                }
                // The hook is a Scala function returning Unit, so the Java lambda must return
                // BoxedUnit.UNIT.
                return BoxedUnit.UNIT;
            });
        }
    }
}
