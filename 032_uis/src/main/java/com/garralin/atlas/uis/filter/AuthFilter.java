/*
 * Servlet filter that lets a request through only when its servlet path is exempt or the HTTP
 * session holds a UserInfo whose last request is recent enough. doFilter records the request time
 * through a session helper and asks needAuth whether login is required. needAuth caches its
 * verdict per path. When login is required, doAuth redirects to the login page and the chain is
 * skipped if the user is absent or timed out. Three helper predicates hold the exemption rules,
 * and a true result from any of them means no login is needed.
 */
package com.garralin.atlas.uis.filter;

import com.garralin.atlas.uis.common.model.SessionEnum;
import com.garralin.atlas.uis.common.model.UserInfo;
import com.garralin.atlas.uis.utils.Session.HTTPSessionImpl;
import com.garralin.atlas.uis.utils.Session.ISessionInterface;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthFilter implements Filter {
	private Logger log = LoggerFactory.getLogger(AuthFilter.class);
	private String nologin = "/login/login.html";
	/**
	 * 0x7530 is 30000, compared with a millisecond difference, so a gap of more than 30 seconds
	 * between now and getLastRequestTime forces a new login.
	 */
	private long sessionTimeOut = 0x7530L;
	private ISessionInterface session;
	/**
	 * Maps a servlet path to the verdict of needAuth. It is filled lazily with one entry per
	 * distinct path, is never cleared here, and later calls for the same path return the stored
	 * value without re-running the rules.
	 */
	private Map<String, Boolean> authMap = new ConcurrentHashMap<String, Boolean>();

	public void init(FilterConfig filterconfig) throws ServletException {
	}

	public void doFilter(ServletRequest servletrequest, ServletResponse servletresponse, FilterChain filterchain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) servletrequest;
		HttpServletResponse resp = (HttpServletResponse) servletresponse;
		
		// A fresh helper is stored in the instance field on each request, and doAuth reads it back
		// through this.session. The request time is recorded before the auth decision, so exempt
		// paths record it too.
		session = new HTTPSessionImpl();
		session.setRequestTime(req, new Date());
		
		if (this.needAuth(req)) {
			boolean isLogin = doAuth(req, resp);
			// A false result means doAuth has already sent a redirect, so the chain is not called
			// and the redirect is the whole response.
			if (isLogin) {
				// 已登录，放行
				filterchain.doFilter(servletrequest, servletresponse);
			}
		} else {
			filterchain.doFilter(servletrequest, servletresponse);
		}
	}

	public void destroy() {
	}

	private boolean doAuth(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// 未登录，跳转到登录界面
		String nologin_path = req.getContextPath() + this.nologin;
		String redirectUri = req.getRequestURI();
		// getSession() creates a session when none exists, so a first visit finds no UserInfo and
		// takes the redirect branch.
		UserInfo userinfo = (UserInfo) req.getSession().getAttribute(SessionEnum.User_Info.getKey());
		if (null == userinfo) {
			// The original URI, which includes the context path, is passed as the redirect
			// parameter; the timeout redirect below sends no such parameter.
			resp.sendRedirect(nologin_path + "?redirect=" + redirectUri);
			return false;
		} else {
			// 检测是否超时，超时则重新登录
			long now = System.currentTimeMillis();
			long login = this.session.getLastRequestTime(req).getTime();
			long tmp = now - login;
			// Worked example: now=100000 and last=60000 give 40000, which exceeds 30000, so the
			// session is removed and the user is redirected. A gap of exactly 30000 still passes
			// because the test is strict.
			if (tmp > this.sessionTimeOut) {
				log.info("登录超时，重登录！");
				session.removeSession(req);
				resp.sendRedirect(nologin_path);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 函数功能说明 ：判断请求Url是否需要权限认证
	 * 
	 * @param req
	 */
	private boolean needAuth(HttpServletRequest req) {
		String path = req.getServletPath();
		Boolean isAuth = authMap.get(path);
		if(isAuth != null) {
			return isAuth.booleanValue();
		}
		// Login is required only when the path matches none of these exclusions. Each helper
		// returning true means the path is exempt, despite its name. Example: "/data/x.do" makes
		// moduleNeedAuth true, so the result is false and no login is needed.
		if(!path.equals("/")
				&& !path.startsWith("/login/")
				&& !path.startsWith("/auth")
				&& !htmlNeedAuth(path)
				&& !staticResoucesNeedAuth(path)
				&& !moduleNeedAuth(path)
				&& !path.startsWith("/theme/")
				&& !path.startsWith("/getUserInfo")
				&& !path.equals("/verifyCode")
				&& !path.startsWith("/resmanager/static/")
				&& !path.startsWith("/proxy") 
				&& !path.startsWith("/Proxy")
				&& !path.contains("/internalInterfaceAction/")
				&& !path.startsWith("/node/tree.do")
				&& !path.startsWith("/upload/")
				&& !path.startsWith("/main/view")
				&& !path.startsWith("/mapconfig/getMapParams.do") //外部使用 不需要登录
				&& !path.startsWith("/newsManager/upload") //外部使用 不需要登录
				&& !path.startsWith("/v2/api-docs")	// swagger
				&& !path.startsWith("/swagger")	// swagger
				) {
			authMap.put(path, true);
			return true;
		}
		authMap.put(path, false);
		return false;
	}
	
	/**
	 * Returns true to exempt these module prefixes. "/sysconfig" and "/favourate" have no trailing
	 * slash, so longer names starting with those letters match as well.
	 */
	private boolean moduleNeedAuth(String path) {
		if (path.startsWith("/maponline/")
				|| path.startsWith("/regionservice/")
				|| path.startsWith("/data/")
				|| path.startsWith("/catalog/")
				|| path.startsWith("/resources/")
				|| path.startsWith("/map/")
				|| path.startsWith("/rescenter/")
				|| path.startsWith("/statistics/")
				|| path.startsWith("/docs/")
				|| path.startsWith("/usercenter/")
				|| path.startsWith("/graphics/")
				|| path.startsWith("/projectGroup/")
				|| path.startsWith("/sysconfig")
				|| path.startsWith("/favourate")
				) {
			return true;
		}
		return false;
	}
	
	private boolean staticResoucesNeedAuth(String path) {
		if (path.endsWith(".js")
				|| path.endsWith(".gif")
				|| path.endsWith(".css")
				|| path.endsWith(".png")
				|| path.endsWith(".ico")
				|| path.endsWith("jpg")
				|| path.endsWith(".woff")
				|| path.endsWith(".ttf")
				|| path.endsWith(".woff2")
				|| path.endsWith(".json")
				) {
			return true;
		}
		return false;
	}
	
	/**
	 * Example: "/a/page.html" returns true and is exempt; "/a/managerMain.html" returns false, so
	 * it still needs login unless another exclusion matches.
	 */
	private boolean htmlNeedAuth(String path) {
		if (path
				.endsWith("managerMain.html")
				|| path.endsWith("permission/index.html")
				|| path.endsWith("usercenter/index.html")
				|| path.endsWith("resmanager/index.html")
				) {
			return false;
		}
		if(path.endsWith(".html")) {
			return true;
		}
		return false;
	}
}
