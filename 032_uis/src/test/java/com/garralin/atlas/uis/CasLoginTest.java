/*
 * Starts the application on a real port, set up for CAS 3.0 sign-in against a CAS stub that shares
 * the test database. It then walks one browser round trip by hand: redirect to CAS, a failed and a
 * successful sign-in, ticket validation, guarded calls with the session cookie, and sign-out.
 * Redirects are never followed automatically, so each 302 and its Location header can be checked.
 */
package com.garralin.atlas.uis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.stubs.cas.CasStub;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** CAS sign-in round trip (project.loginModel=cas30) through the CAS stand-in, over real HTTP. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class CasLoginTest {
    private static CasStub cas;
    private static String uis;
    /**
     * The session cookie as name=value. It is set once the ticket is validated, and open() sends
     * it on every later request.
     */
    private String cookie;

    @DynamicPropertySource
    static void casProperties(DynamicPropertyRegistry registry) throws Exception {
        // The database must exist before the stub connects to it and before the application
        // context starts.
        UisTestSupport.createDatabase();
        // Port 0 lets the stub pick a free port, which is read back through getPort().
        cas = new CasStub(0, "jdbc:postgresql://localhost:5432/atlas_uis", "atlas", "atlas").start();
        String casUrl = "http://127.0.0.1:" + cas.getPort() + "/cas";
        int port;
        // Binding port 0 and closing the socket at once finds a free port for the application;
        // this is needed because DEFINED_PORT uses server.port as given.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        uis = "http://127.0.0.1:" + port;
        registry.add("server.port", () -> port);
        registry.add("project.loginModel", () -> "cas30");
        registry.add("cas.casServerUrlPrefix", () -> casUrl);
        registry.add("cas.casServerLoginUrl", () -> casUrl + "/login");
        registry.add("cas.casServerLogoutUrl", () -> casUrl + "/logout");
        registry.add("cas.clientHostUrl", () -> uis);
    }

    @AfterAll
    static void stopCas() {
        cas.stop();
    }

    @Test
    void signInThroughCasAndOut() throws Exception {
        HttpURLConnection guarded = open(uis + "/sysAuth/getRoles", null);
        assertEquals(302, guarded.getResponseCode());
        String login = guarded.getHeaderField("Location");
        assertTrue(login.startsWith("http://127.0.0.1:" + cas.getPort() + "/cas/login?service="), login);
        // Everything after "service=" (8 characters) is the URL-encoded return address. It is
        // decoded so it can be compared with the ticket redirect, and re-encoded in the form.
        String service = URLDecoder.decode(login.substring(login.indexOf("service=") + 8), "UTF-8");

        // Posting the login form to the CAS stub with a wrong password gives 401 and no redirect.
        assertEquals(401, open(login, "username=admin&password=wrong&service=" + URLEncoder.encode(service, "UTF-8")).getResponseCode());
        HttpURLConnection signedIn = open(login, "username=admin&password=123456&service=" + URLEncoder.encode(service, "UTF-8"));
        String withTicket = signedIn.getHeaderField("Location");
        assertTrue(withTicket.startsWith(service + "?ticket=ST-"), withTicket);
        // Visiting the service URL with the ticket signs the application in, and it answers 302
        // with a Set-Cookie header.
        HttpURLConnection validated = open(withTicket, null);
        assertEquals(302, validated.getResponseCode());
        // Only the part before the first semicolon, the name=value pair, is kept; the cookie
        // attributes are dropped.
        cookie = validated.getHeaderField("Set-Cookie").split(";")[0];

        assertEquals("OK", json(uis + "/sysAuth/getRoles").path("status").asText());
        JsonNode user = json(uis + "/getUserInfo").path("data");
        assertEquals(1, user.path("id").asInt());
        assertEquals("admin", user.path("name").asText());
        assertEquals(1, user.path("applications").path(0).path("id").asInt());
        assertTrue(json(uis + "/login/checkLogin.do").path("checkResult").asBoolean());
        // the CAS server's own count of signed-in users, passed on as it is
        assertEquals(1, json(uis + "/auth/getStatics.json").path("data").path("count").asInt());

        // Signing out sends the browser to the CAS logout with this application as the service,
        // rather than straight to redirectUrl.
        HttpURLConnection logout = open(uis + "/auth/loginOut?redirectUrl=/getUserInfo", null);
        assertTrue(logout.getHeaderField("Location").startsWith("http://127.0.0.1:" + cas.getPort() + "/cas/logout?service=" + uis));
        // The local session is gone even though the CAS logout redirect was never followed.
        assertTrue(json(uis + "/getUserInfo").path("data").path("id").isNull());
    }

    private HttpURLConnection open(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(false);
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        // Writing a body turns the request into a POST with a form-encoded body.
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return conn;
    }

    private JsonNode json(String url) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole body.
        // getInputStream throws for a status of 400 or more, which fails the test.
        try (InputStream in = open(url, null).getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new ObjectMapper().readTree(scanner.useDelimiter("\\A").next());
        }
    }
}
