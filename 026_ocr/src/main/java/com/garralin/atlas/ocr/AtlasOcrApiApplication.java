/*
 * Starts the Spring Boot application, which auto-configures and scans components from this class's
 * package downward.
 */
package com.garralin.atlas.ocr;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class AtlasOcrApiApplication {

    public static void main(String[] args) {
        SpringApplication.run(AtlasOcrApiApplication.class, args);
    }

}
