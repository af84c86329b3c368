package com.garralin.atlas.uis.service;

import com.garralin.atlas.uis.common.model.UserInfo;

import javax.servlet.http.HttpServletRequest;

public interface IAuthService {
	/**
	 * 函数功能说明 ：从头部信息中获取用户基本信息
	 * @param request
	 */
	UserInfo getBaseUserInfo(HttpServletRequest request)throws Exception;
	/**
	 * 函数功能说明 ：从头部信息中获取用户信息
	 * @param request
	 */
	UserInfo getUserInfo(HttpServletRequest request)throws Exception;
	/**
	 * 函数功能说明 ：cas认证，获取当前web应用中的用户的基本信息
	 */
	UserInfo getBaseUserInfoByCas()throws Exception;
	/**
	 * 函数功能说明 ：cas认证，获取当前web应用中的用户的所有信息
	 */
	UserInfo getUserInfoByCas()throws Exception;
	/**
	 * 函数功能说明 ：本地认证，获取当前web应用中的用户的基本信息
	 * @param httpRequest
	 */
	UserInfo getBaseUserInfoByLocal(HttpServletRequest httpRequest);
	/**
	 * 函数功能说明 ：本地认证，获取当前web应用中的用户的所有信息
	 * @param httpRequest
	 */
	UserInfo getUserInfoByLocal(HttpServletRequest httpRequest)throws Exception;
}
