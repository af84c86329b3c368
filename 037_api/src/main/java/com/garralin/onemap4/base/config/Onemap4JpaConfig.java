package com.garralin.onemap4.base.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * The program that hosts onemap4 scans entities and JPA repositories of its own packages only; this adds those
 * of onemap4.
 */
@Configuration
@EntityScan("com.garralin.onemap4")
@EnableJpaRepositories("com.garralin.onemap4")
public class Onemap4JpaConfig {
}
