/*
 * Stand-in for the CAS sign-in server of the UIS (032_uis, project.loginModel=cas30).
 * Serves, under /cas: GET/POST login (form, service tickets, CASTGC cookie), GET p3/serviceValidate
 * (CAS 3.0 XML with the attribute f_userid), GET logout, GET session/getSession (count of signed-in users).
 * A user signs in with the login name and password of tbsys_user; f_password holds the MD5 hex of the password.
 */
package com.garralin.atlas.stubs.cas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CasStub {
    private final HttpServer server;
    private final String jdbcUrl;
    private final String jdbcUser;
    private final String jdbcPassword;
    /** ticket-granting ticket (cookie CASTGC) -> signed-in user */
    private final Map<String, String[]> grantingTickets = new ConcurrentHashMap<>();
    /** service ticket -> {user id, login name, service}; each is validated once */
    private final Map<String, String[]> serviceTickets = new ConcurrentHashMap<>();

    public CasStub(int port, String jdbcUrl, String jdbcUser, String jdbcPassword) throws IOException {
        this.jdbcUrl = jdbcUrl;
        this.jdbcUser = jdbcUser;
        this.jdbcPassword = jdbcPassword;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cas/login", this::login);
        server.createContext("/cas/p3/serviceValidate", this::serviceValidate);
        server.createContext("/cas/logout", this::logout);
        server.createContext("/cas/session/getSession", this::sessions);
    }

    public CasStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * This login ignores the renew and gateway parameters that CAS defines for login. A valid
     * CASTGC cookie always yields a service ticket without asking for the password again, and a
     * GET without a session always shows the form instead of redirecting back to the service.
     */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String service = params.get("service");
        String granting = cookie(exchange, "CASTGC");
        String[] user = granting == null ? null : grantingTickets.get(granting);
        if (user == null && "POST".equals(exchange.getRequestMethod())) {
            user = findUser(params.get("username"), params.get("password"));
            if (user != null) {
                String tgt = "TGT-" + UUID.randomUUID();
                grantingTickets.put(tgt, user);
                exchange.getResponseHeaders().add("Set-Cookie", "CASTGC=" + tgt + "; Path=/cas; HttpOnly");
            }
        }
        if (user == null) {
            boolean failed = "POST".equals(exchange.getRequestMethod());
            send(exchange, failed ? 401 : 200, "text/html", "<html><body>" + (failed ? "<p>用户名或密码错误</p>" : "")
                    + "<form method=\"post\" action=\"/cas/login\"><input name=\"username\"/><input name=\"password\" type=\"password\"/>"
                    + "<input type=\"hidden\" name=\"service\" value=\"" + (service == null ? "" : service.replace("\"", "&quot;")) + "\"/>"
                    + "<button type=\"submit\">登录</button></form></body></html>");
        } else if (service == null) {
            send(exchange, 200, "text/plain", "signed in as " + user[1]);
        } else {
            String st = "ST-" + UUID.randomUUID();
            // Service tickets in this stub never lapse with time and leave the map only when
            // validated, whereas a CAS server expires unused service tickets after a short time.
            serviceTickets.put(st, new String[]{user[0], user[1], service});
            redirect(exchange, service + (service.contains("?") ? "&" : "?") + "ticket=" + st);
        }
    }

    private void serviceValidate(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String ticket = params.get("ticket");
        // A pgtUrl parameter is ignored here, so no proxy-granting ticket is ever issued, unlike
        // CAS 3.0 validation.
        String[] granted = ticket == null ? null : serviceTickets.remove(ticket);
        StringBuilder xml = new StringBuilder("<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">");
        if (granted != null && granted[2].equals(params.get("service"))) {
            xml.append("<cas:authenticationSuccess><cas:user>").append(escape(granted[1])).append("</cas:user>")
                    .append("<cas:attributes><cas:f_userid>").append(granted[0]).append("</cas:f_userid></cas:attributes>")
                    .append("</cas:authenticationSuccess>");
        } else {
            // A ticket that was issued for a different service also lands here and is reported as
            // INVALID_TICKET, where CAS answers INVALID_SERVICE. Either way the ticket has already
            // been removed at this point.
            xml.append("<cas:authenticationFailure code=\"INVALID_TICKET\">ticket ").append(escape(String.valueOf(ticket)))
                    .append(" not recognized</cas:authenticationFailure>");
        }
        send(exchange, 200, "application/xml", xml.append("</cas:serviceResponse>").toString());
    }

    private void logout(HttpExchange exchange) throws IOException {
        String tgt = cookie(exchange, "CASTGC");
        if (tgt != null) {
            grantingTickets.remove(tgt);
        }
        exchange.getResponseHeaders().add("Set-Cookie", "CASTGC=; Path=/cas; Max-Age=0");
        String service = params(exchange).get("service");
        if (service != null) {
            redirect(exchange, service);
        } else {
            send(exchange, 200, "text/plain", "signed out");
        }
    }

    private void sessions(HttpExchange exchange) throws IOException {
        send(exchange, 200, "application/json", "{\"status\":\"OK\",\"data\":{\"type\":\"" + escape(String.valueOf(params(exchange).get("type")))
                + "\",\"count\":" + grantingTickets.size() + "}}");
    }

    /** {user id, login name} when the name and the MD5 of the password match a row of tbsys_user. */
    private String[] findUser(String username, String password) {
        if (username == null || password == null) {
            return null;
        }
        try (Connection conn = DriverManager.getConnection(jdbcUrl, jdbcUser, jdbcPassword);
             PreparedStatement ps = conn.prepareStatement("select f_userid, f_username from tbsys_user where f_username = ? and f_password = ?")) {
            ps.setString(1, username);
            ps.setString(2, md5(password));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? new String[]{rs.getString(1), rs.getString(2)} : null;
            }
        } catch (Exception e) {
            throw new IllegalStateException("user lookup failed: " + e.getMessage(), e);
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = "POST".equals(exchange.getRequestMethod()) ? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8) : "";
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String c : header.split(";")) {
                if (c.trim().startsWith(name + "=")) {
                    return c.trim().substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: port (8443), JDBC URL of the UIS database, user, password. */
    public static void main(String[] args) throws Exception {
        new CasStub(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                args.length > 1 ? args[1] : "jdbc:postgresql://localhost:5432/atlas_uis",
                args.length > 2 ? args[2] : "atlas", args.length > 3 ? args[3] : "atlas").start();
        System.out.println("CAS stand-in listening on 127.0.0.1:" + (args.length > 0 ? args[0] : "8443") + "/cas");
    }
}
