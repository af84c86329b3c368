/*
 * Server-rendered login flow: a login page, and a form post that authenticates and then redirects
 * the browser to the caller's URL with the token appended as a query parameter. isAllowed checks
 * every redirect target before a token is attached. The form post counts failures per client IP
 * through IpBlacklistUtil, shows the remaining attempts, refuses requests while the IP is banned,
 * and clears the count on success. When a handler does not redirect, it renders the "login" view
 * with the redirect (and, on post, the username and error) in the model.
 */
package com.garralin.atlas.satoken.api.action;

import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.atlas.satoken.core.component.BusinessHelper;
import com.garralin.atlas.satoken.core.dto.SimpleUser;
import com.garralin.atlas.satoken.core.util.IpBlacklistUtil;

import io.swagger.annotations.Api;

import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags = "登录页面")
@Controller
@RequestMapping("/auth")
public class AuthViewAction {

    @Resource
    private BusinessHelper helper;

    @Value("${garralin.auth.redirect-hosts:}")
    private String[] redirectHosts;

    @GetMapping("login.html")
    public Object loginView(@RequestParam String redirect, Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // An existing login skips the form only when the target passes the host check; otherwise
        // the page is shown even to a logged-in user.
        if (StpUtil.isLogin() && isAllowed(redirect, request)) {
            response.sendRedirect(addToken(redirect));
            return null;
        }
        model.addAttribute("redirect", redirect);
        return "login";
    }

    @PostMapping("login")
    public Object doLogin(@RequestParam String username, @RequestParam(required = false) String md5, @RequestParam(required = false) String sm3, @RequestParam String redirect, HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {
        String ip = IpBlacklistUtil.ipAddress();


        // This check runs before the ban check, so an already logged-in browser is redirected and
        // its IP's failure count cleared even while that IP is banned.
        if (StpUtil.isLogin() && isAllowed(redirect, request)) {
            IpBlacklistUtil.clear(ip);
            response.sendRedirect(addToken(redirect));
            return null;
        }

        // While the IP is banned, the reply shows the unban time, and onLoginError is not called,
        // so the request is not counted as another failure.
        if (IpBlacklistUtil.isDisable(ip)) {
            IpBlacklistUtil.disable(ip);
            model.addAttribute("username", username);
            model.addAttribute("redirect", redirect);
            String validTimeString = DateUtil.format(IpBlacklistUtil.validTime(ip), "yyyy-MM-dd HH:mm:ss");
            model.addAttribute("error", "失败次数过多, ip已被封禁, 请于 " + validTimeString + " 后再重试!");
            return "login";
        }


        // Every failing branch below sets error, so it is never null when the remaining-attempts
        // text is appended to it.
        String error;
        if (StrUtil.isBlank(username)) error = "用户名不能为空!";
        else if (StrUtil.isBlank(redirect)) error = "redirect参数不能为空!";
        else if (!isAllowed(redirect, request)) error = "redirect地址不在允许范围内!";
        else {
            SimpleUser user = helper.getUserByName(username);
            if (user == null) error = "用户不存在!";
            else if (!StrUtil.equalsAny(user.getPassword(), md5, sm3)) error = "密码不正确!";
            else {
                StpUtil.login(user.getId(), false);
                StpUtil.getSession().set(StpUtil.getTokenValue(), user);
                IpBlacklistUtil.clear(ip);
                response.sendRedirect(addToken(redirect));
                return null;
            }
        }

        // onLoginError runs before tryRemain, so the remaining count shown already includes this
        // failure.
        model.addAttribute("username", username);
        model.addAttribute("redirect", redirect);
        IpBlacklistUtil.onLoginError(ip);
        error += "  剩余重试次数 : " + IpBlacklistUtil.tryRemain(ip);
        model.addAttribute("error", error);
        return "login";
    }

    /**
     * Appends tokenName=tokenValue as a query parameter, using & when the URL already has a query:
     * "/home" becomes "/home?name=value" and "/home?a=1" becomes "/home?a=1&name=value".
     */
    private String addToken(String redirect) {
        String tokenName = StpUtil.getTokenName();
        String tokenValue = StpUtil.getTokenValue();
        String s = redirect.contains("?") ? "&" : "?";
        return String.format("%s%s%s=%s", redirect, s, tokenName, tokenValue);
    }

    // 带token跳转只允许相对地址、本服务的主机或 garralin.auth.redirect-hosts 中的主机
    private boolean isAllowed(String redirect, HttpServletRequest request) {
        try {
            URI uri = new URI(redirect);
            // A URI with neither scheme nor authority is relative, such as "/home"; a target
            // starting with "//" is still refused here.
            if (uri.getScheme() == null && uri.getRawAuthority() == null) return !redirect.startsWith("//");
            // An absolute target needs a host that equals this request's server name, ignoring
            // case, or is listed in redirectHosts. A target with a scheme but no host, such as
            // "mailto:x", has a null host and is refused.
            return uri.getHost() != null && (uri.getHost().equalsIgnoreCase(request.getServerName())
                    || ArrayUtil.containsIgnoreCase(redirectHosts, uri.getHost()));
        } catch (URISyntaxException e) {
            // Targets that cannot be parsed are refused, so no token is appended to them.
            return false;
        }
    }
}
