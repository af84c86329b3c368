package com.garralin.adf.gis.geodb;

/**
 * 表视图
 */
public interface ITableView extends IGeoDataset {

    /**
     * 获取视图写入语句
     * @return 视图写入语句
     */
    public String getDefinitionSql();

    /**
     * 更新视图
     * @param newDefinitionSql 新的视图sql
     * @return 更新成功返回true,否者返回false
     */
    public boolean updateView(String newDefinitionSql);
}
