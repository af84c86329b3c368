/*
 * Exercises the department and area actions over a signed-in MockMvc session. Each test creates
 * uniquely named records so runs do not clash, and deletes them at the end. The department tests
 * walk the JSON tree by index, so the order of children and which records sit under each parent
 * matter to every path they read.
 */
package com.garralin.atlas.uis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

/** Departments (tree, edit, roles, members, recursive delete) and areas (own areas, the division tree). */
class SysAuthDepartmentAreaActionTest extends UisTestSupport {

    @Test
    void departments() throws Exception {
        MockHttpSession session = login();
        String name = unique("dep");
        // pid=-1 makes a top-level department; the response carries the new id.
        int top = getJson(session, "/sysAuthDepartment/addDepartment?pid=-1&name=" + name).path("data").path("id").asInt();
        String subName = unique("sub");
        int sub = getJson(session, "/sysAuthDepartment/addDepartment?name=" + subName + "&pid=" + top).path("data").path("id").asInt();
        assertEquals("机构名称已存在！", getJson(session, "/sysAuthDepartment/addDepartment?pid=-1&name=" + name).path("message").asText());
        // also when a longer name under another parent comes first in the name search
        int longer = getJson(session, "/sysAuthDepartment/addDepartment?name=" + name + "2&pid=" + top).path("data").path("id").asInt();
        assertEquals("机构名称已存在！", getJson(session, "/sysAuthDepartment/addDepartment?pid=-1&name=" + name).path("message").asText());
        // Removed again so that sub is the only child of top and the index-0 read below finds it.
        getJson(session, "/sysAuthDepartment/delDepartments?ids=" + longer);
        assertEquals(sub, getJson(session, "/sysAuthDepartment/getDepartments?pid=" + top).path("data").path(0).path("id").asInt());
        // The edit returns the saved department, so the new description is read from its response.
        assertEquals("d2", getJson(session, "/sysAuthDepartment/editDepartment?description=d2&id=" + sub + "&pid=" + top + "&name=" + subName)
                .path("data").path("description").asText());

        getJson(session, "/sysAuthDepartment/editDepartmentRole?roleIds=2&depId=" + sub);
        // several departments at once: each gets the roles
        getJson(session, "/sysAuthDepartment/editDepartmentRole?roleIds=2&depId=" + top + "," + sub);
        assertEquals(2, getJson(session, "/sysAuthDepartment/getDepartmentRole?depIds=" + sub).path("data").path(0).path("id").asInt());
        // hasRole with a key returns a flat list whose entries carry their roles.
        JsonNode found = getJson(session, "/sysAuthDepartment/getDepartments?hasRole=true&key=" + subName).path("data").path(0);
        assertEquals(2, found.path("roles").path(0).path("id").asInt());
        String userName = unique("member");
        int user = getJson(session, "/sysAuth/addUser?password=p&name=" + userName).path("data").path("id").asInt();
        getJson(session, "/sysAuthDepartment/setDepartmentUser?userIds=" + user + "&depId=" + sub);
        assertEquals(sub, getJson(session, "/sysAuth/getUserDepartment?userId=" + user).path("data").path(0).path("id").asInt());

        // Deleting top removes sub as well; the response is the comma list of deleted ids, parent
        // first.
        assertEquals(top + "," + sub, getJson(session, "/sysAuthDepartment/delDepartments?ids=" + top).path("data").asText());
        // The member's link to sub is removed along with the department.
        assertTrue(getJson(session, "/sysAuth/getUserDepartment?userId=" + user).path("data").isEmpty());
        getJson(session, "/sysAuth/delUsers?ids=" + user);
    }

