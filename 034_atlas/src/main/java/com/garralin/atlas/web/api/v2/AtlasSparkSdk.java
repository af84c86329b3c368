package com.garralin.atlas.web.api.v2;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Spring Boot entry point; component scanning starts from this package, so the server-center and
 * init classes below are picked up as beans.
 */
@SpringBootApplication
public class AtlasSparkSdk {

    public static void main(String[] args) {
        SpringApplication.run(AtlasSparkSdk.class,args);
    }
}
