/*
 * User service for TbsysUser on top of the generic base. It looks users up by login and password
 * or by id, edits user links to roles, departments and areas through id strings, and changes
 * passwords. It also registers users, returns each kind of linked entity for one user id, fills
 * attributes on a page of users, and adds a visitor role.
 */
package com.garralin.atlas.uis.service;

import com.garralin.atlas.uis.common.exception.GarralinException;
import com.garralin.atlas.uis.dao.TbsysUserDao;
import com.garralin.atlas.uis.dto.TbCustomRegionSimple;
import com.garralin.atlas.uis.dto.TbsysArea;
import com.garralin.atlas.uis.dto.TbsysDepartment;
import com.garralin.atlas.uis.dto.TbsysRoleBs;
import com.garralin.atlas.uis.dto.TbsysUser;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ISysAuthUserService extends ISysAuthBaseService<TbsysUser, TbsysUserDao> {
	
	public TbsysUser findUser(String loginName, String password)throws GarralinException;

	/**
	 * Both findUser overloads declare GarralinException, unlike the bare Exception the other
	 * throwing methods declare.
	 */
	public TbsysUser findUser(Long id)throws GarralinException;
	
	public String editUserRole(String ids, String roleIds)throws Exception;
	
	public String editUserDepartment(String ids, String departmentIds)throws Exception;
	
	public String editUserArea(String ids, String areaIds)throws Exception;
	
	/**
	 * The isAdminModify flag is passed together with both the old and the new password.
	 */
	public String editPassword(String userId, String oldPassword, String newPassword, boolean isAdminModify)throws Exception;
	
	public TbsysUser registerUser(TbsysUser user)throws Exception;
	
	public List<TbsysDepartment> getUserDepartment(String userId);
	
	public List<TbsysArea> getUserArea(String userId);
	
	public List<TbCustomRegionSimple> getUserRegion(String userId);
	
	public List<TbsysRoleBs> getUserRole(String userId);
	
	/**
	 * 函数功能说明 ：填充用户属性
	 * @param baseUserList
	 */
	public Page<TbsysUser>  fillUserAttribute(Page<TbsysUser> baseUserList);
	
	/**
	 * 函数功能说明 ：给用户添加游客权限
	 * @param userid
	 */
	public void addVisitorRole(String userid)throws Exception;

}
