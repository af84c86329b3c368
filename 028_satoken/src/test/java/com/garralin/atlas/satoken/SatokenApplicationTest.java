/*
 * Boots the full application on a random port with one configured account, then drives it over
 * HTTP the way a client would. The account is set by the test properties. The tests cover the
 * token API, the role and permission lookups, the HTML login form with its redirect and IP ban,
 * the redirect host check, and the digest tool. Most calls go through call(), which parses every
 * reply body as JSON. Assertions therefore read the "code" field inside the body rather than the
 * HTTP status.
 */
package com.garralin.atlas.satoken;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.crypto.digest.DigestUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.satoken.core.util.IpBlacklistUtil;

import java.net.URI;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * These properties define the only account the tests log in as. The roles and permissions lists
 * come back in this same order from /auth/roles and /auth/permissions. Only the host in
 * redirect-hosts, besides the server's own host, may receive a token redirect.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "garralin.auth.user=tester", "garralin.auth.pwd=secret", "garralin.auth.id=7",
        "garralin.auth.roles=admin,user", "garralin.auth.permissions=user:read,user:write",
        "garralin.auth.redirect-hosts=app.example.net"})
class SatokenApplicationTest {

    // One shared mapper is enough, because it is only used to read reply bodies into trees.
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private TestRestTemplate rest;

    // The ban test leaves the loopback address banned after five bad logins. The util is static
    // and the Spring context is shared, so without this cleanup any test that runs after it would
    // get the ban page instead of a login.
    @AfterEach
    void clearBan() {
        IpBlacklistUtil.clear("127.0.0.1");
    }

