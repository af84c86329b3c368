/*
 * Finds the current user and client address for a servlet request, choosing the source by the
 * login mode in ProjectConfig. The static helpers depend on static state that init fills: it
 * copies the injected ProjectConfig into a static field and stores this bean's AOP proxy. Because
 * of that, getLoginUser and getLoginUserName work only after the context has initialized the bean.
 * Local mode reads the session, cas20 and tdt read the request principal, and cas30 reads the CAS
 * assertion bound to the current thread.
 */
package com.garralin.atlas.uis.utils;

import com.garralin.atlas.uis.common.exception.NotLoginException;
import com.garralin.atlas.uis.common.model.SessionEnum;
import com.garralin.atlas.uis.common.model.UserInfo;
import com.garralin.atlas.uis.common.response.BaseResponse;
import com.garralin.atlas.uis.config.ProjectConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.util.AssertionHolder;
import org.jasig.cas.client.validation.Assertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Scope;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.async.DeferredResult;

@Component("RequestSessionUtil")
@Scope("singleton")
public class RequestUtil implements ApplicationListener<ContextRefreshedEvent>{
	static Logger logger = LoggerFactory.getLogger(RequestUtil.class);
	@Autowired
	private ProjectConfig projectConfig;
	/**
	 * Proxy of this bean, which lets getLoginUser call getTdtUserId through the proxy rather than
	 * directly.
	 */
	static RequestUtil instance ;
	private static ProjectConfig staticProjectConfig;
	
