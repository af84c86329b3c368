/*
 * Contract taking RegisterInfo for separate web and RPC register and monitor calls, plus stop.
 */
package com.garralin.atlas.web.api.v2.component.serverCenter;

public interface ServerHandle {
    void register(RegisterInfo info);
    void monitor(RegisterInfo info);
    void registerRpc(RegisterInfo info);
    void monitorRpc(RegisterInfo info);
    void stop();
}
