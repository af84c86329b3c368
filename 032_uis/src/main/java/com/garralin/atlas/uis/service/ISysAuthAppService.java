package com.garralin.atlas.uis.service;

import com.garralin.atlas.uis.dao.TbsysApplicationDao;
import com.garralin.atlas.uis.dto.TbsysApplication;
import com.garralin.atlas.uis.dto.TbsysUser;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ISysAuthAppService extends ISysAuthBaseService<TbsysApplication, TbsysApplicationDao> {

    public TbsysApplication addApp(TbsysApplication app, Long accountId, String password) throws Exception;
    public List<TbsysUser> getUsers(String appName) throws Exception;
    public Page<TbsysApplication> getApps(TbsysApplication app, Long accountId) throws Exception;
    public TbsysApplication editApp(TbsysApplication app, Long accountId) throws Exception;
    public String delApps(String ids, Long accountId, String password) throws Exception;
    public int getAppCount(TbsysApplication app, Long accountId) throws Exception;
	/**
	 * 函数功能说明 ：调整应用顺序
	 * @param appId 应用ID
	 * @param serialNum　应用索引
	 */
	public String exchangeOrder(String appId, String serialNum) throws Exception;
	public String setTop(String ids) throws Exception;
    public String setBottom(String ids) throws Exception;
}
