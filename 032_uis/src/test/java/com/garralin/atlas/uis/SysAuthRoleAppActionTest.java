/*
 * Covers roles, rights and applications through the management actions on a signed-in session,
 * adding uniquely named records and removing them at the end. A local JDK HttpServer plays the CAS
 * logout endpoint. The property hook starts it before the context so its port can be written into
 * project.casLogoutApp. The query of every request it receives is recorded for the deletion test.
 */
package com.garralin.atlas.uis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Roles and rights (CRUD, a role's rights and applications) and applications (CRUD, ordering). */
class SysAuthRoleAppActionTest extends UisTestSupport {
    private static HttpServer casLogout;
    /**
     * A thread-safe list, because the server's handler adds to it on its own thread while the
     * tests read it.
     */
    private static final List<String> LOGOUTS = new CopyOnWriteArrayList<>();

    /** project.casLogoutApp points at a local listener that keeps the query of each notice. */
    @DynamicPropertySource
    static void casLogoutApp(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 picks a free port on the loopback address.
        casLogout = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        casLogout.createContext("/logout", exchange -> {
            LOGOUTS.add(exchange.getRequestURI().getQuery());
            // Status 200 with length -1 sends no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        casLogout.start();
        // The value ends in ?id=, so each notice's query is "id=" followed by the application id.
        registry.add("project.casLogoutApp", () -> "http://127.0.0.1:" + casLogout.getAddress().getPort() + "/logout?id=");
    }

    @AfterAll
    static void stopCasLogout() {
        // A delay of zero stops the server at once, without waiting for exchanges in progress.
        casLogout.stop(0);
    }

    @Test
    void rolesAndRights() throws Exception {
        MockHttpSession session = login();
        String role = unique("role");
        // The count is taken first so the end of the test can check that the new role was really
        // removed.
        long roles = getJson(session, "/sysAuth/count.json").path("data").asLong();
        int roleId = getJson(session, "/sysAuth/addRole?state=1&rolename=" + role).path("data").path("id").asInt();
        assertEquals("角色名已存在！", getJson(session, "/sysAuth/addRole?state=1&rolename=" + role).path("message").asText());
        assertEquals("d2", getJson(session, "/sysAuth/editRole?id=" + roleId + "&rolename=" + role + "&roledesc=d2").path("data").path("roledesc").asText());
        assertEquals("系统内置角色，不可修改！", getJson(session, "/sysAuth/editRole?id=1&rolename=x").path("message").asText());

        String right = unique("right");
        int rightId = getJson(session, "/sysAuth/addRight?rightname=" + right).path("data").path("id").asInt();
        assertEquals(right + "b", getJson(session, "/sysAuth/editRight?id=" + rightId + "&rightname=" + right + "b").path("data").path("rightname").asText());
        assertEquals(rightId, getJson(session, "/sysAuth/getRights?key=" + right).path("data").path(0).path("id").asInt());
        // Links the right to the role; the role's rights list then shows it.
        getJson(session, "/sysAuth/editRoleRight?roleId=" + roleId + "&rightIds=" + rightId);
        assertEquals(rightId, getJson(session, "/sysAuth/getRoleRight?roleId=" + roleId).path("data").path(0).path("id").asInt());
        getJson(session, "/sysAuth/editRoleApp?roleId=" + roleId + "&appIds=1");
        assertEquals(1, getJson(session, "/sysAuth/getRoleApp?roleId=" + roleId).path("data").path(0).path("id").asInt());

        assertEquals("系统内置角色，不可删除！", getJson(session, "/sysAuth/delRoles?ids=2").path("message").asText());
        getJson(session, "/sysAuth/delRights?ids=" + rightId);
        getJson(session, "/sysAuth/delRoles?ids=" + roleId);
        // Back to the starting count once the new role is deleted.
        assertEquals(roles, getJson(session, "/sysAuth/count.json").path("data").asLong());
        assertEquals(0, getJson(session, "/sysAuth/getRights?key=" + right).path("count").asInt());
    }

    @Test
    void applicationsAndTheirOrder() throws Exception {
        MockHttpSession session = login();
        String name = unique("app");
        // Added through a JSON body at addAppNew and through query parameters at addApp; both take
        // the same fields.
        JsonNode first = postJson(session, "/sysAuthApp/addAppNew", "{\"name\":\"" + name + "\",\"type\":\"1\",\"parentid\":-1,\"url\":\"/a\"}").path("data");
        JsonNode second = getJson(session, "/sysAuthApp/addApp?type=1&parentid=-1&url=/b&name=" + name + "b").path("data");
        int child = getJson(session, "/sysAuthApp/addApp?type=1&url=/c&name=" + name + "c&parentid=" + first.path("id").asInt()).path("data").path("id").asInt();
        // Applications added one after another at the root get consecutive orders.
        assertEquals(first.path("order").asInt() + 1, second.path("order").asInt());
        assertEquals("应用程序名已存在！", getJson(session, "/sysAuthApp/addApp?type=1&parentid=-1&name=" + name).path("message").asText());
        // the admin role is given every new application
        assertEquals(1, getJson(session, "/uis/rest/user/getUserApp?userId=1").path("data").findValues("id").stream()
                .filter(id -> id.asInt() == child).count());

        String ids = first.path("id").asInt() + "," + second.path("id").asInt();
        // Swaps the two orders; with orders 7 and 8, first would then hold 8.
        getJson(session, "/sysAuthApp/exchangeOrder?id1=" + first.path("id").asInt() + "&id2=" + second.path("id").asInt());
        assertEquals(second.path("order").asInt(), order(session, name, first.path("id").asInt()));
        getJson(session, "/sysAuthApp/setTop?id=" + second.path("id").asInt());
        // setTop moves the application to order 0.
        assertEquals(0, order(session, name, second.path("id").asInt()));
        getJson(session, "/sysAuthApp/setBottom?id=" + second.path("id").asInt());
        // setBottom puts second after first.
        assertTrue(order(session, name, second.path("id").asInt()) > order(session, name, first.path("id").asInt()));
        assertEquals("/a2", getJson(session, "/sysAuthApp/editApp?type=1&parentid=-1&url=/a2&name=" + name + "&id=" + first.path("id").asInt()).path("data").path("url").asText());

        // deleting a parent deletes its children too
        assertTrue(Arrays.asList(getJson(session, "/sysAuthApp/delApps?id=" + ids).path("data").asText().split(",")).contains(String.valueOf(child)));
        assertEquals(0, getJson(session, "/sysAuthApp/getApps?key=" + name).path("count").asInt());
    }

    @Test
    void deletingSeveralApplicationsSendsEachSignOutNotice() throws Exception {
        MockHttpSession session = login();
        // Two type 0 applications, deleted together below.
        int a = getJson(session, "/sysAuthApp/addApp?type=0&parentid=-1&url=/x&name=" + unique("cas")).path("data").path("id").asInt();
        int b = getJson(session, "/sysAuthApp/addApp?type=0&parentid=-1&url=/y&name=" + unique("cas")).path("data").path("id").asInt();
        getJson(session, "/sysAuthApp/delApps?id=" + a + "," + b);
        // containsAll ignores order and any notices from other tests; the list itself serves as
        // the failure message.
        assertTrue(LOGOUTS.containsAll(Arrays.asList("id=" + a, "id=" + b)), LOGOUTS.toString());
    }

    private int order(MockHttpSession session, String name, int id) throws Exception {
        // The key matches all three test names, which share a prefix, so the id picks the row.
        for (JsonNode app : getJson(session, "/sysAuthApp/getApps?key=" + name).path("data")) {
            if (app.path("id").asInt() == id) {
                return app.path("order").asInt();
            }
        }
        // Fails the test when the id is not in the search result.
        throw new AssertionError("application " + id + " not listed");
    }
}
