/*
 * Runs once the Spring context is up: resolves the configured service-center URL into one server's
 * host and port and initialises the RPC client proxy with it. A failed lookup is thrown from run
 * and aborts startup.
 */
package com.garralin.atlas.web.api.v2.init;

import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.component.serverCenter.ServerClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class ClientInitEnv implements ApplicationRunner {

    @Autowired
    private ServerClient serverClient;

    @Value("${atlas.server.center}")
    private String serverCenter;

    @Autowired
    private RpcClientProxy clientProxy;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // 连接对应的注册中心获取可用的连接信息，初始化RPC客户端
        clientProxy.init(serverClient.getConnectInfo(serverCenter));
    }
}
