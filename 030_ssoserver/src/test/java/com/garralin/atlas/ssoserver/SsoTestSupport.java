/*
 * Shared helpers for the SSO server tests. createDatabase builds a fresh PostgreSQL database for
 * each test class. It connects to the admin database "atlas", drops and recreates the target, runs
 * the given scripts in order, and only then registers the new URL as spring.datasource.url. post
 * sends a URL-encoded form, optionally with a satoken header, and parses the reply as JSON. push
 * builds a client message, signs it with the client's key and hands it to post.
 */
package com.garralin.atlas.ssoserver;

import cn.dev33.satoken.sign.config.SaSignConfig;
import cn.dev33.satoken.sign.template.SaSignTemplate;
import cn.dev33.satoken.sso.message.SaSsoMessage;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * A fresh PostgreSQL database per test class (made as the superuser atlas), and signed /sso/pushS calls.
 */
final class SsoTestSupport {

    static final ObjectMapper MAPPER = new ObjectMapper();

    private SsoTestSupport() {
    }

    /**
     * The host and port are fixed, so the tests need PostgreSQL on localhost:5432.
     */
    static String url(String database) {
        return "jdbc:postgresql://localhost:5432/" + database;
    }

    static void createDatabase(DynamicPropertyRegistry registry, String database, String... scripts) {
        try {
            // PostgreSQL cannot drop the database a session is connected to, so the drop and
            // create run from the admin database. "with (force)" ends leftover connections from an
            // earlier run. The name is joined in unquoted, so it must be a plain identifier.
            try (Connection admin = DriverManager.getConnection(url("atlas"), "atlas", "atlas");
                 Statement statement = admin.createStatement()) {
                statement.execute("drop database if exists " + database + " with (force)");
                statement.execute("create database " + database);
            }
            try (Connection connection = DriverManager.getConnection(url(database), "atlas", "atlas")) {
                // Scripts run in the order given, so the schema script must come before the seed.
                for (String script : scripts) {
                    ScriptUtils.executeSqlScript(connection, new ClassPathResource(script));
                }
            }
        } catch (Exception e) {
            // Wraps checked exceptions, so the property-source hook need not declare them. Any
            // failure here stops the test context from starting.
            throw new IllegalStateException(e);
        }
        // Registered last, so the application only ever sees a database that exists and is already
        // seeded.
        registry.add("spring.datasource.url", () -> url(database));
    }

    static JsonNode post(TestRestTemplate rest, String path, String token, Map<String, ?> params) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        if (token != null) headers.set("satoken", token);
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // Each key gets one value through String.valueOf, so a null value is sent as the text
        // "null".
        params.forEach((k, v) -> form.add(k, String.valueOf(v)));
        return MAPPER.readTree(rest.postForObject(path, new HttpEntity<>(form, headers), String.class));
    }

    /** A message a client pushes to the server, signed with the client's secret key. */
    static JsonNode push(TestRestTemplate rest, String client, String secretKey, String type, String... pairs) throws Exception {
        // The linked map keeps the entries in insertion order.
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("client", client);
        message.put(SaSsoMessage.MSG_TYPE, type);
        for (int i = 0; i < pairs.length; i += 2) message.put(pairs[i], pairs[i + 1]);
        // Adds the signature parameters to this same map before it is posted. An entry added after
        // this line would not be covered by the signature.
        new SaSignTemplate(new SaSignConfig().setSecretKey(secretKey)).addSignParams(message);
        return post(rest, "/sso/pushS", null, message);
    }
}
