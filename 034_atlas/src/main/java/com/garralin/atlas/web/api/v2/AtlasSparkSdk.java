package com.garralin.atlas.web.api.v2;

import com.garralin.atlas.web.api.v2.init.InitEnv;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.TypeExcludeFilter;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;

/**
 * Spring Boot entry point; component scanning starts from this package, so the server-center and
 * init classes below are picked up as beans.
 */
@SpringBootApplication
// The server program's classes share this package: its entry point and its runner (which starts
// Spark and the rpc server) stay out of the SDK.
@ComponentScan(excludeFilters = {@ComponentScan.Filter(type = FilterType.CUSTOM, classes = TypeExcludeFilter.class),
        @ComponentScan.Filter(type = FilterType.CUSTOM, classes = AutoConfigurationExcludeFilter.class),
        @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = {AtlasWebSparkServer.class, InitEnv.class})})
public class AtlasSparkSdk {

    public static void main(String[] args) {
        SpringApplication.run(AtlasSparkSdk.class,args);
    }
}
