/*
 * Configures springfox to publish an OpenAPI 3 document for this module's controllers as a Spring
 * bean, with its own group name and header metadata built by a private helper.
 */
package com.garralin.atlas.satoken.api.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

/**
 * 类SwaggerConfig.java的实现描述：swagger注册
 */
@Configuration
public class SwaggerConfig implements WebMvcConfigurer {

    /**
     * Exposing the Docket as a bean lets springfox find it, and the group name lets this module's
     * endpoints appear as their own selectable group beside any other Docket beans.
     */
    @Bean
    public Docket createSaTokenApi() {
        // OAS_30 serves an OpenAPI 3 document; only handlers under the com.garralin.atlas.satoken
        // package are listed, with every path under it included.
        return new Docket(DocumentationType.OAS_30).groupName("SA-TOKEN")
                .apiInfo(apiInfo())
                .select()
                .apis(RequestHandlerSelectors.basePackage("com.garralin.atlas.satoken"))
                .paths(PathSelectors.any())
                .build();
    }

    /**
     * Builds the title, description, contact and version shown in the documentation header; the
     * version is a fixed literal, so it changes only when this string is edited, and the contact
     * email is left empty.
     */
    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title("ATLAS-SATOKEN")
                .description("用户认证")
                .contact(new Contact("示例单位", "http://www.vendor.example/", ""))
                .version("0.8")
                .build();
    }

}
