/*
 * Resolves the current user and the applications they may reach, from either the HTTP session or a
 * CAS 3.0 assertion, depending on the configured login model. getBaseUserInfo picks the source. It
 * then marks the user as a visitor when there is no id or the id equals the configured visitor
 * user, or as admin when the id equals the configured admin user. The getUserInfoBy* variants also
 * attach an application list from getApps, falling back to the visitor user's applications when no
 * id is known. getApps asks the permission service for a page filtered on one user id and reads
 * the applications filled onto its first row.
 */
package com.garralin.atlas.uis.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.atlas.uis.common.model.SessionEnum;
import com.garralin.atlas.uis.common.model.UserInfo;
import com.garralin.atlas.uis.config.ProjectConfig;
import com.garralin.atlas.uis.dao.TbsysUserDao;
import com.garralin.atlas.uis.dto.TbsysUser;
import com.garralin.atlas.uis.service.IAuthService;
import com.garralin.atlas.uis.service.ISysAuthUserService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.util.AssertionHolder;
import org.jasig.cas.client.validation.Assertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class AuthService implements IAuthService {
	private static final Logger logger = LoggerFactory.getLogger(AuthService.class);
	
    @Autowired
    private ISysAuthUserService sysAuthUserService;
    @Autowired
    private TbsysUserDao sysUserDao;
    @Autowired
    private ProjectConfig projectConfig;

    /**
     * Name of the CAS principal attribute that carries the numeric user id as a string.
     */
    private final String FILED_USER_ID="f_userid";


    @Override
    public UserInfo getBaseUserInfo(HttpServletRequest req) throws Exception{
    	UserInfo userInfo = new UserInfo();
    	// Any other login model leaves the freshly built UserInfo unchanged.
    	if (projectConfig.getLoginModel().equals("local")) {
    		userInfo = getBaseUserInfoByLocal(req);
    	} else if (projectConfig.getLoginModel().equals("cas30")) {
    		userInfo = getBaseUserInfoByCas();
    	}
        // The visitor test runs first, so an id equal to both the visitor and the admin setting is
        // treated as a visitor.
        if(userInfo==null||userInfo.getId()==null||userInfo.getId().equals(projectConfig.getVisitorUser())){
            userInfo.setIsVisitor(true);
        }else if (userInfo.getId().equals(projectConfig.getAdminUser())) {
        	logger.info("超级管理员登录,授予超级管理员标识");
        	userInfo.setIsAdmin(true);
        }
        return userInfo;
    }
    
    @Override
    public UserInfo getUserInfo(HttpServletRequest req) throws Exception{
    	return getBaseUserInfo(req);
    }

    /**
     * 获取CAS登录用户信息，未登录时附带访客的应用信息
     */
    @Override
    public UserInfo getBaseUserInfoByCas() throws Exception {
        UserInfo userInfo = new UserInfo();
        Assertion assertizon=AssertionHolder.getAssertion();
        // A null assertion means no CAS login for this request, so the result carries no id or
        // name, only the visitor user's applications.
        if(null ==assertizon ){
        	JSON apps = getApps(projectConfig.getVisitorUser());
    		userInfo.setApplications(apps);
        }else{
            AttributePrincipal principal = assertizon.getPrincipal();
            Map<String,Object> map = principal.getAttributes();
            userInfo.setName(principal.getName());
            // A missing or non-numeric attribute value makes Long.parseLong throw
            // NumberFormatException.
            Long userId = Long.parseLong((String) map.get(FILED_USER_ID) );
            userInfo.setId(userId);
            TbsysUser user = sysAuthUserService.findUser(userId);
            // When no user row is found, username stays unset while id and name are still filled
            // from the assertion.
            if(null!=user){
                userInfo.setUsername(user.getRname());
            }
        }
        return userInfo;
    }
    
    /**
     * 获取登录用户信息 含应用信息
     */
    @Override
    public UserInfo getUserInfoByCas() throws Exception {
    	UserInfo userInfo = getBaseUserInfoByCas();
    	JSON apps = null;
    	if (userInfo.getId()!=null) {
    		apps = getApps(userInfo.getId());
    	}else {
    		apps = getApps(projectConfig.getVisitorUser());
    	}
    	userInfo.setApplications(apps);
    	return userInfo;
    }
    
    @Override
    public UserInfo getBaseUserInfoByLocal(HttpServletRequest req) {
    	// getSession() creates a session when none exists, so this never sees a null session; a
    	// missing attribute gives an empty UserInfo.
    	UserInfo userInfo=(UserInfo) req.getSession().getAttribute(SessionEnum.User_Info.getKey());
        if(userInfo==null) {
        	userInfo=new UserInfo();
        }
    	return userInfo;
    }
    
    /**
     * 获取登录用户信息 含应用信息
     */
    @Override
    public UserInfo getUserInfoByLocal(HttpServletRequest req) throws Exception {
    	UserInfo userInfo = getBaseUserInfoByLocal(req);
        JSON apps = null;
        if(null!=userInfo.getId()){
        	 apps = getApps(userInfo.getId());
        }else {
        	apps = getApps(projectConfig.getVisitorUser());
        }
        userInfo.setApplications(apps);
    	return userInfo;
    }

    /**
     * 获取登录用户应用信息
     * @param id
     * @return
     */
    public JSON getApps(Long id) throws Exception{
        Object res = null;
        TbsysUser filter = new TbsysUser();
        // The Long id is narrowed to int for the filter entity.
        filter.setId(id.intValue());

        // For id 42 this builds "Q_id_N_EQ=42", an equality filter on the id field.
        String extendFilter = String.format("Q_id_N_EQ=%s", filter.getId().toString());

        List<String> sLst = Arrays.asList("name", "rname");
        String orderFs = "id";
        String directs = Sort.Direction.ASC.toString();
        Page<TbsysUser> users = sysAuthUserService.getPermissionList(filter, extendFilter, sysUserDao, sLst, directs, orderFs);
        users = sysAuthUserService.fillUserAttribute(users);
        // Only the first row is read, so the id must match a user returned by the permission
        // query; an empty page makes get(0) throw IndexOutOfBoundsException.
        res = JSON.toJSON((users.getContent().get(0).getApplications()));
        return(JSON)res;
    }


}
