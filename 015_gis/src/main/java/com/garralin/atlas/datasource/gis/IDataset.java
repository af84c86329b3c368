package com.garralin.atlas.datasource.gis;

import java.util.Date;
import java.util.List;

/** 数据集接口
*/
public interface IDataset {
	/** 数据集名称
     * @return 名称
     */
	String getName();
	
	/** 获取数据集别名
     * @return 别名
     */
	String getAliasName();
	
	/** 获取数据集类型
     * @return 数据集类型
     */
	DatasetType getType();

	/** 最后更新时间
     * @return 更新时间
     */
	Date getLastUpdateTime();
	
	/** 获取工作空间
     * @return 工作空间
     */
	IWorkspace getWorkspace();
	
	/** 获取子数据集
     * @return 子数据集
     */
	List<IDataset> getSubsets();
	
	/** 判断数据集是否可删除
     * @return 是否可删除
     */
	boolean canDelete();
	
	/** 删除数据集
     * @return 是否删除成功
     */
	boolean delete();
	
	/** 修改数据集别名
     * @param aliasName 新别名
     * @return 是否修改成功
     */
	boolean alterAliasName(String aliasName);
}
