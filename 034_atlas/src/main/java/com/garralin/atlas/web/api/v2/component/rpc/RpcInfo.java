package com.garralin.atlas.web.api.v2.component.rpc;

/**
 * Address of an rpc server read from the ZooKeeper registry by ZkServer.
 */
public class RpcInfo {
    private final String host;
    private final int port;

    public RpcInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
