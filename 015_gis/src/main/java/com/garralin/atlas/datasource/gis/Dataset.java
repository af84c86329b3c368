/*
 * Abstract base that holds the name, alias, type, last update time, owning workspace and child
 * datasets of a dataset, and returns them through the IDataset getters. Deletion, alias changes
 * and the delete check are left to subclasses.
 */
package com.garralin.atlas.datasource.gis;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 数据集抽象类
*/
public abstract class Dataset implements IDataset {
	/**
	 * Only the name, alias, workspace and an empty child list are set here. The type and
	 * lastUpdateTime fields stay null until a subclass assigns them.
	 */
	public Dataset(IWorkspace workspace, String name, String aliasName) {
		this.workspace = workspace;
		this.name = name;
		this.aliasName = aliasName;
		this.subsets = new ArrayList<IDataset>();
	}
	
	/** 输出数据集名称
     * @return 数据集名称
     */
	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/** 获取数据集别名
     * @return 别名
     */
	@Override
	public String getAliasName() {
		return this.aliasName;
	}

	/** 获取数据集类型
     * @return 数据集类型
     */
	@Override
	public DatasetType getType() {
		return this.type;
	}

	/** 最后更新时间
     * @return 更新时间
     */
	@Override
	public Date getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	/** 获取工作空间
     * @return 工作空间
     */
	@Override
	public IWorkspace getWorkspace() {
		return this.workspace;
	}

	/** 获取子数据集
     * @return 子数据集
     */
	@Override
	public List<IDataset> getSubsets() {
		// Returns the list itself, so anything a caller adds shows up in this dataset.
		return this.subsets;
	}
	
	/** 数据集名称
    */
	protected String name;
	
	/** 别名
    */
	protected String aliasName;
	
	/** 数据集类型
    */
	protected DatasetType type;
	
	/** 最后更新时间
    */
	protected Date lastUpdateTime;

	/** 工作空间
    */
	protected IWorkspace workspace;
	
	/** 子数据集
    */
	protected List<IDataset> subsets;
}
