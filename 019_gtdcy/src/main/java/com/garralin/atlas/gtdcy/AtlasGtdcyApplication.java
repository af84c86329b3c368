/*
 * Boots the Spring application that hosts the query module, then logs once startup has finished.
 */
package com.garralin.atlas.gtdcy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class AtlasGtdcyApplication {

	private static final Logger log = LoggerFactory.getLogger(AtlasGtdcyApplication.class);

	public static void main(String[] args) {
		SpringApplication.run(AtlasGtdcyApplication.class, args);
		// SpringApplication.run returns only after the context is refreshed, so this line is
		// logged after all beans have been created.
		log.info("AtlasGtdcyApplication started! ............................................");
	}

}
