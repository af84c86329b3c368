/*
 * Binds the generic base service to TbsysRight and its DAO, adding no methods.
 */
package com.garralin.atlas.uis.service;

import com.garralin.atlas.uis.dao.TbsysRightDao;
import com.garralin.atlas.uis.dto.TbsysRight;

public interface ISysAuthRightService extends ISysAuthBaseService<TbsysRight, TbsysRightDao>{
	
	
}
