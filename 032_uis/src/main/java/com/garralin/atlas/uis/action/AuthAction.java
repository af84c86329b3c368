/*
 * Serves the HTTP endpoints for login, logout, captcha images, user info and login checks,
 * switching behaviour on projectConfig.getLoginModel(). In local mode, verifyCode stores the
 * captcha text in the session and localLogin consumes it. localLogin then checks credentials
 * through authUserService and stores a UserInfo under the User_Info key, which checkLogin reads
 * and localLogout clears. In the other mode, the handlers redirect the browser to CAS server URLs
 * taken from casAutoconfig, and getUserInfo asks authService for the CAS user. Several mappings
 * are thin aliases that bind form parameters and delegate to the JSON-body handler with the same
 * logic.
 */
package com.garralin.atlas.uis.action;

import cn.hutool.captcha.CaptchaUtil;
import cn.hutool.captcha.LineCaptcha;

import com.garralin.atlas.uis.common.exception.GarralinException;
import com.garralin.atlas.uis.common.model.SessionEnum;
import com.garralin.atlas.uis.common.model.UserInfo;
import com.garralin.atlas.uis.common.response.BaseObjectResponse;
import com.garralin.atlas.uis.common.response.BaseResponse;
import com.garralin.atlas.uis.common.response.CheckResponse;
import com.garralin.atlas.uis.common.util.BeanCopyUtil;
import com.garralin.atlas.uis.config.ProjectConfig;
import com.garralin.atlas.uis.config.SpringCasAutoconfig;
import com.garralin.atlas.uis.dto.TbsysUser;
import com.garralin.atlas.uis.form.LoginForm;
import com.garralin.atlas.uis.service.ISysAuthUserService;
import com.garralin.atlas.uis.service.impl.AuthService;
import com.garralin.atlas.uis.utils.HttpConnUtils;
import com.garralin.atlas.uis.utils.PermissionResponse;
import com.garralin.atlas.uis.utils.SessionUtil;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.jasig.cas.client.util.AssertionHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AuthAction {
    /**
     * Optional injection, so the field can be null when no CAS configuration bean exists; only the
     * non-local branches dereference it.
     */
    @Autowired(required = false)
    SpringCasAutoconfig casAutoconfig;

    @Autowired
    ProjectConfig projectConfig;
    @Autowired
    AuthService authService;
    @Autowired
    ISysAuthUserService authUserService;
    private Logger log = LoggerFactory.getLogger(AuthAction.class);

    @RequestMapping(method = RequestMethod.GET, value = "/auth/getStatics.json")
    public Object getStatistics(@RequestParam(defaultValue = "ALL", required = false) String type) {
        // Only the exact value "cas30" proxies the request: type is appended as received, so the
        // default gives prefix + "/session/getSession?type=ALL", and whatever sendGet returns is
        // passed back. Every other mode answers with a bare success response.
        if (projectConfig.getLoginModel().equals("cas30")) {
            String url = casAutoconfig.getCasServerUrlPrefix() + "/session/getSession?type=" + type;
            return HttpConnUtils.sendGet(url);
        } else {
            return BaseObjectResponse.buildSuccessResponse();
        }
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取用户信息", notes = "获取用户信息")
    @RequestMapping(value = "/getUserInfo", method = { RequestMethod.POST, RequestMethod.GET }, produces = { "application/json;charset=UTF-8" })
    public @ResponseBody
    BaseResponse getUserInfo(HttpServletRequest req, HttpServletResponse resp) {
        try {
            PermissionResponse response = new PermissionResponse();
            // 获取登录方式
            UserInfo userInfo;
            // Only "cas30" reads the user through the CAS path; every other mode value, "local"
            // included, looks the user up from the request. Any exception is printed and turned
            // into a failure response instead of propagating.
            if (projectConfig.getLoginModel().equals("cas30")) {
                userInfo = authService.getUserInfoByCas();
            } else {
                userInfo = authService.getUserInfoByLocal(req);
            }
            response.setData(userInfo);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return PermissionResponse.buildFailuaResponse(e);
        }
    }


    @RequestMapping(method = RequestMethod.GET, value = "/auth/loginUI")
    public void loginUI(HttpServletRequest req, HttpServletResponse resp) {
        try {
            String redirectUrl = req.getParameter("redirectUrl");
            if (projectConfig.getLoginModel().equals("local")) {
                String scheme = StringUtils.isNotBlank(req.getHeader("X-Forwarded-Proto")) ? req.getHeader("X-Forwarded-Proto") : req.getScheme();
                String port = StringUtils.isNotBlank(req.getHeader("X-Forwarded-Proto")) ? "" : ":" + req.getServerPort();
                String basePath = scheme + "://" + req.getServerName() + port;
                String rootPath = basePath + req.getContextPath();
                resp.sendRedirect(rootPath + "/main/" + "loginPage.html?redirectUrl=" + redirectUrl);
            } else {
                log.debug("casServer: {}", casAutoconfig.getCasServerUrlPrefix());
                // Any mode other than "local" sends the browser to the client host's /cas/login
                // page, with redirectUrl as the service parameter.
                resp.sendRedirect(casAutoconfig.getClientHostUrl() + "/cas/login?service=" + redirectUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 登录
     *
     * @param session   session
     * @param request   请求对象
     * @param resp      响应对象
     * @param reqParam  登录信息
     * @return
     * @throws GarralinException
     */
    @RequestMapping(method = { RequestMethod.GET, RequestMethod.POST }, value = "/login/login.do")
    public BaseResponse lastLogin(HttpSession session, HttpServletRequest request, HttpServletResponse resp, @ModelAttribute LoginForm reqParam) throws GarralinException {
        // Form-parameter alias of userLogin; the same mode switch and the same exceptions apply.
        return userLogin(session,request, resp,reqParam);
    }

    @CrossOrigin("*")
    @RequestMapping(method = { RequestMethod.GET, RequestMethod.POST }, value = "/auth/login")
    public BaseResponse userLogin(HttpSession session, HttpServletRequest request, HttpServletResponse resp, @RequestBody LoginForm reqParam) throws GarralinException {
        // In local mode, captcha and credential failures propagate as GarralinException. In any
        // other mode, the session is invalidated and a redirect to CAS login is sent. Both paths
        // then return an empty PermissionResponse.
        if(projectConfig.getLoginModel().equals("local")) {
            log.debug("本地登录");
            localLogin(request,resp,reqParam);
        }else {
            log.debug("CAS登录");
            log.debug("casServer: {}", casAutoconfig.getCasServerUrlPrefix());
            casLogin(session,request,resp);
        }
        return new PermissionResponse();
    }

    /**
     * 验证码图片；其文字（大写）存入session，供本机模式登录校验
     */
    @RequestMapping(method = RequestMethod.GET, value = "/verifyCode")
    public void verifyCode(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // The captcha is 120x40 pixels with 4 characters and 20 noise lines. The text is stored
        // upper-cased so localLogin can compare case-insensitively, and each call overwrites the
        // previously issued code.
        LineCaptcha captcha = CaptchaUtil.createLineCaptcha(120, 40, 4, 20);
        req.getSession().setAttribute(SessionEnum.Verify_Code.getKey(), captcha.getCode().toUpperCase());
        resp.setContentType("image/png");
        captcha.write(resp.getOutputStream());
    }

    @RequestMapping(method = RequestMethod.POST, value = "/login/localLogin")
    public Object loginLocal(HttpServletRequest req, HttpServletResponse resp, @ModelAttribute LoginForm loginForm) throws GarralinException {
        // Form-encoded alias of localLogin.
        return localLogin(req,resp,loginForm);
    }
    /**
     * 本机模式登录
     * @param req
     * @param resp
     * @param loginForm 输入的登录参数
     * @return
     */
    @RequestMapping(method = RequestMethod.POST, value = "/auth/localLogin")
    public PermissionResponse localLogin(HttpServletRequest req, HttpServletResponse resp, @RequestBody LoginForm loginForm) throws GarralinException {
        Object obj = req.getSession().getAttribute(SessionEnum.Verify_Code.getKey());
        // The code is removed before any check runs, so each captcha works for one attempt only.
        // Any failure, including a wrong password, requires fetching a new image.
        req.getSession().removeAttribute(SessionEnum.Verify_Code.getKey());
        String verifyCode = null;
        if (obj != null) {
            verifyCode = obj.toString();
        }
        // This rejects the request when no code was issued (verifyCode stays null and equals
        // returns false) or when the input differs. A stored "AB3K" accepts an input of "ab3k".
        if (loginForm.getVerifyCode() == null || !loginForm.getVerifyCode().toUpperCase().equals(verifyCode)) {
            throw new GarralinException("验证码错误或失效!");
        }
        TbsysUser user = authUserService.findUser(loginForm.getUsername(), loginForm.getPassword());
        // The user must be non-null with a non-null id; an unknown user and a wrong password raise
        // the same error.
        if (user != null && user.getId() != null) {
            UserInfo info = BeanCopyUtil.copyBean(user, UserInfo.class);
            info.setId(user.getId());
            // After the bean copy, username is overwritten with rname, so the session's UserInfo
            // carries rname in that field.
            info.setUsername(user.getRname());
            // The session id is changed before the user is stored, so an id issued before login
            // never carries the authenticated state.
            req.changeSessionId();
            req.getSession().setAttribute(SessionEnum.User_Info.getKey(), info);
        } else {
            throw new GarralinException("用户密码错误!");
        }
        return new PermissionResponse();
    }

    /**
     * 退出系统
     *
     * @param session 会话
     * @param request 请求对象
     * @param resp    响应对象
     * @return
     * @throws GarralinException
     */
    @RequestMapping(method = { RequestMethod.GET, RequestMethod.POST }, value = "/login/logout.do")
    public BaseResponse lastLoginOut(HttpSession session, HttpServletRequest request, HttpServletResponse resp) throws GarralinException {
        // Form alias of loginOut; note that the session argument moves to the last position.
        return loginOut(request, resp, session);
    }

    @CrossOrigin("*")
    @RequestMapping(method = RequestMethod.GET, value = "/auth/loginOut")
    public BaseResponse loginOut(HttpServletRequest request, HttpServletResponse resp, HttpSession session) {
        // The success JSON is returned in both branches, even when a redirect has already been
        // sent.
        if(projectConfig.getLoginModel().equals("local")) {
            log.info("本地登出");
            localLogout(request,resp);
        }else {
            log.info("CAS登出");
            casLogout(session,request,resp);
        }
        return PermissionResponse.buildSuccessResponse("success");
    }

    private void localLogout(HttpServletRequest request, HttpServletResponse resp) {
        // The session is cleared first. The redirect happens only for a same-site target;
        // otherwise the caller just receives the JSON result.
        SessionUtil.removeSession(request);
        try {
            String redirectUrl = request.getParameter("redirectUrl");
            if (isSameSiteUrl(request, redirectUrl)) {
                resp.sendRedirect(redirectUrl);
            } else {
                log.warn("忽略外部跳转地址: {}", redirectUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isSameSiteUrl(HttpServletRequest request, String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }
        // Backslashes are converted first, so a value that starts with two backslashes is rejected
        // by the protocol-relative check below.
        String normalized = url.trim().replace('\\', '/');
        if (normalized.startsWith("//")) {
            return false;
        }
        try {
            URI uri = new URI(normalized);
            String scheme = uri.getScheme();
            if (scheme == null) {
                // A URI without a scheme counts as same-site only when it has no host.
                return uri.getHost() == null;
            }
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            return uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }


    public void casLogout(HttpSession session,HttpServletRequest request, HttpServletResponse resp){
        // A missing redirectUrl becomes an empty string, and the timestamp keeps every target
        // distinct. redirectUrl "/app" at millis 123 gives
        // logoutUrl?service=<clientHost>/app?t=123.
        String redirectUrl = StringUtils.defaultString(request.getParameter("redirectUrl")) + "?t=" + System.currentTimeMillis();
        try {
            // The local session is invalidated before the redirect. Any exception, such as one
            // from a session that is already invalid, is only printed.
            session.invalidate();
            resp.sendRedirect(casAutoconfig.getCasServerLogoutUrl() + "?service=" + casAutoconfig.getClientHostUrl()
                    + redirectUrl);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    @CrossOrigin(origins = "*", maxAge = 3600)
    @RequestMapping(method = RequestMethod.GET, value = "/auth/casLogin.do")
    public void casLogin(HttpSession session,HttpServletRequest request, HttpServletResponse resp) {
        String redirectUrl = request.getParameter("redirectUrl");
        try {
            // The current session is discarded before the browser goes to the CAS login page, with
            // redirectUrl as the service parameter.
            session.invalidate();
            resp.sendRedirect(casAutoconfig.getCasServerLoginUrl() + "?service=" + redirectUrl);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "验证用户登录", notes = "验证用户登录")
    @RequestMapping(value = "/login/checkLogin.do", method = { RequestMethod.GET, RequestMethod.POST }, produces = { "application/json;charset=UTF-8" })
    public @ResponseBody
    Object checkLogin(HttpServletRequest request) {
        CheckResponse response = new CheckResponse();
        try {
            //本地模式和sso模式统一验证session
            if (request.getSession().getAttribute(SessionEnum.User_Info.getKey()) == null && (!StringUtils.isNotEmpty(request.getRemoteUser())) && (
                    AssertionHolder.getAssertion() == null || !StringUtils.isNotEmpty(AssertionHolder.getAssertion().getPrincipal().getName()))
            ) {
                // Status is "OK" for both outcomes, and the answer travels in checkResult; only an
                // exception produces "FAILURE" with its message.
                response.setStatus("OK");
                response.setCheckResult(false);
            } else {
                response.setStatus("OK");
                response.setCheckResult(true);
            }
            return response;
        } catch (Exception e) {
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
            return response;
        }
    }
}
