/*
 * Publishes a Springfox OpenAPI 3.0 document group named gtdcy-api that covers only the handlers
 * in the controller package, with its title, contact and version taken from apiInfo.
 */
package com.garralin.atlas.gtdcy.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

@Configuration
public class GtdcySwaggerConfig {

    private static final Logger log = LoggerFactory.getLogger(GtdcySwaggerConfig.class);


    @Bean("gtdcy-api")
    public Docket createVisionRestApi() {
        log.info("Swagger2 for atlas-gtdcy-api started, createRestApi!");
        return new Docket(DocumentationType.OAS_30)
                .groupName("gtdcy-api")
                .apiInfo(apiInfo())
                .select()
                .apis(RequestHandlerSelectors.basePackage("com.garralin.atlas.gtdcy.controller"))
                .paths(PathSelectors.any())
                .build();
    }

    /**
     * Builds the descriptive header shown for the group; the title and description carry the same
     * text, and the version is fixed at 1.0.
     */
    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title("国土调查云云查询API")
                .contact(new Contact("example-dev", "", "example-dev@mail.example"))
                .version("1.0")
                .description("国土调查云云查询API")
                .build();
    }


}
