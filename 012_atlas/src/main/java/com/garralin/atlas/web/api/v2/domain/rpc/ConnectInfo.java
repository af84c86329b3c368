package com.garralin.atlas.web.api.v2.domain.rpc;

/**
 * Address of an rpc server found in a server center: the SDK's ServerClient resolves it and
 * RpcClientProxy.init(ConnectInfo) connects to it.
 */
public class ConnectInfo {
    private final String host;
    private final int port;

    public ConnectInfo(String host, int port) {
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
