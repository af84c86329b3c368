package com.garralin.atlas.web.api.v2.component.serverCenter.redis;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The value registered in Redis for this server.
 */
@Data
@NoArgsConstructor
public class RedisRegisterInfo {
    private String name;
    private String ip;
    private int port;
    private int cpu;
    private int memorySize;
}
