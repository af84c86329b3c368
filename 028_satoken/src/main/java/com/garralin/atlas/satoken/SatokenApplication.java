/*
 * Starts the Spring Boot application; its package scan reaches the annotated controllers in the
 * api.action subpackage.
 */
package com.garralin.atlas.satoken;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SatokenApplication {
    public static void main(String[] args) {
        SpringApplication.run(SatokenApplication.class, args);
    }
}
