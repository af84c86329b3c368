/*
 * Role service for TbsysRoleBs. The edit methods take id strings on both sides, and the getters
 * return the rights or applications linked to one role id.
 */
package com.garralin.atlas.uis.service;

import com.garralin.atlas.uis.dao.TbsysRoleBsDao;
import com.garralin.atlas.uis.dto.TbsysApplication;
import com.garralin.atlas.uis.dto.TbsysRight;
import com.garralin.atlas.uis.dto.TbsysRoleBs;

import java.util.List;

public interface ISysAuthRoleService extends ISysAuthBaseService<TbsysRoleBs, TbsysRoleBsDao>{
	
	public String editRoleRight(String ids, String rightIds)throws Exception;
	
	public String editRoleApp(String ids, String appIds)throws Exception;
	
	public List<TbsysRight> getRoleRight(String roleId);
	
	public List<TbsysApplication> getRoleApp(String roleId);
}
