/*
 * Drives the user-administration endpoints through one signed-in session. It creates uniquely
 * named users and a department, and checks each change by reading it back. The lifecycle test
 * deletes what it made, so the user count ends at the value it read first. The second test calls
 * the DAO directly and checks the stored password.
 */
package com.garralin.atlas.uis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garralin.atlas.uis.dao.TbsysUserDao;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/** Users: add, edit, roles, department, areas, password change and reset, counts, delete. */
class SysAuthUserActionTest extends UisTestSupport {

    @Autowired
    private TbsysUserDao userDao;

    @Test
    void userLifecycle() throws Exception {
        MockHttpSession session = login();
        String name = unique("user");
        // Read first, so the add can be checked as one more and the final delete as back to this
        // value.
        long before = getJson(session, "/sysAuth/getUserCount.json").path("data").asLong();
        int id = getJson(session, "/sysAuth/addUser?name=" + name + "&rname=First&password=p0").path("data").path("id").asInt();
        // A second add with the same login name gets the 'login account already exists' message
        // instead of an id.
        assertEquals("登录账号已存在！", getJson(session, "/sysAuth/addUser?name=" + name + "&password=p0").path("message").asText());
        assertEquals(before + 1, getJson(session, "/sysAuth/getUserCount.json").path("data").asLong());

        assertEquals("Second", getJson(session, "/sysAuth/editUser?id=" + id + "&name=" + name + "&rname=Second").path("data").path("rname").asText());
        getJson(session, "/sysAuth/editUserRole?userId=" + id + "&roleIds=2");
        assertEquals(2, getJson(session, "/sysAuth/getUserRole?userId=" + id).path("data").path(0).path("id").asInt());
        int other = getJson(session, "/sysAuth/addUser?password=p0&name=" + unique("user")).path("data").path("id").asInt();
        // userId takes a comma-separated list, so both users get role 2, and the first user still
        // has it afterwards.
        getJson(session, "/sysAuth/editUserRole?userId=" + other + "," + id + "&roleIds=2");
        assertEquals(2, getJson(session, "/sysAuth/getUserRole?userId=" + id).path("data").path(0).path("id").asInt());
        getJson(session, "/sysAuth/delUsers?ids=" + other);
        int dep = getJson(session, "/sysAuthDepartment/addDepartment?pid=-1&name=" + unique("dep")).path("data").path("id").asInt();
        getJson(session, "/sysAuth/editUserDepartment?userId=" + id + "&depIds=" + dep);
        assertEquals(dep, getJson(session, "/sysAuth/getUserDepartment?userId=" + id).path("data").path(0).path("id").asInt());
        getJson(session, "/sysAuth/editUserArea?userId=" + id + "&areaIds=3,4");
        // Areas come back in the order they were given, so index 1 holds 4.
        assertEquals(4, getJson(session, "/sysAuth/getUserArea?userId=" + id).path("data").path(1).path("id").asInt());
        JsonNode listed = getJson(session, "/sysAuth/getGeneralUsers?key=" + name);
        // The unique name makes the key match exactly this one user.
        assertEquals(1, listed.path("count").asInt());
        assertEquals(dep, listed.path("data").path(0).path("departments").path(0).path("id").asInt());

        // A wrong old password gets the 'old password wrong, change failed' message and changes
        // nothing, so p0 still works next.
        assertEquals("旧密码错误！修改密码失败！", getJson(session, "/sysAuth/editPassword.json?username=" + name + "&password=bad&newpassword=p1").path("message").asText());
        // A successful change answers the user name.
        assertEquals(name, getJson(session, "/sysAuth/editPassword.json?username=" + name + "&password=p0&newpassword=p1").path("data").asText());
        getJson(session, "/sysAuth/resetPassword?userId=" + id);
        // After the reset, the old password that works is the same string login() sends for admin.
        assertEquals(name, getJson(session, "/sysAuth/editPassword.json?username=" + name + "&password=e14fcd72fc01736928c70c08a0328de5&newpassword=p2").path("data").asText());

        // User 1 is the built-in account, and delUsers refuses it with a message.
        assertEquals("系统内置用户，不可删除！", getJson(session, "/sysAuth/delUsers?ids=1").path("message").asText());
        // A successful delete answers the ids it was given, as text.
        assertEquals(String.valueOf(id), getJson(session, "/sysAuth/delUsers?ids=" + id).path("data").asText());
        getJson(session, "/sysAuthDepartment/delDepartments?ids=" + dep);
        // With the extra user and the department deleted, the count is back to its starting value.
        assertEquals(before, getJson(session, "/sysAuth/getUserCount.json").path("data").asLong());
        assertTrue(getJson(session, "/sysAuth/getUsers?key=" + name).path("data").isEmpty());
    }

    @Test
    void changePassWordStoresATextPassword() throws Exception {
        MockHttpSession session = login();
        String name = unique("user");
        int id = getJson(session, "/sysAuth/addUser?name=" + name + "&password=p0").path("data").path("id").asInt();
        // Called on the DAO, changePassWord keeps the text exactly as given, so findByUserName
        // reads back p1 unchanged.
        userDao.changePassWord(String.valueOf(id), "p1");
        assertEquals("p1", userDao.findByUserName(name).getPassword());
        getJson(session, "/sysAuth/delUsers?ids=" + id);
    }
}
