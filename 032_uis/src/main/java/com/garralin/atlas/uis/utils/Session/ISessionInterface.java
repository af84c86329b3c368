/*
 * Declares the session store operations: generic attribute access, bulk read and write, clearing,
 * and typed accessors for the user info and the last request time. Most operations take the
 * current request, and some overloads take session id strings instead.
 */
package com.garralin.atlas.uis.utils.Session;

import com.garralin.atlas.uis.common.model.UserInfo;

import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ISessionInterface {
    public void addAttribute(HttpServletRequest request, String key, Object value);
    public void addAttribute(String[] ids, String key, Object value);
    public Object getAttribute(HttpServletRequest request, String key);
    public Object getAttribute(String sessionid,String key);
    public Map<String,Object> getAll(HttpServletRequest request);
    public void setAll(HttpServletRequest request, Map<String,Object> attrs);
    public void removeSession(HttpServletRequest request);
    public void removeSession(String[] ids);
    public UserInfo getUserInfo(HttpServletRequest request);
    public void setUserInfo(HttpServletRequest request,UserInfo userInfo);
    public void setRequestTime(HttpServletRequest request,Date time);
    public void setRequestTime(String[] ids,Date time);
    public Date getLastRequestTime(HttpServletRequest request);
}
