/*
 * Publishes one OpenAPI 3.0 documentation group covering the request handlers in the controller
 * package. The imported springfox bean-validation configuration makes validation annotations show
 * up in the generated docs. The swagger.enabled property switches the single Docket bean on or
 * off, and it is off by default. Title, description, version and terms URL come from the constants
 * through apiInfo().
 */
package com.garralin.onemap4.api.config;

import com.fasterxml.classmate.TypeResolver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import springfox.bean.validators.configuration.BeanValidatorPluginsConfiguration;
import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

@Configuration
@Import({ BeanValidatorPluginsConfiguration.class })
public class Onemap4SwaggerConfig {

	private static final String title = "onemap4接口文档";
	private static final String version = "1.0.0";
	private static final String groupName = "onemap4-1.0";
	private static final String basePackage = "com.garralin.onemap4.api.controller";
	private static final String webSite = "http://www.mapvendor.example/";
	private static final String description = "一张图4.0接口说明和在线测试";

	// If the property is missing the default is false, so documentation stays disabled unless it
	// is configured. The default also keeps this Boolean non-null when enable() unboxes it.
	@Value("${swagger.enabled:false}")
	private Boolean enabled;

	private final TypeResolver typeResolver;
	@Value("${spring.mvc.pathmatch.matching-strategy:}")
	private String matchingStrategy;

	@Autowired
	public Onemap4SwaggerConfig(TypeResolver typeResolver) {
		this.typeResolver = typeResolver;
	}

	@Bean
	public Docket createOnemapRestApi() {
		// Only handlers under basePackage are selected, and within them any path is accepted. The
		// group name separates this Docket from any other groups served by the same UI.
		Docket docket = new Docket(DocumentationType.OAS_30)
				.enable(enabled)
				.apiInfo(apiInfo())
				.groupName(groupName)
				.select()
				.apis(RequestHandlerSelectors.basePackage(basePackage)).paths(PathSelectors.any()).build();

		return docket;

	}

	// Builds the metadata shown at the top of the UI. webSite is passed as the terms-of-service
	// URL.
	private ApiInfo apiInfo() {
		return new ApiInfoBuilder().title(title).description(description).termsOfServiceUrl(webSite).version(version)
				.build();
	}

}
