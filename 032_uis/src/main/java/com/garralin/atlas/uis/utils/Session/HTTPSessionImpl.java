/*
 * Keeps per-user values in the servlet HttpSession reached through each request: generic key/value
 * access, bulk copy in and out, clearing, and typed slots for the logged-in UserInfo and the last
 * request Date under keys from SessionEnum. Every request-based method goes through
 * request.getSession(), which creates a session when none exists, so even a read can start a new,
 * empty session.
 */
package com.garralin.atlas.uis.utils.Session;

import com.garralin.atlas.uis.common.model.SessionEnum;
import com.garralin.atlas.uis.common.model.UserInfo;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HTTPSessionImpl implements ISessionInterface{

    @Override
    public void addAttribute(HttpServletRequest request, String key, Object value) {
        request.getSession().setAttribute(key,value);
    }

    @Override
    public void addAttribute(String[] ids, String key, Object value) {

    }

    @Override
    public Object getAttribute(HttpServletRequest request, String key) {
        return request.getSession().getAttribute(key);
    }

    @Override
    public Object getAttribute(String sessionid, String key) {
        return null;
    }

    @Override
    public Map<String, Object> getAll(HttpServletRequest request) {
        // Returns a new HashMap snapshot, so adding or removing keys in it does not change the
        // session, though its values are the same objects the session holds.
        HttpSession session=request.getSession();
        Enumeration<String> keys=request.getSession().getAttributeNames();
        Map<String,Object> map=new HashMap<>();
        while(keys.hasMoreElements()){
            String key=keys.nextElement();
            map.put(key,session.getAttribute(key));
        }
        return map;
    }

    @Override
    public void setAll(HttpServletRequest request, Map<String, Object> attrs) {
        HttpSession session=request.getSession();
        // Keys already in the session are overwritten, and session keys absent from attrs are left
        // as they are.
        Iterator iterator=attrs.keySet().iterator();
        while(iterator.hasNext()){
            String key=(String) iterator.next();
            session.setAttribute(key,attrs.get(key));
        }
    }

    @Override
    public void removeSession(HttpServletRequest request) {
        // Removes each attribute but does not invalidate the session, so the same session stays in
        // use, empty.
        HttpSession session=request.getSession();
        Enumeration keys=request.getSession().getAttributeNames();
        while(keys.hasMoreElements()){
            session.removeAttribute((String)keys.nextElement());
        }
    }

    @Override
    public void removeSession(String[] ids) {

    }

    @Override
    public UserInfo getUserInfo(HttpServletRequest request) {
        HttpSession session=request.getSession();
        // Null when nothing is stored; a value of another type under this key makes the cast throw
        // ClassCastException, so the key should be written through setUserInfo.
        return (UserInfo)session.getAttribute(SessionEnum.User_Info.getKey());
    }

    @Override
    public void setUserInfo(HttpServletRequest request, UserInfo userInfo) {
        HttpSession session=request.getSession();
        session.setAttribute(SessionEnum.User_Info.getKey(),userInfo);
    }

    @Override
    public void setRequestTime(HttpServletRequest request, Date time) {
        HttpSession session=request.getSession();
        session.setAttribute(SessionEnum.Request_Time.getKey(),time);
    }

    @Override
    public void setRequestTime(String[] ids, Date time) {

    }

    @Override
    public Date getLastRequestTime(HttpServletRequest request) {
        HttpSession session=request.getSession();
        // Reads back what setRequestTime stored, or null if it was never set.
        return (Date)session.getAttribute(SessionEnum.Request_Time.getKey());
    }
}
