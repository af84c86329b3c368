/*
 * Starts the RPC server when the application arguments carry exactly one atlas.rpc.port value,
 * binding to server.address if it is given. Without that port it only logs a warning and no server
 * exists. init must be called explicitly, while stop runs on bean destruction.
 */
package com.garralin.atlas.web.api.v2.component.rpc;

import com.garralin.atlas.common.error.IoException;
import com.garralin.atlas.data.vector.spark.common.rpc.server.SparkRpcServerApi;
import com.garralin.atlas.web.api.v2.AtlasWebSparkServer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.PreDestroy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.ApplicationArguments;
import org.springframework.stereotype.Component;

@Component
public class RpcServiceProxy {
    private static final Logger log = LoggerFactory.getLogger(RpcServiceProxy.class);
    public static final String RPC_PORT = "atlas.rpc.port";

    @Autowired
    private ApplicationArguments arguments;

    private SparkRpcServerApi sparkRpcServerApi;

    @Autowired
    @Qualifier("rpcServerPool")
    private ExecutorService rpcServerPool;


    public void init(){
        int port;
        String address=null;
        List<String> serverPortOpt = arguments.getOptionValues(RPC_PORT);
        // Missing or repeated port options, for example two --atlas.rpc.port values, skip the
        // server entirely rather than failing startup.
        if((!CollectionUtils.isNotEmpty(serverPortOpt))||(serverPortOpt.size()!=1)){
            log.warn("无法找到合法的rpc端口号，没有启动rpc服务!");
            return;
        }
        // A non-numeric port throws NumberFormatException before any server is built.
        port = Integer.parseInt(serverPortOpt.get(0));
        List<String> addressOpt = arguments.getOptionValues(AtlasWebSparkServer.SERVER_ADDRESS);
        if(CollectionUtils.isNotEmpty(addressOpt)){
            address = addressOpt.get(0);
        }
        if(StringUtils.isNotBlank(address)){
            sparkRpcServerApi = new SparkRpcServerApi(address, port,rpcServerPool);
        }else{
            // With a blank or absent address, the port-only constructor is used.
            sparkRpcServerApi = new SparkRpcServerApi(port,rpcServerPool);
        }

        try {
            sparkRpcServerApi.start();
        } catch (IOException ioException) {
            log.error(ExceptionUtils.getStackTrace(ioException));
            // A failed start is logged in full, then rethrown unchecked carrying only the
            // root-cause message, so the caller's init fails.
            throw  new IoException("无法启动rpc服务:"+
                    ExceptionUtils.getRootCauseMessage(ioException), Thread.currentThread(),
                    3);
        }
    }

    @PreDestroy
    public void stop() throws InterruptedException {
        // Null when init returned early, so shutdown has nothing to stop.
        if(sparkRpcServerApi!=null){
            sparkRpcServerApi.stop();
        }
    }

}
