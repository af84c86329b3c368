/*
 * Wraps controller methods so their results and failures come back as uniform response objects.
 * For action-package methods taking a request first, the advice runs the method and sorts its
 * result into a PermissionResponse. For uisAction methods taking a request followed by a Map or
 * JSONObject body, the advice first checks the body's token against the service at uisOauthPre and
 * puts the user id and name on the request. It then runs the method and wraps the result in a
 * RestSuccessResponse or RestErrorResponse.
 */
package com.garralin.atlas.uis.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.uis.common.response.CheckResponse;
import com.garralin.atlas.uis.constant.ErrorCodeEnum;
import com.garralin.atlas.uis.domain.RestErrorResponse;
import com.garralin.atlas.uis.domain.RestSuccessResponse;
import com.garralin.atlas.uis.domain.RestUisResponse;
import com.garralin.atlas.uis.dto.TbsysBase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

@Aspect
@Component
public class PermissionAop {

	private Logger logger = LoggerFactory.getLogger(PermissionAop.class);

	/**
	 * Base address of the token check service; handleUisInnerLogic appends the encoded callback
	 * address to it as the url query parameter.
	 */
	@Value("${project.uisOauthPre}")
	private String uisOauthPre;

	@Pointcut("execution(* com.garralin.atlas.uis.action.*.*(javax.servlet.http.HttpServletRequest,..))")
	public void userLoginEstimatePC() {
	}

	/**
	 * The two uisAction pointcuts differ only in the declared type of the second parameter, which
	 * decides whether the Map advice or the JSONObject advice reads the body.
	 */
	@Pointcut("execution(* com.garralin.atlas.uis.uisAction.*.*(javax.servlet.http.HttpServletRequest,java.util.Map,..))")
	public void uisPC() {
	}

	@Pointcut("execution(* com.garralin.atlas.uis.uisAction.*.*(javax.servlet.http.HttpServletRequest,com.alibaba.fastjson.JSONObject,..))")
	public void uisPCJO() {
	}

