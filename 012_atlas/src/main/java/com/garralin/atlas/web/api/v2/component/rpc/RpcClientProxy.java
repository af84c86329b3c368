/*
 * Builds the RPC client from the same command-line options the server side reads, or from a
 * ConnectInfo supplied later. Spring injects the arguments and the shared client pool, but neither
 * init method is called here by Spring itself. Until one of them runs, getSparkRpcClientApi
 * returns null. Each init call replaces the previous client.
 */
package com.garralin.atlas.web.api.v2.component.rpc;

import com.garralin.atlas.data.vector.spark.common.rpc.client.SparkRpcClientApi;
import com.garralin.atlas.web.api.v2.AtlasWebSparkServer;
import com.garralin.atlas.web.api.v2.domain.rpc.ConnectInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.ApplicationArguments;
import org.springframework.stereotype.Component;

@Component
public class RpcClientProxy {
    private static final Logger log = LoggerFactory.getLogger(RpcClientProxy.class);
    public static final String RPC_PORT = "atlas.rpc.port";

    @Autowired
    private ApplicationArguments arguments;

    private SparkRpcClientApi sparkRpcClientApi;

    @Autowired
    @Qualifier("rpcClientPool")
    private ExecutorService rpcClientPool;


    public void init(){
        int port;
        String address=null;
        List<String> serverPortOpt = arguments.getOptionValues(RpcServiceProxy.RPC_PORT);
        // Exactly one port value is required: "--atlas.rpc.port=9000 --atlas.rpc.port=9001" gives
        // two values and is rejected, leaving the client null.
        if((!CollectionUtils.isNotEmpty(serverPortOpt))||(serverPortOpt.size()!=1)){
            log.warn("无法找到合法的rpc端口号，没有启动rpc客户端!");
            return;
        }
        // A non-numeric value such as "abc" throws NumberFormatException out of init.
        port = Integer.parseInt(serverPortOpt.get(0));
        List<String> addressOpt = arguments.getOptionValues(AtlasWebSparkServer.SERVER_ADDRESS);
        // Only the first server.address value is used.
        if(CollectionUtils.isNotEmpty(addressOpt)){
            address = addressOpt.get(0);
        }

        if(StringUtils.isNotBlank(address)){
            sparkRpcClientApi = new SparkRpcClientApi(address, port,rpcClientPool);
        }else{
            try {
                // With no usable address, the client targets this host's own address, falling back
                // to loopback when the host name cannot be resolved.
                address = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                address="127.0.0.1";
            }
            sparkRpcClientApi = new SparkRpcClientApi(address, port,rpcClientPool);
        }
    }

    /**
     * Points the client at a server found in a server center (the SDK's ClientInitEnv).
     */
    public void init(ConnectInfo connectInfo){
        // Overwrites any client made by the no-argument init, taking the host and port from the
        // given info.
        sparkRpcClientApi = new SparkRpcClientApi(connectInfo.getHost(), connectInfo.getPort(), rpcClientPool);
    }

    public SparkRpcClientApi getSparkRpcClientApi() {
        return sparkRpcClientApi;
    }
}
