/*
 * Area service for TbsysArea. Upload and tree queries take the DAO explicitly, while the name
 * lookup takes none and declares no checked exception.
 */
package com.garralin.atlas.uis.service;

import com.garralin.atlas.uis.dao.TbsysAreaDao;
import com.garralin.atlas.uis.dto.TbsysArea;

import java.util.List;

public interface ISysAuthAreaService extends ISysAuthBaseService<TbsysArea, TbsysAreaDao> {

    public Object uploadArea(TbsysAreaDao dao, Object jsonFile)throws Exception;
    public List<TbsysArea> getAreaTree(TbsysAreaDao dao, TbsysArea area)throws Exception;
	public List<TbsysArea> getAreaListByName(String areaName);
}