	@Around("userLoginEstimatePC() && args(request,..)")
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ResponseBody
	public Object userLoginEstimateBody(ProceedingJoinPoint pj, HttpServletRequest request) {
		Object pro = null;
		PermissionResponse response = new PermissionResponse();
		try {
			pro = pj.proceed();
			// A PermissionResponse carrying non-null rawData is replaced by that raw data first,
			// so the raw value, not the wrapper, is sorted by the checks below.
			if (pro instanceof PermissionResponse) {
				if (((PermissionResponse) pro).getRawData() != null) {
					pro = ((PermissionResponse) pro).getRawData();
				}
			}
			if (pro instanceof Exception) {
				response = PermissionResponse.buildFailuaResponse((Exception) pro);
				return response;
			} else if (pro instanceof PermissionResponse) {
				response = (PermissionResponse) pro;
				return response;
			}else if (pro instanceof Page) {
				response = new PermissionCountResponse();
				((PermissionCountResponse) response).setCount(((Page) pro).getTotalElements());
				response.setData(((Page) pro).getContent());
				return response;
			} else if (pro instanceof TbsysBase) {
				// A TbsysBase also gets a count response, but its count is left unset.
				response = new PermissionCountResponse();
				response.setData(pro);
				response.setMessage("成功！");
				return response;
			} else if (pro instanceof String) {
				response.setData(pro);
				response.setMessage("成功！");
				return response;
			}else if(pro instanceof CheckResponse){
				return pro;
			}
			else {
				response.setData(pro);
				return response;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			response = PermissionResponse.buildFailuaResponse(e);
			return response;
		} catch (Throwable e1) {
			logger.error(e1.getMessage(), e1);
			response = PermissionResponse.buildFailuaResponse(new Exception(e1));
			return response;
		}
	}

	@Around("uisPCJO() && args(request,jsonObject,..)")
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ResponseBody
	public Object uisEstimateBodyJO(ProceedingJoinPoint pj, HttpServletRequest request,@RequestBody com.alibaba.fastjson.JSONObject jsonObject) {
		// Token and appkey come from the JSON body and are then handled exactly as in the Map
		// variant.
		String token = jsonObject.getString("token");
		String appkey =jsonObject.getString("appkey");
		String noVerify = jsonObject.getString("noVerify");
		String referer = "";
		return handleUisInnerLogic(pj, request, token, appkey, noVerify, referer);
	}



	@Around("uisPC() && args(request,map,..)")
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ResponseBody
	public Object uisEstimateBody(ProceedingJoinPoint pj, HttpServletRequest request,
			@RequestBody Map<String, String> map) {

		String token = map.get("token");
		String appkey = map.get("appkey");
		String noVerify = map.get("noVerify");
		String referer = "";
		return handleUisInnerLogic(pj, request, token, appkey, noVerify, referer);
	}

	/**
	 * The target method runs only after the token check. A missing reply or a FAILURE status
	 * returns INVALID_ACCESS_TOKEN without proceeding. An OK status stores f_userid and f_username
	 * as the request attributes uisUserId and uisUserName. Any other status proceeds without
	 * setting them.
	 */
	private Object handleUisInnerLogic(ProceedingJoinPoint pj, HttpServletRequest request,
			String token, String appkey, String noVerify, String referer) {
		RestSuccessResponse restSuccessResponse = new RestSuccessResponse();
		RestErrorResponse restErrorResponse = new RestErrorResponse();

		Object pro = null;
		try {
			{
				// The callback is URL-encoded as UTF-8 so its own query separators stay inside the
				// outer url parameter. Example: token t1 and appkey k1 give
				// token=t1&appkey=k1&timestamp= followed by the current millisecond count.
				String callbackUrl = String.format("http://a.com/a.html?token=%s&appkey=%s&timestamp=%d", token,
						appkey, System.currentTimeMillis());
				String uisOauth= String.format("%s?url=%s", uisOauthPre, URLEncoder.encode(callbackUrl, "UTF-8"));
				String result =  HttpConnUtils.sendGet(uisOauth);
				RestUisResponse response = JSON.parseObject(result, RestUisResponse.class);
				/**
				 * 以下为调用服务验证token逻辑
				 */
				if (response == null ||
						response.getStatus().equals(RestUisResponse.StatusEnum.FAILURE.getValue())) {
					return RestErrorResponse.buildResponse(ErrorCodeEnum.INVALID_ACCESS_TOKEN);
				} else if (response.getStatus().equals(RestUisResponse.StatusEnum.OK.getValue())) {
					// The reply's data must serialize to a JSON object, because the result of
					// toJSON is cast to JSONObject.
					JSONObject userJson = (JSONObject) JSONObject.toJSON(response.getData());
					String userid = userJson.getString("f_userid");
					String username = userJson.getString("f_username");
					request.setAttribute("uisUserName", username);
					request.setAttribute("uisUserId", userid);
				}
			}
			/**
			 * 具体调用业务中心逻辑
			 *
			 */
			pro = pj.proceed();
			new ArrayList<>();

			// A returned Exception becomes a GENERIC_ERROR response carrying its message; every
			// other result goes to RestSuccessResponse.buildResponse.
			if (pro instanceof Exception) {
				return RestErrorResponse.buildResponse(
							ErrorCodeEnum.GENERIC_ERROR.toString(), ((Exception) pro).getMessage());
			}else if (pro instanceof Page) {
				return RestSuccessResponse.buildResponse((Page)pro);
			} else if (pro instanceof TbsysBase) {
				return RestSuccessResponse.buildResponse(pro);
			} else if (pro instanceof String) {
				return RestSuccessResponse.buildResponse(pro);
			}else {
				return RestSuccessResponse.buildResponse(pro);
			}
		} catch (Throwable e) {
			// Any failure, whether in the remote check, the JSON parsing or the target method, is
			// logged and returned as a GENERIC_ERROR response with the throwable's message.
			logger.error(e.getMessage(), e);
			 return RestErrorResponse.buildResponse(
			 ErrorCodeEnum.GENERIC_ERROR.getErrorCode(), e.getMessage());
		}
	}


}
