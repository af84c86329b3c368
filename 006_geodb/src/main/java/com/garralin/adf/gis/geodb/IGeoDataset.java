package com.garralin.adf.gis.geodb;

import java.util.List;

/**
 * 地理数据对象
 */
public interface IGeoDataset {
    /**
     * 获取数据集名称
     * @return 数据集名称
     */
    public String getName();

    /**
     * 获取数据集完整名称
     * @return 数据集完整名称
     */
    public String getFullName();

    /**
     * 获取数据集别名
     * @return 数据集别名
     */
    public String getAliasName();

    /**
     * 获取数据类型
     * @return 数据类型
     */
    public GeoDatasetType getType();

    /**
     * 获取父级数据集名称
     * @return 父级数据集名称
     */
    public String getParentDatasetName();

    /**
     * 获取所有子集
     */
    public List<IGeoDataset> getSubsets();

    /**
     * 获取所属工作空间
     * @return 工作空间
     */
    public IFeatureWorkspace getWorkspace();

    /**
     * 能否删除当前对象
     * @return 能删除返回true,否者返回false
     */
    public boolean canDelete();

    /**
     * 删除当前对象
     */
    public boolean delete();

    /**
     * 修改数据集合别名
     * @param newAliasName 新别名
     * @return 成功返回true，否则返回false
     */
    public boolean alterAliasName(String newAliasName);

    /**
     * 获取数据量
     * @return 数据量
     */
    public Long getDataCount();

    /**
     * 获取数据大小
     * @return 数据大小
     */
    public Long getDataSize();
}
