/*
 * Starts a Spring Boot application that runs as a Zuul proxy with JPA repositories and transaction
 * management, while Mongo auto-configuration is excluded so no Mongo client or data support is set
 * up from it.
 */
package com.garralin.atlas.map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Component and servlet scans cover all of com.garralin, while entities and JPA repositories are
 * limited to com.garralin.atlas.map.
 */
@ComponentScan("com.garralin")
@EntityScan("com.garralin.atlas.map")
@ServletComponentScan("com.garralin")
@EnableJpaRepositories("com.garralin.atlas.map")
@EnableZuulProxy
@SpringBootApplication(exclude = { MongoAutoConfiguration.class, MongoDataAutoConfiguration.class })
@EnableTransactionManagement
public class AtlasMapApplication
{
	private static Logger	logger	= LoggerFactory.getLogger(AtlasMapApplication.class);
	
	public static void main(String[] args)
	{
		
		// Returns only once the context has started; if startup fails it throws, so the line below
		// never runs.
		SpringApplication.run(AtlasMapApplication.class, args);
		// Because this follows the run call, the message appears only after a successful startup.
		logger.info("系统版本：Atlas-map V0.9.2");
	}
}
