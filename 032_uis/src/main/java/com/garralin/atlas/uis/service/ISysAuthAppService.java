/*
 * Application service that binds the generic base service to TbsysApplication and its DAO. It adds
 * user-scoped add, list, edit, count and delete operations that take a user id, takes ids as
 * strings, and has three ordering operations.
 */
package com.garralin.atlas.uis.service;

import com.garralin.atlas.uis.dao.TbsysApplicationDao;
import com.garralin.atlas.uis.dto.TbsysApplication;
import com.garralin.atlas.uis.dto.TbsysUser;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ISysAuthAppService extends ISysAuthBaseService<TbsysApplication, TbsysApplicationDao> {

    public TbsysApplication addApp(TbsysApplication app, Long userid, String casRegisterApp) throws Exception;
    public List<TbsysUser> getUsers(String appIds) throws Exception;
    public Page<TbsysApplication> getApps(TbsysApplication app, Long userid) throws Exception;
    public TbsysApplication editApp(TbsysApplication app, Long userid) throws Exception;
    public String delApps(String ids, Long userid, String casLogoutApp) throws Exception;
    public int getAppCount(TbsysApplication app, Long userid) throws Exception;
	/**
	 * 函数功能说明 ：调整应用顺序
	 * @param id1 应用ID
	 * @param id2 应用ID
	 */
	public String exchangeOrder(String id1, String id2) throws Exception;
	/**
	 * setTop and setBottom take one id where exchangeOrder takes two; all three return a String.
	 */
	public String setTop(String id) throws Exception;
    public String setBottom(String id) throws Exception;
}