    // The satoken header is sent only when a token is given. The form content type is set only
    // when there is a body. The body is parsed whatever the HTTP status, so a refused call still
    // yields JSON with its own "code", for example 401 after logout.
    private JsonNode call(HttpMethod method, String url, String token, MultiValueMap<String, String> form) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) headers.set("satoken", token);
        if (form != null) headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        ResponseEntity<String> response = rest.exchange(url, method, new HttpEntity<>(form, headers), String.class);
        return MAPPER.readTree(response.getBody());
    }

    // Reads the arguments as key, value, key, value. For example, form("role", "admin") gives
    // {role=[admin]}. An odd number of arguments throws at pairs[i + 1]. The linked map keeps the
    // fields in the order given.
    private static MultiValueMap<String, String> form(String... pairs) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < pairs.length; i += 2) form.add(pairs[i], pairs[i + 1]);
        return form;
    }

    // The password is sent as the MD5 hex of the plain text, so the server compares digests rather
    // than raw passwords. The assertion message carries the whole reply, so a failed login shows
    // the server's reason.
    private String accessToken() throws Exception {
        JsonNode login = call(HttpMethod.POST, "/auth/access-token", null, form("username", "tester", "password", DigestUtil.md5Hex("secret")));
        assertEquals(200, login.get("code").asInt(), login.toString());
        return login.get("data").get("tokenValue").asText();
    }

    // A wrong digest is answered with code 500 in the body. The id "7" comes from
    // garralin.auth.id. After logout, the same token must be refused with 401, which proves the
    // session was removed and not just left to expire.
    @Test
    void tokenApi() throws Exception {
        JsonNode refused = call(HttpMethod.POST, "/auth/access-token", null, form("username", "tester", "password", DigestUtil.md5Hex("wrong")));
        assertEquals(500, refused.get("code").asInt());

        String token = accessToken();
        JsonNode userinfo = call(HttpMethod.GET, "/auth/userinfo", token, null);
        assertEquals("tester", userinfo.get("data").get("username").asText());
        assertEquals("7", userinfo.get("data").get("id").asText());
        assertEquals(token, call(HttpMethod.GET, "/auth/token", token, null).get("data").get("tokenValue").asText());

        assertEquals(200, call(HttpMethod.POST, "/auth/logout", token, null).get("code").asInt());
        assertEquals(401, call(HttpMethod.GET, "/auth/token", token, null).get("code").asInt());
    }

    // has-role with a permission string, and has-permission with a role name, both return false.
    // This shows that roles and permissions are checked as separate lists. The first app's route
    // is expected to be "*".
    @Test
    void rolesAndPermissionsFromLogin() throws Exception {
        String token = accessToken();
        assertEquals("[\"admin\",\"user\"]", call(HttpMethod.GET, "/auth/roles", token, null).get("data").toString());
        assertTrue(call(HttpMethod.POST, "/auth/has-role", token, form("role", "admin")).get("data").asBoolean());
        assertFalse(call(HttpMethod.POST, "/auth/has-role", token, form("role", "user:read")).get("data").asBoolean());
        assertEquals("[\"user:read\",\"user:write\"]", call(HttpMethod.GET, "/auth/permissions", token, null).get("data").toString());
        assertTrue(call(HttpMethod.POST, "/auth/has-permission", token, form("permission", "user:write")).get("data").asBoolean());
        assertFalse(call(HttpMethod.POST, "/auth/has-permission", token, form("permission", "admin")).get("data").asBoolean());
        assertEquals("*", call(HttpMethod.GET, "/auth/apps", token, null).get("data").get(0).get("route").asText());
    }

    // The page must echo the redirect into a form value and have an md5 field. The successful post
    // must answer 302, adding the token with "&" because the redirect already has a query.
    @Test
    void loginPageRedirectsWithTokenAndBansAfterFiveFailures() {
        ResponseEntity<String> page = rest.getForEntity("/auth/login.html?redirect=http://localhost/app", String.class);
        assertEquals(HttpStatus.OK, page.getStatusCode());
        assertTrue(page.getBody().contains("value=\"http://localhost/app\"") && page.getBody().contains("name=\"md5\""), page.getBody());

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        ResponseEntity<String> ok = rest.postForEntity("/auth/login", new HttpEntity<>(
                form("username", "tester", "md5", DigestUtil.md5Hex("secret"), "redirect", "http://localhost/app?x=1"), headers), String.class);
        assertEquals(HttpStatus.FOUND, ok.getStatusCode());
        URI location = ok.getHeaders().getLocation();
        assertTrue(location.toString().startsWith("http://localhost/app?x=1&satoken="), String.valueOf(location));

        // Each bad attempt reports the tries left. For i = 1..4 that is 5 - i (4, 3, 2, 1), and
        // the fifth attempt reports 0.
        for (int i = 1; i <= 5; i++) {
            String body = rest.postForEntity("/auth/login", new HttpEntity<>(
                    form("username", "tester", "md5", "bad", "redirect", "http://localhost/app"), headers), String.class).getBody();
            assertTrue(body.contains("剩余重试次数 : " + (i < 5 ? 5 - i : 0)), body);
        }
        // The credentials here are correct, yet the reply is the ban page with status 200. This
        // shows the ban is checked before the password.
        ResponseEntity<String> banned = rest.postForEntity("/auth/login", new HttpEntity<>(
                form("username", "tester", "md5", DigestUtil.md5Hex("secret"), "redirect", "http://localhost/app"), headers), String.class);
        assertEquals(HttpStatus.OK, banned.getStatusCode());
        assertTrue(banned.getBody().contains("ip已被封禁"), banned.getBody());
    }

    // A redirect to a host that is neither the server's own nor listed is answered with 200, no
    // Location header and an error text. The listed host gets the token added with "?" because its
    // URL has no query.
    @Test
    void loginRedirectsOnlyToOwnOrListedHosts() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        ResponseEntity<String> foreign = rest.postForEntity("/auth/login", new HttpEntity<>(
                form("username", "tester", "md5", DigestUtil.md5Hex("secret"), "redirect", "http://example.org/app"), headers), String.class);
        assertEquals(HttpStatus.OK, foreign.getStatusCode());
        assertNull(foreign.getHeaders().getLocation());
        assertTrue(foreign.getBody().contains("redirect地址不在允许范围内!"), foreign.getBody());

        ResponseEntity<String> listed = rest.postForEntity("/auth/login", new HttpEntity<>(
                form("username", "tester", "md5", DigestUtil.md5Hex("secret"), "redirect", "http://app.example.net/app"), headers), String.class);
        assertTrue(String.valueOf(listed.getHeaders().getLocation()).startsWith("http://app.example.net/app?satoken="), String.valueOf(listed.getHeaders().getLocation()));
    }

    // No token is sent, so the tool endpoint is expected to answer without login. The md5 result
    // must match Hutool's md5Hex of the same input.
    @Test
    void encryptTool() throws Exception {
        assertEquals(DigestUtil.md5Hex("garralin"), call(HttpMethod.GET, "/tool/encrypt?digester=md5&source=garralin", null, null).get("data").asText());
        // GB/T 32905 test vector for "abc"
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                call(HttpMethod.GET, "/tool/encrypt?digester=sm3&source=abc", null, null).get("data").asText());
    }
}
