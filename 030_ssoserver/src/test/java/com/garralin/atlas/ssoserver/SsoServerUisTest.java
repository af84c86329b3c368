/*
 * Runs the SSO server on a fresh uis database, with tokens kept in memory and default org, dept
 * and tenant ids set. It drives the browser-style /sso/auth flow, login and signout, and the
 * redirect check. It also covers the signed message handlers, and a scheduled job that mirrors
 * uis_application rows into the registered SSO clients. Redirect following is turned off before
 * each test, so 302 replies and their Location headers can be asserted. The sync test polls,
 * because changes only show after the job's next run.
 */
package com.garralin.atlas.ssoserver;

import static com.garralin.atlas.ssoserver.SsoTestSupport.post;
import static com.garralin.atlas.ssoserver.SsoTestSupport.push;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dev33.satoken.sso.SaSsoManager;
import cn.dev33.satoken.sso.config.SaSsoClientModel;
import cn.hutool.cron.CronUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The SSO server on the uis layout, with Redis disabled.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "atlas.disable-redis=true", "atlas.default-orgs=o1", "atlas.default-depts=d1", "atlas.default-tenants=t2"})
class SsoServerUisTest {

    // Set in this hook because it runs before the context, and with it the scheduler, is started.
    @DynamicPropertySource
    static void database(DynamicPropertyRegistry registry) {
        // the client sync then runs every 15 seconds instead of every minute (if no other test started the scheduler first)
        CronUtil.setMatchSecond(true);
        SsoTestSupport.createDatabase(registry, "atlas_sso_test", "schema/uis.sql", "seed-uis.sql");
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbc;

    // By default HttpURLConnection follows redirects. Without this override, a 302 from /sso/auth
    // would be followed to the callback host, and the test would see that host's answer instead of
    // the ticket redirect.
    @BeforeEach
    void noRedirectFollowing() {
        rest.getRestTemplate().setRequestFactory(new SimpleClientHttpRequestFactory() {
            @Override
            protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
                super.prepareConnection(connection, httpMethod);
                connection.setInstanceFollowRedirects(false);
            }
        });
    }

    // Uses a localhost callback, which the server accepts for the onemap client.
    private ResponseEntity<String> auth(String token) {
        return auth(token, "http://localhost/cb");
    }

    // The redirect is appended unencoded. A value containing "&" or "#" would be split into other
    // query parts.
    private ResponseEntity<String> auth(String token, String redirect) {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) headers.set("satoken", token);
        return rest.exchange("/sso/auth?client=onemap&redirect=" + redirect, HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }

    @Test
    void ssoLoginAndSignout() throws Exception {
        // Without a token, the auth endpoint serves the login page with status 200 instead of a
        // redirect.
        ResponseEntity<String> page = auth(null);
        assertEquals(HttpStatus.OK, page.getStatusCode());
        assertTrue(page.getBody().contains("/sso/doLogin") && page.getBody().contains("name=\"pwd\""), page.getBody());

        assertEquals("密码错误！", post(rest, "/sso/doLogin", null, map("name", "alice", "pwd", "wrong")).get("msg").asText());
        JsonNode login = post(rest, "/sso/doLogin", null, map("name", "alice", "pwd", "Aa@123456"));
        assertEquals(200, login.get("code").asInt(), login.toString());
        String token = login.get("data").get("tokenValue").asText();
        assertEquals("u1", login.get("data").get("loginId").asText());

        // With a valid token, the same request answers 302 to the callback with a ticket.
        ResponseEntity<String> back = auth(token);
        assertEquals(HttpStatus.FOUND, back.getStatusCode());
        assertTrue(back.getHeaders().getLocation().toString().startsWith("http://localhost/cb?ticket="), String.valueOf(back.getHeaders().getLocation()));

        // After signout the token no longer counts. The auth request falls back to the login page
        // with 200 instead of 302.
        assertEquals(200, post(rest, "/sso/signout", token, Collections.emptyMap()).get("code").asInt());
        assertEquals(HttpStatus.OK, auth(token).getStatusCode());
    }

    @Test
    void ticketOnlyForAllowedRedirect() throws Exception {
        String token = post(rest, "/sso/doLogin", null, map("name", "alice", "pwd", "Aa@123456")).get("data").get("tokenValue").asText();
        // A localhost redirect on another port is accepted. A foreign host gets status 200 and an
        // error body instead of a ticket.
        assertEquals(HttpStatus.FOUND, auth(token, "http://localhost:8086/app").getStatusCode());
        ResponseEntity<String> foreign = auth(token, "http://example.org/cb");
        assertEquals(HttpStatus.OK, foreign.getStatusCode());
        assertTrue(foreign.getBody().contains("非法redirect"), foreign.getBody());
    }

