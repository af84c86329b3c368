package com.garralin.atlas.datasource.gis;

import java.util.List;

/** 工作空间接口
*/
public interface IWorkspace {
	/** 获取工作空间连接字符串
     * @return 连接字符串
     */
	String getConnectionString();

	/** 获取工作空间类型
     * @return 工作空间类型
     */
	String getType();
	
	/** 获取工作空间是否已经打开
     * @return 工作空间是否已经打开
     */
	boolean getOpened();

	/** 打开工作空间
     * @return 是否打开成功
     */
	boolean open();

	/** 关闭工作空间
     */
	void close();

	/** 获取数据集
     * @return 数据集
     */
	List<IDataset> getDatasets();
	
	/** 获取数据集
     * @param recursive 是否递归获取
     * @param datasetTypes 数据集类型
     * @return 数据集
     */
	List<IDataset> getDatasets(boolean recursive, DatasetType... datasetTypes);
	
	/** 获取数据集名称列表
     * @param recursive 是否递归获取
     * @param datasetType 数据集类型
     * @return 数据集名称列表
     */
	List<String> getDatasetNames(boolean recursive, DatasetType datasetType);
	
	/** 判断数据集是否存在
     * @param datasetType 数据集类型
     * @param name 数据集名称
     * @return 数据集是否存在
     */
	boolean datasetExist(DatasetType datasetType, String name);
}
