/*
 * Binds properties under the rescenter prefix; the single field keeps its built-in default id
 * unless a bound property replaces it.
 */
package com.garralin.atlas.map.base.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(ignoreUnknownFields = true,prefix = "rescenter")
public class RescenterConfig {

    private String defaultNodeId = "8a94b7d27d93890a017d945577fd0000";

    public String getDefaultNodeId() {
        return defaultNodeId;
    }

    public void setDefaultNodeId(String defaultNodeId) {
        this.defaultNodeId = defaultNodeId;
    }
}
