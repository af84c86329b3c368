package com.garralin.adf.gis.geodb;

import java.util.List;

/**
 * pg数据库工作空间
 */
public interface IPgWorkspace {

    /**
     * 获取所有可用数据库
     * @return 数据库名称列表
     */
    public List<String> getDatabaseNames();

    /**
     * 获取所有可用模式
     * @return 模式名称列表
     */
    public List<String> getSchemaNames();

    /**
     * 同步更新数据库信息
     */
    public void synchronize(String schema);

    /**
     * 获取指定数据类型的数据集合
     * @param types 类型
     * @return 数据集合
     */
    public List<IGeoDataset> getDatasets(String schema,GeoDatasetType... types);
}