	/**
	 * Runs at construction and again on every context refresh, and the null check keeps the first
	 * proxy found. AopContext.currentProxy throws IllegalStateException when no proxy is exposed
	 * for the current call; the exception is logged and instance is left unchanged.
	 */
	@PostConstruct
    public void init() {
        try {
        	staticProjectConfig = projectConfig;
    		if (instance == null) {
    			instance = (RequestUtil)AopContext.currentProxy();
    		}
		} catch (IllegalStateException e) {
			logger.info("session获取切面初始化失败");
		}
    }
	/**
	 * 获取请求的ip
	 * @param request
	 * @return
	 */
	public static String getRemoteHost(javax.servlet.http.HttpServletRequest request){
		// Headers are tried in order, and a missing, empty or unknown value moves on to the next
		// one before the socket address is used; a header value is returned exactly as sent.
		// Example: x-forwarded-for unknown, no proxy headers and remote address 0:0:0:0:0:0:0:1
		// give 127.0.0.1.
		String ip = request.getHeader("x-forwarded-for");
		  if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			  ip = request.getHeader("Proxy-Client-IP");
		  }
		  if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			  ip = request.getHeader("WL-Proxy-Client-IP");
		  }
	    if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
	    //2.通过本机直连访问，可以直接获取ip
	        ip = request.getRemoteAddr();
	    }
	    //3.IPv6本机回环地址转换为127.0.0.1
	    return ip.equals("0:0:0:0:0:0:0:1") ? "127.0.0.1" : ip;
	}
	
	/**
	 * Only local is matched ignoring case. An unrecognized mode logs an error and leaves the id
	 * null, so with isCheck true the call throws NotLoginException, and with isCheck false the
	 * caller gets null.
	 */
	public static Object getLoginUser(HttpServletRequest request,Boolean isCheck) throws Exception{
		String loginModel = staticProjectConfig.getLoginModel();
		Object userid = null;
		if(loginModel.equalsIgnoreCase("local")){
			userid = getLocalUserId(request);
        }
        else if(loginModel.equals("cas20")){
            userid = getCas20UserId(request);
        }
        else if(loginModel.equals("cas30")){
            userid = getCas30UserId(request);
        }
		else if(loginModel.equals("tdt")){
			userid = instance.getTdtUserId(request);
		}
        else{
            logger.error("登录模式配置错误"+loginModel);
        }
		if (isCheck) {
			if (null == userid) {
				throw new NotLoginException("NOTLOGIN");
			}
		}
		return userid;
	}

	/**
	 * Prefers a Long userid attribute of the request principal and falls back to the principal
	 * name; a request with no principal gives null.
	 */
	public Object getTdtUserId(HttpServletRequest request) {
		AttributePrincipal principal = (AttributePrincipal) request.getUserPrincipal();
		if (null == principal) {
			return null;
		}
		Map<String, Object> attrs = principal.getAttributes();
		Long value = (Long)attrs.get("userid");
		if (null != value) {
			return value;
		}
		String name = principal.getName();
		return name;
	}

	/**
	 * 本地模式
	 * @param request
	 * @return
	 */
	private static Object getLocalUserId(HttpServletRequest request){
		// getSession creates a session when none exists; a missing UserInfo gives a null id.
		UserInfo userInfo =(UserInfo)request.getSession().getAttribute(SessionEnum.User_Info.getKey());
		return userInfo != null ? userInfo.getId() : null;
	}
	
	/**
	 * cas30
	 * 
	 * @param request
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static Object getCas30UserId(HttpServletRequest request) {
		// Ignores the request and reads the assertion bound to the current thread. A non-blank
		// f_userid attribute is parsed as a Long, so non-numeric text throws
		// NumberFormatException.
		Assertion assertizon = AssertionHolder.getAssertion();
		if (assertizon == null) {
			return null;
		}
		AttributePrincipal principal = assertizon.getPrincipal();
		if (principal != null) {
			Map<String, Object> l = principal.getAttributes();
			Set<String> keys = l.keySet();
			Iterator<String> it = keys.iterator();
			String key = null;
			while (it.hasNext()) {
				key = it.next();
				if ("f_userid".equals(key)) {
					String userid = (String) l.get(key);
					if (StringUtils.isNotBlank(userid)) {
						return Long.parseLong(userid);
					}
				}
			}
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private static Object getCas20UserId(HttpServletRequest request) {
		// CAS 2.0 attributes arrive as parallel name and value lists, and the first userId in
		// names picks the value at the same index. Example: names dept, userId with values x, 42
		// give 42L.
		AttributePrincipal principal = ((AttributePrincipal) request.getUserPrincipal());
		if (principal != null) {
			Map<String, Object> l = principal.getAttributes();
			List<String> names = (List<String>) l.get("name");
			List<Object> values = (List<Object>) l.get("value");
			if(names != null && values != null){
				for (int i = 0; i < names.size(); i++) {
					String string = names.get(i);
					if (string.equals("userId")) {
						Long id = Long.parseLong((String) values.get(i));
						return id;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the raw attribute stored under name without parsing; a null or empty name, no
	 * principal or no such key gives null.
	 */
	public static Object getCas30Properties(HttpServletRequest request ,String name) {
		if (name == null || "".equals(name)) {
			return null;
		}else{
			AttributePrincipal principal = (AttributePrincipal) request.getUserPrincipal();
			if (principal != null) {
				Map<String, Object> l = principal.getAttributes();
				Set<String> keys = l.keySet();
				Iterator<String> it = keys.iterator();
				String key = null;
				while (it.hasNext()) {
					key = it.next();
					if (name.equals(key)) {
						return l.get(key);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Uses the same parallel-list lookup as getCas20UserId, but for any name, and returns the
	 * value unparsed.
	 */
	public static Object getCas20Properties(HttpServletRequest request ,String name) {
		if (name == null || "".equals(name)) {
			return null;
		}else{
			AttributePrincipal principal = ((AttributePrincipal) request.getUserPrincipal());
			if (principal != null) {
				Map<String, Object> l = principal.getAttributes();
				@SuppressWarnings("unchecked")
				List<String> names = (List<String>) l.get("name");
				@SuppressWarnings("unchecked")
				List<Object> values = (List<Object>) l.get("value");
				if(names != null && values != null){
					for (int i = 0; i < names.size(); i++) {
						String string = names.get(i);
						if (name.equals(string)) {
							return values.get(i);
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads the thread-bound assertion using the CAS 2.0 list layout. Only a missing assertion
	 * with isCheck true reports NOTLOGIN, and it does so by setting a failure on the deferred
	 * result instead of throwing; a principal without userId just yields null.
	 */
	public static Object getLoginUser(DeferredResult<BaseResponse> result ,Boolean isCheck) {
		Assertion assertion = AssertionHolder.getAssertion();
		if(assertion != null){
			AttributePrincipal principal = assertion.getPrincipal();
			if (principal != null) {
				Map<String, Object> l = principal.getAttributes();
				@SuppressWarnings("unchecked")
				List<String> names = (List<String>) l.get("name");
				@SuppressWarnings("unchecked")
				List<Object> values = (List<Object>) l.get("value");
				if(names != null && values != null){
					for (int i = 0; i < names.size(); i++) {
						String string = names.get(i);
						if (string.equals("userId")) {
							Long id = Long.parseLong((String) values.get(i));
							return id;
						}
					}
				}
			}
		}else if(isCheck){
			result.setResult(BaseResponse.buildFailuaResponse(new NotLoginException("NOTLOGIN")));
		}
		return null;
	}

	/**
	 * @return 登录人的登录名
	 */
	public static String getLoginUserName(HttpServletRequest request, boolean isCheck) {
		// In local mode the username session attribute is returned as text and isCheck is not
		// applied. Other modes take the assertion principal's name and throw NotLoginException
		// when it is missing and isCheck is true.
		String loginModel = staticProjectConfig.getLoginModel();
		if (loginModel.equalsIgnoreCase("local")) {
			Object oName = request.getSession().getAttribute("username");
			String userName = oName == null ? null : oName.toString();
			return userName;
		}
		Assertion assertion = AssertionHolder.getAssertion();
		if (assertion != null) {
			AttributePrincipal principal = assertion.getPrincipal();
			if (principal != null) {
				return principal.getName();
			}
		}
		if (isCheck) {
			throw new NotLoginException("NOTLOGIN");
		}
		return null;
	}

	/**
	 * Repeats init on each refresh, which retries the proxy lookup while instance is still null.
	 */
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		init();
	}
}