    @Test
    void departmentTreeOnEveryCall() throws Exception {
        MockHttpSession session = login();
        int top = getJson(session, "/sysAuthDepartment/addDepartment?pid=-1&name=" + unique("dep")).path("data").path("id").asInt();
        int mid = getJson(session, "/sysAuthDepartment/addDepartment?name=" + unique("mid") + "&pid=" + top).path("data").path("id").asInt();
        int leaf = getJson(session, "/sysAuthDepartment/addDepartment?name=" + unique("leaf") + "&pid=" + mid).path("data").path("id").asInt();
        // data[0] is mid, the only child of top, and its first child is leaf.
        JsonNode tree = getJson(session, "/sysAuthDepartment/getDepartments?pid=" + top).path("data");
        assertEquals(leaf, tree.path(0).path("children").path(0).path("id").asInt());
        // Two more reads must return an identical tree.
        assertEquals(tree, getJson(session, "/sysAuthDepartment/getDepartments?pid=" + top).path("data"));
        assertEquals(tree, getJson(session, "/sysAuthDepartment/getDepartments?pid=" + top).path("data"));
        // a department added under the leaf shows on the next call
        String addedName = unique("new");
        int added = getJson(session, "/sysAuthDepartment/addDepartment?name=" + addedName + "&pid=" + leaf).path("data").path("id").asInt();
        // The new department is read three levels down, under mid and then leaf.
        assertEquals(added, getJson(session, "/sysAuthDepartment/getDepartments?pid=" + top).path("data")
                .path(0).path("children").path(0).path("children").path(0).path("id").asInt());
        // a department with children renamed in place, then moved under a leaf, keeps them, on this call and the next
        int other = getJson(session, "/sysAuthDepartment/addDepartment?name=" + unique("other") + "&pid=" + top).path("data").path("id").asInt();
        // The tree is read once before the rename, so the edit is checked against a tree that was
        // already fetched.
        getJson(session, "/sysAuthDepartment/getDepartments?pid=" + top);
        getJson(session, "/sysAuthDepartment/editDepartment?name=" + unique("mid") + "&id=" + mid + "&pid=" + top);
        for (int call = 0; call < 2; call++) {
            // mid, renamed, still comes first, with leaf and added beneath it.
            assertEquals(added, getJson(session, "/sysAuthDepartment/getDepartments?pid=" + top).path("data")
                    .path(0).path("children").path(0).path("children").path(0).path("id").asInt());
        }
        // Moves leaf, together with added, under other.
        getJson(session, "/sysAuthDepartment/editDepartment?name=" + unique("leaf") + "&id=" + leaf + "&pid=" + other);
        for (int call = 0; call < 2; call++) {
            // data[1] is other, whose first child is now leaf.
            JsonNode moved = getJson(session, "/sysAuthDepartment/getDepartments?pid=" + top).path("data").path(1).path("children").path(0);
            assertEquals(leaf, moved.path("id").asInt());
            assertEquals(added, moved.path("children").path(0).path("id").asInt());
        }
        // Deleting top removes the whole subtree created here.
        getJson(session, "/sysAuthDepartment/delDepartments?ids=" + top);
    }

    @Test
    void areas() throws Exception {
        MockHttpSession session = login();
        String name = unique("zone");
        // Adds an area and keeps its id.
        int id = getJson(session, "/sysAuthArea/addAreaSonXzqh?code=Z9&name=" + name).path("data").path("id").asInt();
        assertEquals("辖区名已存在！", getJson(session, "/sysAuthArea/addAreaSonXzqh?code=Z9&name=" + name).path("message").asText());
        // The list with type 0 and the name as key returns the new area first.
        assertEquals(id, getJson(session, "/sysAuthArea/getAreaList?type=0&key=" + name).path("data").path(0).path("id").asInt());
        // findValues gathers every id at any depth of the type 1 tree read from the top (-1), so
        // the new area is found wherever it sits.
        assertEquals(id, getJson(session, "/sysAuthArea/getAreaTree?type=1&id=-1").path("data").findValues("id").stream()
                .filter(node -> node.asInt() == id).findFirst().get().asInt());
        // the national division tree, one level or the whole subtree
        assertEquals(0, getJson(session, "/sysAuthArea/getAreaTree?type=0&code=110101").path("data").size());
        // One level below 110000, the first child is 110100.
        assertEquals("110100", getJson(session, "/sysAuthArea/getAreaTree?type=0&code=110000").path("data").path(0).path("code").asText());
        // With center=1 and no code, the whole tree comes back; the path reads the first node, its
        // first child and that child's second child.
        assertEquals("110102", getJson(session, "/sysAuthArea/getAreaTree?type=0&center=1").path("data").path(0)
                .path("children").path(0).path("children").path(1).path("code").asText());
        getJson(session, "/sysAuthArea/delAreas?ids=" + id);
        assertEquals(0, getJson(session, "/sysAuthArea/getAreaList?type=0&key=" + name).path("count").asInt());
    }
}