    @Test
    void messageHandlers() throws Exception {
        JsonNode user = push(rest, "onemap", "onemap-secret", "userinfo", "loginId", "u1").get("data");
        assertEquals("alice", user.get("username").asText());
        assertEquals("Alice", user.get("alias").asText());
        // The password comes back as JSON null, so userinfo does not expose it.
        assertTrue(user.get("password").isNull());
        // An unknown login id is still answered with code 200.
        JsonNode nobody = push(rest, "onemap", "onemap-secret", "userinfo", "loginId", "nobody");
        assertEquals(200, nobody.get("code").asInt(), nobody.toString());

        JsonNode tenants = push(rest, "onemap", "onemap-secret", "tenantInfo", "loginId", "u1").get("data");
        assertEquals(1, tenants.size());
        assertEquals("t1", tenants.get(0).get("id").asText());

        // The saved user has no password and no org data. The checks below show it was linked to
        // tenant t2, with target_type 1, and to org o1 and dept d1. These come from the
        // atlas.default-* properties.
        JsonNode saved = push(rest, "onemap", "onemap-secret", "saveUser", "User", "{\"id\":\"u9\",\"username\":\"bob\",\"alias\":\"Bob\"}");
        assertEquals(200, saved.get("code").asInt(), saved.toString());
        assertEquals("Bob", jdbc.queryForObject("select real_name from uis_user where id = 'u9'", String.class));
        assertEquals(1, jdbc.queryForObject("select count(*) from uis_tenant_target where target_id = 'u9' and tenant_id = 't2' and target_type = 1", Integer.class));
        assertEquals(1, jdbc.queryForObject("select count(*) from uis_user_org_dept where user_id = 'u9' and org_id = 'o1' and dept_id = 'd1'", Integer.class));

        // a synced user signs in with the default password
        JsonNode login = push(rest, "onemap", "onemap-secret", "restLogin", "username", "bob", "password", "Aa@123456");
        assertEquals("u9", login.get("data").get("loginId").asText(), login.toString());
        assertEquals("密码错误！", push(rest, "onemap", "onemap-secret", "restLogin", "username", "bob", "password", "x").get("msg").asText());
        // a password given with the synced user is kept
        push(rest, "onemap", "onemap-secret", "saveUser", "User", "{\"id\":\"u8\",\"username\":\"erin\",\"alias\":\"Erin\",\"password\":\"erin-pwd\"}");
        assertEquals("u8", push(rest, "onemap", "onemap-secret", "restLogin", "username", "erin", "password", "erin-pwd").path("data").path("loginId").asText());
    }

    @Test
    void scheduledSyncRegistersApplications() throws Exception {
        // onemap is registered from the seeded data before any sync is awaited.
        SaSsoClientModel onemap = SaSsoManager.getServerConfig().getClients().get("onemap");
        assertNotNull(onemap);
        assertEquals("onemap-secret", onemap.getSecretKey());

        // The id column becomes the client's secret key, and code becomes the client name. The
        // update below changes only id and expects the secret to follow.
        jdbc.update("insert into uis_application (id, code, name) values (?, ?, ?)", "store-secret", "store", "store");
        assertTrue(waitFor(() -> SaSsoManager.getServerConfig().getClients().containsKey("store")));
        // a changed secret: the client stays, with the new key
        jdbc.update("update uis_application set id = ? where code = ?", "store-secret2", "store");
        // getOrDefault keeps the lambda from failing while "store" is absent. onemap's key never
        // equals the awaited one, so polling simply continues.
        assertTrue(waitFor(() -> "store-secret2".equals(SaSsoManager.getServerConfig().getClients().getOrDefault("store", onemap).getSecretKey())));
        // The push is signed with the new key and must be accepted, so the running client config
        // really was replaced.
        assertEquals("alice", push(rest, "store", "store-secret2", "userinfo", "loginId", "u1").path("data").path("username").asText());
        jdbc.update("delete from uis_application where code = ?", "store");
        assertTrue(waitFor(() -> !SaSsoManager.getServerConfig().getClients().containsKey("store")));
        // an unchanged application stays registered across the runs
        assertTrue(SaSsoManager.getServerConfig().getClients().containsKey("onemap"));
    }

    // Polls up to 150 times at 500 ms, about 75 seconds in all, then checks once more. It returns
    // as soon as the condition holds. This spans several sync runs whether they happen every 15
    // seconds or every minute.
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(500);
        }
        return condition.getAsBoolean();
    }

    // Same key, value pairing as the form helpers. An odd count throws at pairs[i + 1].
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }
}
