/*
 * Calls the /uis/rest endpoints with a signed-in session. It checks their answers for the seeded
 * admin (user 1, role 1, application key 1) and for a user made here with a phone, a department
 * and an area. The test follows how giving role 1 to the department makes that user appear in
 * application lookups, and how deleting the department removes them again. The area test reads the
 * subtree under one code and looks an area up by name.
 */
package com.garralin.atlas.uis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

/** The /uis/rest API that other programs call: users, their roles, regions, departments, applications; areas. */
class UisRestActionTest extends UisTestSupport {

    @Test
    void userQueries() throws Exception {
        MockHttpSession session = login();
        // userId is sent as a JSON string, and the answer is the user object itself, not wrapped
        // in data.
        assertEquals("admin", postJson(session, "/uis/rest/user/getUserInfo", "{\"userId\":\"1\"}").path("name").asText());
        assertEquals(1, postJson(session, "/uis/rest/user/getUserInfo", "{\"username\":\"admin\"}").path("roles").path(0).path("id").asInt());
        assertEquals(1, postJson(session, "/uis/rest/user/getUserSimpleInfo", "{\"username\":\"admin\"}").path("id").asInt());
        // With no filter field at all, the answer is a message instead of a user.
        assertEquals("过滤条件为空", postJson(session, "/uis/rest/user/getUserSimpleInfo", "{}").path("message").asText());
        // findValues collects every id field anywhere in the answer, so this checks that the first
        // one found is user 1.
        assertEquals(1, postJson(session, "/uis/rest/user/getUserList", "{\"appkey\":\"1\"}").findValues("id").get(0).asInt());
        assertEquals(1, getJson(session, "/uis/rest/user/getUserRole?userId=1").path("data").path(0).path("id").asInt());
        assertEquals(1, getJson(session, "/uis/rest/user/getUserApp?userId=1").path("data").findValues("userid").get(0).asInt());

        String name = unique("rest");
        // The unique name doubles as the phone, which gives the phone lookup below a distinct
        // value to search by.
        int user = getJson(session, "/sysAuth/addUser?password=p&phone=" + name + "&name=" + name).path("data").path("id").asInt();
        // the phone given to addUser is the one getUserInfo finds the user by
        assertEquals(user, postJson(session, "/uis/rest/user/getUserInfo", "{\"telPhone\":\"" + name + "\"}").path("id").asInt());
        int dep = getJson(session, "/sysAuthDepartment/addDepartment?pid=-1&name=" + name).path("data").path("id").asInt();
        getJson(session, "/sysAuth/editUserDepartment?userId=" + user + "&depIds=" + dep);
        // The area id is given with leading zeros; the area read back has code 110101.
        getJson(session, "/sysAuth/editUserArea?userId=" + user + "&areaIds=00003");
        assertEquals(dep, getJson(session, "/uis/rest/user/getUserDepartment?userId=" + user).path("data").path(0).path("id").asInt());
        // Takes a JSON array of user ids and answers a map keyed by each id as text, each holding
        // that user's departments.
        assertEquals(dep, postJson(session, "/uis/rest/user/getUsersDepartment", "[\"" + user + "\"]").path("data").path(String.valueOf(user)).path(0).path("id").asInt());
        assertEquals("110101", getJson(session, "/uis/rest/user/getUserArea?userId=" + user).path("data").path(0).path("code").asText());
        // applications reach the user through the roles of the user's department
        getJson(session, "/sysAuthDepartment/editDepartmentRole?roleIds=1&depId=" + dep);
        assertEquals(user, getJson(session, "/uis/rest/user/getUserApp?userId=" + user).path("data").path(0).path("userid").asInt());
        // pageSize 1000 keeps the new user inside the single page that is searched.
        String appUsers = "{\"appkey\":\"1\",\"pageSize\":1000}";
        assertTrue(postJson(session, "/uis/rest/user/getUserList", appUsers).toString().contains(name));
        // deleting the department takes its roles, and so its applications, from its users
        getJson(session, "/sysAuthDepartment/delDepartments?ids=" + dep);
        assertEquals(0, getJson(session, "/uis/rest/user/getUserApp?userId=" + user).path("data").size());
        assertFalse(postJson(session, "/uis/rest/user/getUserList", appUsers).toString().contains(name));
        getJson(session, "/sysAuth/delUsers?ids=" + user);
    }

    @Test
    void areaQueries() throws Exception {
        MockHttpSession session = login();
        JsonNode tree = getJson(session, "/uis/rest/area/getAreaTree?type=0&code=110100").path("data");
        assertEquals("110101", tree.path(0).path("code").asText());
        // The area found by this name has parent 110100, the same code the tree query above starts
        // from.
        assertEquals("110100", getJson(session, "/uis/rest/area/getAreaByName?name=东城区").path("data").path(0).path("pid").asText());
        // An empty name gets an error message instead of an empty list.
        assertEquals("参数 name 不能为空", getJson(session, "/uis/rest/area/getAreaByName?name=").path("message").asText());
    }
}
