/*
 * Holds one map-engine Client for the whole program, created on the first getClient call from
 * map.default-map-server-inner-addr. getClient is synchronized, so threads that call it at the
 * same time still share that single instance.
 */
package com.garralin.atlas.map.config;

import com.northpool.service.client.Client;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The program's one connection to the map engine.
 */
@Component
public class MapServerClient {

    @Value("${map.default-map-server-inner-addr}")
    private String engineAddress;

    /**
     * Null until the first getClient call.
     */
    private Client client;

    public synchronized Client getClient() {
        if (client == null) {
            client = new Client(engineAddress);
        }
        return client;
    }
}
