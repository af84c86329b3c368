package com.garralin.atlas.web.api.v2.config;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Hikari settings shared by the DBPool pools (atlas.hikari.*); unset ones keep Hikari's defaults.
 */
@Data
@Component
@ConfigurationProperties(prefix = "atlas.hikari")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HikariPoolConfig {
    private Integer maximumPoolSize;
    private Integer minimumIdle;
    private Long connectionTimeout;
    private Long idleTimeout;
    private Long maxLifetime;
}
