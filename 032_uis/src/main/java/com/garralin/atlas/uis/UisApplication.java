/*
 * Boots the Spring Boot application with UisApplication as the configuration root, then prints a
 * startup message to standard output.
 */
package com.garralin.atlas.uis;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class UisApplication {
    public static void main(String[] args) {
        SpringApplication.run(UisApplication.class, args);
        System.out.println("uis启动成功！");
    }
}
