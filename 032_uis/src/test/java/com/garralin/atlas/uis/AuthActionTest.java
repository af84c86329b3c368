/*
 * Drives the sign-in endpoints through MockMvc sessions from UisTestSupport. Each test reads the
 * captcha straight from the session attribute that /verifyCode sets, so it can type a correct or a
 * deliberately wrong code. The tests check the refusal messages, session id rotation, sign-out and
 * the redirect of unauthenticated management calls.
 */
package com.garralin.atlas.uis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.garralin.atlas.uis.common.model.SessionEnum;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/** Local sign-in with the captcha, user info, login check, sign-out, and the AuthFilter guard. */
class AuthActionTest extends UisTestSupport {

    @Test
    void localLoginRefusesAWrongCaptchaOrPassword() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // Stores a new captcha in the session; this call must run before the attribute is read.
        call(session, get("/verifyCode"));
        String code = (String) session.getAttribute(SessionEnum.Verify_Code.getKey());
        // Appending X makes the code wrong while the password is right, so only the captcha can
        // fail.
        JsonNode wrongCode = localLogin(session, "admin", "e10adc3949ba59abbe56e057f20f883e", code + "X");
        assertEquals("验证码错误或失效!", wrongCode.path("message").asText());
        // A fresh captcha is fetched because the failed attempt used up the previous one.
        call(session, get("/verifyCode"));
        code = (String) session.getAttribute(SessionEnum.Verify_Code.getKey());
        JsonNode wrongPassword = localLogin(session, "admin", "not-the-password", code);
        assertEquals("用户密码错误!", wrongPassword.path("message").asText());
        // a captcha is good for one try
        assertEquals("验证码错误或失效!", localLogin(session, "admin", "e10adc3949ba59abbe56e057f20f883e", code).path("message").asText());
        // A null captcha gets the same refusal as a wrong one.
        assertEquals("验证码错误或失效!", localLogin(session, "admin", "e10adc3949ba59abbe56e057f20f883e", null).path("message").asText());
        assertFalse(getJson(session, "/login/checkLogin.do").path("checkResult").asBoolean());
    }

    @Test
    void localLoginGivesANewSessionId() throws Exception {
        MockHttpSession session = new MockHttpSession();
        call(session, get("/verifyCode"));
        // Captured before sign-in so the last assertion can see that the id was replaced.
        String before = session.getId();
        localLogin(session, "admin", "e10adc3949ba59abbe56e057f20f883e", (String) session.getAttribute(SessionEnum.Verify_Code.getKey()));
        assertTrue(getJson(session, "/login/checkLogin.do").path("checkResult").asBoolean());
        assertNotEquals(before, session.getId());
    }

    @Test
    void loginUserInfoCheckAndLogout() throws Exception {
        MockHttpSession session = login();
        JsonNode user = getJson(session, "/getUserInfo").path("data");
        assertEquals(1, user.path("id").asInt());
        assertEquals("admin", user.path("name").asText());
        // The user's JSON is passed as the failure message, to show what came back.
        assertEquals(1, user.path("applications").path(0).path("id").asInt(), user.toString());
        assertTrue(getJson(session, "/login/checkLogin.do").path("checkResult").asBoolean());

        assertEquals("success", getJson(session, "/auth/loginOut").path("data").path("message").asText());
        assertFalse(getJson(session, "/login/checkLogin.do").path("checkResult").asBoolean());
        // After sign-out the endpoint still answers, but with a null id.
        assertTrue(getJson(session, "/getUserInfo").path("data").path("id").isNull());
    }

    @Test
    void managementNeedsASignIn() throws Exception {
        MvcResult result = mvc.perform(get("/sysAuth/getUsers").with(r -> {
            // MockMvc leaves the servlet path empty; copying the URI into it lets checks that look
            // at the path see the full path.
            r.setServletPath(r.getRequestURI());
            return r;
        })).andReturn();
        assertEquals(302, result.getResponse().getStatus());
        assertTrue(result.getResponse().getRedirectedUrl().startsWith("/login/login.html"));
    }
}
