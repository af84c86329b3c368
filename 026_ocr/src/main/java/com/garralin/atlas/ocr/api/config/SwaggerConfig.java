/*
 * Publishes an OpenAPI 3 documentation group named OCR that covers every path of the handlers in
 * the controller package. The group's title, description, contact and version come from apiInfo.
 */
package com.garralin.atlas.ocr.api.config;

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

@Configuration
public class SwaggerConfig implements WebMvcConfigurer {

    @Bean
    public Docket createOcrApi() {
        return new Docket(DocumentationType.OAS_30).groupName("OCR")
                .apiInfo(apiInfo()).select()
                .apis(RequestHandlerSelectors.basePackage("com.garralin.atlas.ocr.api.action"))
                .paths(PathSelectors.any()).build();
    }

    /**
     * Builds the fixed metadata shown at the top of the generated documentation page.
     */
    private ApiInfo apiInfo() {
        return (new ApiInfoBuilder()).title("ATLAS-OCR").description("图片识别")
                .contact(new Contact("Example Vendor Ltd.", "http://www.vendor.example/", ""))
                .version("0.8")
                .build();
    }
}
