/*
 * Department service for TbsysDepartment. It links departments to roles and users through id
 * strings and lists departments as a Page, optionally filtered by whether they have roles.
 */
package com.garralin.atlas.uis.service;

import com.garralin.atlas.uis.dao.TbsysDepartmentDao;
import com.garralin.atlas.uis.dto.TbsysDepartment;
import com.garralin.atlas.uis.dto.TbsysRoleBs;
import com.garralin.atlas.uis.dto.TbsysUser;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ISysAuthDepartmentService extends ISysAuthBaseService<TbsysDepartment, TbsysDepartmentDao>{
	
	public String editDepartmentRole(String ids, String roleIds)throws Exception;
	
	public List<TbsysRoleBs> getDepartmentRole(String depIds);
	
	public List<TbsysUser> getDepartmentUser(String depIds);
	
	public Page<TbsysDepartment> getDeps(TbsysDepartment filter, Boolean hasRole)throws Exception;
	
	/**
	 * 函数功能说明 ：设置部门内的用户
	 * @param depId 部门ID
	 * @param userIds 把选中的部门内的成员添加到当前部门
	 */
	public String setDepartmentUser(String depId, String userIds);
	
	/**
	 * Returns Integer ids, the same element type that the list overload of deletePermissions
	 * accepts.
	 */
	public List<Integer>  recursiveGetDepartment(String ids);
}
