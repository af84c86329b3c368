/*
 * Holds the atlas.gtdcy settings bound from configuration. Its presence, gated by
 * atlas.gtdcy.enabled, also turns on the component scan of the whole module.
 */
package com.garralin.atlas.gtdcy.config;

import java.util.List;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Component;

@Data
@Component
@ConditionalOnProperty(prefix = "atlas.gtdcy", name = "enabled", matchIfMissing = true)
@ConfigurationProperties(prefix = "atlas.gtdcy")
@ComponentScan("com.garralin.atlas.gtdcy")
public class AtlasGtdcyProperties {

    private static final Logger log = LoggerFactory.getLogger(AtlasGtdcyProperties.class);

    private Boolean enabled;

    private String server;
    private String appKey;
    private String appSecret;
    private List<String> cloudOptions;
    /**
     * These defaults apply when the matching property is not set.
     */
    private Integer waitSecond = 1;
    private Integer waitResultSecond = -1;
    private Integer timeout = 180;

    private Boolean needDealImage = true;
    private String obsServer;
    private String imageForwardUrl;
}
