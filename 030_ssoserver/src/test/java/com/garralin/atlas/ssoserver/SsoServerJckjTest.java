/*
 * Runs the SSO server against a freshly built PostgreSQL database with the jckj schema and seed,
 * using the shipped token settings. It first checks that Redis holds the tokens and that form
 * login works against the seeded account. It then sends signed pushes as the gis client. These
 * pushes read user and tenant data, save a new user, and log that user in with the given password.
 */
package com.garralin.atlas.ssoserver;

import static com.garralin.atlas.ssoserver.SsoTestSupport.post;
import static com.garralin.atlas.ssoserver.SsoTestSupport.push;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dev33.satoken.SaManager;
import cn.dev33.satoken.dao.SaTokenDaoForRedisTemplate;
import cn.dev33.satoken.sso.SaSsoManager;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The SSO server on the jckj layout (no uis_user table), with tokens in Redis as application.yml ships it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SsoServerJckjTest {

    /**
     * This hook runs before the application context starts. That ensures the database exists and
     * is seeded before the datasource URL is registered and first used.
     */
    @DynamicPropertySource
    static void database(DynamicPropertyRegistry registry) {
        SsoTestSupport.createDatabase(registry, "atlas_sso_jckj_test", "schema/jckj.sql", "seed-jckj.sql");
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void loginAgainstUserSecurityTable() throws Exception {
        // Confirms that the Redis-backed token DAO is active with the shipped settings, unlike the
        // uis test, which disables Redis.
        assertTrue(SaManager.getSaTokenDao() instanceof SaTokenDaoForRedisTemplate);
        // The map is reused. put() on "pwd" replaces the wrong password and keeps "name".
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "dave");
        params.put("pwd", "wrong");
        assertEquals("密码错误！", post(rest, "/sso/doLogin", null, params).get("msg").asText());
        params.put("pwd", "dave-pwd");
        JsonNode login = post(rest, "/sso/doLogin", null, params);
        assertEquals("j1", login.get("data").get("loginId").asText(), login.toString());
    }

    @Test
    void messageHandlersOnSystemClient() throws Exception {
        // The gis client and its secret come from the seeded data. The pushes below sign with this
        // same key.
        assertEquals("gis-secret", SaSsoManager.getServerConfig().getClients().get("gis").getSecretKey());

        JsonNode user = push(rest, "gis", "gis-secret", "userinfo", "loginId", "j1").get("data");
        assertEquals("15100000002", user.get("phone").asText(), user.toString());
        JsonNode tenants = push(rest, "gis", "gis-secret", "tenantInfo", "loginId", "j1").get("data");
        assertEquals(1, tenants.size());
        assertEquals("jt2", tenants.get(0).get("id").asText());

        // saveUser takes the user as one JSON string under the key "User".
        JsonNode saved = push(rest, "gis", "gis-secret", "saveUser", "User",
                "{\"id\":\"j9\",\"username\":\"carol\",\"alias\":\"Carol\",\"phone\":\"15100000009\",\"password\":\"carol-pwd\"}");
        assertEquals(200, saved.get("code").asInt(), saved.toString());
        // The alias is read back straight from sys_user. The following restLogin with the supplied
        // password checks that this password was stored.
        assertEquals("Carol", jdbc.queryForObject("select f_aname from sys_user where f_id = 'j9'", String.class));
        JsonNode login = push(rest, "gis", "gis-secret", "restLogin", "username", "carol", "password", "carol-pwd");
        assertEquals("j9", login.get("data").get("loginId").asText(), login.toString());
    }
}
