/*
 * Base for the uis integration tests. It makes sure the atlas_uis database exists, then sends
 * requests through MockMvc, and each request carries one MockHttpSession. login() fetches a
 * captcha, reads its text from that session and signs in, so every later call on the same session
 * is signed in. call() turns each response body into a JsonNode, and unique() gives names that
 * keep one run's records apart from another's.
 */
package com.garralin.atlas.uis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.uis.common.model.SessionEnum;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The program in local login mode on the database atlas_uis (made here when missing), driven through MockMvc
 * with the program's own filters.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class UisTestSupport {
    static {
        // Runs when the class is initialized, ahead of the Spring context that uses atlas_uis.
        createDatabase();
    }

    @Autowired
    protected MockMvc mvc;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void createDatabase() {
        // Connects to the atlas database and looks atlas_uis up in pg_database, since a connection
        // to atlas_uis itself would fail while it is missing.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas", "atlas", "atlas");
             ResultSet rs = conn.createStatement().executeQuery("select 1 from pg_database where datname = 'atlas_uis'")) {
            if (!rs.next()) {
                conn.createStatement().execute("CREATE DATABASE atlas_uis");
            }
        } catch (Exception e) {
            // Any failure stops class initialization, so no test runs without the database.
            throw new IllegalStateException(e);
        }
    }

    /** Signs in as the seeded admin with the captcha text that /verifyCode kept in the session. */
    protected MockHttpSession login() throws Exception {
        MockHttpSession session = new MockHttpSession();
        call(session, get("/verifyCode"));
        // /verifyCode stored the captcha text in the session under this key; reading it back lets
        // login pass the captcha.
        String code = (String) session.getAttribute(SessionEnum.Verify_Code.getKey());
        // The captcha is sent lower-cased, together with the password string the seeded admin
        // accepts.
        JsonNode answer = localLogin(session, "admin", "e10adc3949ba59abbe56e057f20f883e", code.toLowerCase());
        // The whole answer is the failure message, so a refused login shows why.
        assertEquals("OK", answer.path("status").asText(), answer.toString());
        return session;
    }

    protected JsonNode localLogin(MockHttpSession session, String username, String password, String code) throws Exception {
        String body = MAPPER.createObjectNode().put("username", username).put("password", password).put("verifyCode", code).toString();
        return call(session, post("/auth/localLogin").contentType(MediaType.APPLICATION_JSON).content(body));
    }

    protected JsonNode getJson(MockHttpSession session, String url) throws Exception {
        return call(session, get(url));
    }

    protected JsonNode postJson(MockHttpSession session, String url, String body) throws Exception {
        return call(session, post(url).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /** Runs a request as Tomcat would hand it to the filters (servlet path = request path); answers the JSON body. */
    protected JsonNode call(MockHttpSession session, MockHttpServletRequestBuilder request) throws Exception {
        String body = mvc.perform(request.session(session).with(r -> {
            // MockMvc leaves the servlet path empty; setting it to the URI lets filters that match
            // on the servlet path see the full path.
            r.setServletPath(r.getRequestURI());
            return r;
        })).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // Empty or non-JSON bodies become a NullNode, so path() chains on them give missing nodes
        // and asInt() gives 0 instead of throwing.
        return body.isEmpty() || !body.startsWith("{") && !body.startsWith("[") ? MAPPER.nullNode() : MAPPER.readTree(body);
    }

    protected static String unique(String name) {
        // nanoTime modulo 10^8 written in base 36, adding at most six characters; for example
        // 12345678 gives user7clzi.
        return name + Long.toString(System.nanoTime() % 100000000L, 36);
    }
}
