/*
 * Contract for a registry lookup that yields one server's host and port.
 */
package com.garralin.atlas.web.api.v2.component.serverCenter;

import com.garralin.atlas.web.api.v2.domain.rpc.ConnectInfo;

public interface ServerClientHandle {
    ConnectInfo getConnectInfo();
}
