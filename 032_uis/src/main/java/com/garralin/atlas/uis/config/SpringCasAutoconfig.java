/*
 * Registers servlet filters for sign-in according to project.loginModel and binds the cas.*
 * settings into the fields through the setters. With local, one filter guards every path. With
 * cas30, four CAS client filters are chained by order: authentication on the protected patterns,
 * then ticket validation, request wrapping and the assertion thread-local on every path. If the
 * property matches neither value, none of these beans is created. Each bean is built by the shared
 * register helper.
 */
package com.garralin.atlas.uis.config;

import com.garralin.atlas.uis.filter.AuthFilter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.jasig.cas.client.authentication.AuthenticationFilter;
import org.jasig.cas.client.util.AssertionThreadLocalFilter;
import org.jasig.cas.client.util.HttpServletRequestWrapperFilter;
import org.jasig.cas.client.validation.Cas30ProxyReceivingTicketValidationFilter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Sign-in filters, picked by project.loginModel: "local" registers AuthFilter (session login),
 * "cas30" registers the CAS client filters with the server addresses under cas.*.
 */
@Configuration
@ConfigurationProperties(prefix = "cas")
public class SpringCasAutoconfig {
    /**
     * Base address of the CAS server, passed to the validation filter as casServerUrlPrefix.
     */
    private String casServerUrlPrefix;
    /**
     * Sign-in page that the authentication filter redirects unauthenticated requests to.
     */
    private String casServerLoginUrl;
    private String casServerLogoutUrl;
    /**
     * Passed as serverName to both the authentication and the validation filters, which build the
     * service URL from it.
     */
    private String clientHostUrl;
    // The paths that need a CAS sign-in; tickets are validated on every path.
    private String[] authenticationUrlPatterns = {"/sysAuth/*", "/sysAuthApp/*", "/sysAuthArea/*", "/sysAuthDepartment/*", "/uis/rest/*"};

    @Bean
    @ConditionalOnProperty(name = "project.loginModel", havingValue = "local")
    public FilterRegistrationBean<AuthFilter> authFilter() {
        return register(new AuthFilter(), 1, new HashMap<>(), "/*");
    }

    /**
     * Order 1 puts authentication before validation (order 2). Only the listed patterns force a
     * redirect to the CAS sign-in; other paths are not checked by this filter.
     */
    @Bean
    @ConditionalOnProperty(name = "project.loginModel", havingValue = "cas30")
    public FilterRegistrationBean<AuthenticationFilter> casAuthenticationFilter() {
        Map<String, String> params = new HashMap<>();
        params.put("casServerLoginUrl", casServerLoginUrl);
        params.put("serverName", clientHostUrl);
        // The whole pattern array is passed as varargs, so changing cas.authenticationUrlPatterns
        // changes which paths are protected.
        return register(new AuthenticationFilter(), 1, params, authenticationUrlPatterns);
    }

    @Bean
    @ConditionalOnProperty(name = "project.loginModel", havingValue = "cas30")
    public FilterRegistrationBean<Cas30ProxyReceivingTicketValidationFilter> casValidationFilter() {
        Map<String, String> params = new HashMap<>();
        params.put("casServerUrlPrefix", casServerUrlPrefix);
        params.put("serverName", clientHostUrl);
        return register(new Cas30ProxyReceivingTicketValidationFilter(), 2, params, "/*");
    }

    @Bean
    @ConditionalOnProperty(name = "project.loginModel", havingValue = "cas30")
    public FilterRegistrationBean<HttpServletRequestWrapperFilter> casRequestWrapperFilter() {
        // Order 3 wraps the request so that getRemoteUser and getUserPrincipal return the CAS
        // principal; it needs the assertion that validation has already produced.
        return register(new HttpServletRequestWrapperFilter(), 3, new HashMap<>(), "/*");
    }

    @Bean
    @ConditionalOnProperty(name = "project.loginModel", havingValue = "cas30")
    public FilterRegistrationBean<AssertionThreadLocalFilter> casAssertionThreadLocalFilter() {
        // Order 4, last in the chain: exposes the assertion through a thread-local to code running
        // later in the same request thread.
        return register(new AssertionThreadLocalFilter(), 4, new HashMap<>(), "/*");
    }

    /**
     * FilterRegistrationBean runs filters in ascending order, so lower numbers run first. An empty
     * parameter map registers the filter with no init parameters.
     */
    private static <F extends Filter> FilterRegistrationBean<F> register(F filter, int order, Map<String, String> params, String... urlPatterns) {
        FilterRegistrationBean<F> registration = new FilterRegistrationBean<>(filter);
        registration.setOrder(order);
        registration.setInitParameters(params);
        registration.addUrlPatterns(urlPatterns);
        return registration;
    }

    public String getCasServerUrlPrefix() {
        return casServerUrlPrefix;
    }

    public void setCasServerUrlPrefix(String casServerUrlPrefix) {
        this.casServerUrlPrefix = casServerUrlPrefix;
    }

    public String getCasServerLoginUrl() {
        return casServerLoginUrl;
    }

    public void setCasServerLoginUrl(String casServerLoginUrl) {
        this.casServerLoginUrl = casServerLoginUrl;
    }

    public String getCasServerLogoutUrl() {
        return casServerLogoutUrl;
    }

    public void setCasServerLogoutUrl(String casServerLogoutUrl) {
        this.casServerLogoutUrl = casServerLogoutUrl;
    }

    public String getClientHostUrl() {
        return clientHostUrl;
    }

    public void setClientHostUrl(String clientHostUrl) {
        this.clientHostUrl = clientHostUrl;
    }

    public String[] getAuthenticationUrlPatterns() {
        return authenticationUrlPatterns;
    }

    /**
     * A configured array replaces the defaults entirely, so the configuration must list every
     * protected path.
     */
    public void setAuthenticationUrlPatterns(String[] authenticationUrlPatterns) {
        this.authenticationUrlPatterns = authenticationUrlPatterns;
    }
}
