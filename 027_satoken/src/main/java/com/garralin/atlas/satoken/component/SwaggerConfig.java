/*
 * Publishes a Swagger 2 Docket named SA-TOKEN. It documents every request handler under the
 * com.garralin.atlas.satoken package on any path, with the title, description and version supplied
 * by apiInfo. The @Api and @ApiOperation annotations on the controllers supply the tags and
 * operation names shown in it.
 */
package com.garralin.atlas.satoken.component;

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
 * Swagger配置类
 */
@Configuration
public class SwaggerConfig implements WebMvcConfigurer {

    @Bean
    public Docket createRestApi() {
        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("SA-TOKEN")
                .apiInfo(apiInfo())
                .select()
                //apis： 添加swagger接口提取范围
                .apis(RequestHandlerSelectors.basePackage("com.garralin.atlas.satoken"))
                .paths(PathSelectors.any())
                .build();
    }

    /**
     * Builds the header metadata for the docs page; the version string here is a display label.
     */
    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title("ATLAS-SATOKEN")
                .description("用户认证")
                .contact(new Contact("示例软件有限公司", "http://www.vendor.example/", ""))
                .version("0.8")
                .build();
    }
}
