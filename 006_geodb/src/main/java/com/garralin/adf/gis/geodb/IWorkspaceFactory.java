package com.garralin.adf.gis.geodb;

import java.util.Map;

/**
 * 工作空间工厂
 */
public interface IWorkspaceFactory {
    /**
     * 获取仓库名称
     * @return 仓库名称
     */
    public String getName();

    /**
     * 按连接字串连接数据空间
     * @param connectionString 连接字串
     * @param username 用户名
     * @param password 密码
     * @param properties 配置信息
     * @return 要素数据空间
     */
    public IFeatureWorkspace openWorkspace(String connectionString,String username,String password,Map properties);
    /**
     * 按连接字串创建数据空间
     * @param connectionString 连接字串
     * @param username 用户名
     * @param password 密码
     * @param properties 配置信息
     * @return 要素数据空间
     */
    public IFeatureWorkspace createWorkspace(String connectionString,String username,String password,Map properties);
}
