package com.garralin.atlas.datasource.gis;

/** 空间数据工作空间工厂接口
*/
public interface IWorkspaceFactory {
	/** 通过连接字符串打开数据源
     * @param connectionString 连接字符串
     * @param options 配置项
     * @param readonly 是否只读
     * @return 工作空间
     */
	IWorkspace openDataSource(String connectionString, String options, boolean readonly);

	/** 通过连接字符串创建数据源
     * @param connectionString 连接字符串
     * @param options 配置项
     * @return 工作空间
     */
	IWorkspace createDataSource(String connectionString, String options);
}
