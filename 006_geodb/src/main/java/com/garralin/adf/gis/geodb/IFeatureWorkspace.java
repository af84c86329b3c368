package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.raster.info.PixelDataType;

import java.util.List;
import java.util.Map;

/**
 * 要素工作空间
 */
public interface IFeatureWorkspace {

    /**
     * 获取连接字串
     * @return 连接字串
     */
    public String getConnectionString();

    /**
     * 获取工作空间工厂
     */
    public IWorkspaceFactory getWorkspaceFactory();

    /**
     * 工作空间是否已打开
     * @return 打开标识
     */
    public boolean getOpened();

    /**
     * 打开工作空间
     * @return 成功返回true，否则返回false
     */
    public boolean open();

    /**
     * 关闭工作空间
     */
    public void close();

    /**
     * 复制
     */
    public IFeatureWorkspace clone();

    /**
     * 同步更新数据集信息
     */
    public void synchronize();

    /**
     * 同步更新数据集信息
     */
    public void synchronizeDataset(String datasetName);

    /**
     * 获取所有数据集合，仅返回顶层数据集对象，不包含子集对象
     * @return 数据集合
     */
    public List<IGeoDataset> getDatasets();

    /**
     * 获取指定数据类型的数据集合
     * @param types 类型
     * @return 数据集合
     */
    public List<IGeoDataset> getDatasets(GeoDatasetType... types);

    /**
     * 获取指定数据类型的数据名称集合
     * @param type 类型
     * @return 数据集合
     */
    public List<String> getDatasetNames(GeoDatasetType type);

    /**
     * 判断数据集是否存在
     * @param name 数据集名称
     * @return 存在返回true，否则返回false
     */
    public boolean datasetExist(String name);

    /**
     * 打开通用数据集对象
     * @param datasetName 数据集名称
     * @return 数据集对象
     */
    public IGeoDataset openGeoDataset(String datasetName);

    /**
     * 当前数据库是否处于事务状态
     * @return 处在事务中返回true
     */
    public boolean getInTransaction();

    /**
     * 开始事物处理
     */
    public void beginTransaction();
    /**
     * 事物提交
     */
    public void commitTransaction();
    /**
     * 事物回滚
     */
    public void rollbackTransaction();
    /**
     * 执行无返回结果集的的sql语句
     * @param sql 执行的sql语句
     * @return 结果（影响的行数）
     */
    public int excuteSql(String sql);

    /**
     * 执行无返回结果集的的sql语句
     * @param sql 执行的sql语句
     * @param params 参数列表
     * @return 结果（影响的行数）
     */
    public int excuteSql(String sql,Object... params);

    /**
     * 执行有返回结果的的sql语句
     * @param sql 执行的sql语句
     * @return 结果游标
     */
    public ICursor excuteQuerySql(String sql);

    /**
     * 执行有返回结果的的sql语句并返回第一条记录的第一个字段
     * @param sql 执行的sql语句
     * @param params 参数列表
     * @return 结果值
     */
    public Object queryScalar(String sql,Object... params);

    /**
     * 执行有返回结果的的sql语句并返回一条记录
     * @param sql 执行的sql语句
     * @param params 参数列表
     * @return 结果值
     */
    public Map<String,Object> queryOne(String sql,Object... params);

    /**
     * 执行有返回结果的的sql语句并返回多条记录
     * @param sql 执行的sql语句
     * @param params 参数列表
     * @return 结果值
     */
    public List<Map<String,Object>> queryList(String sql,Object... params);

    /**
     * 判断sql查询数据是否存在，仅支持COUNT(1)语句
     * @param sql 执行的sql语句
     * @param params 参数列表
     * @return 存在返回true，否则返回false
     */
    public boolean dataExist(String sql,Object... params);

    /**
     * 打开数据集合
     * @param datasetName 数据集名称
     * @return 数据集对象
     */
    public IFeatureDataset openFeatureDataset(String datasetName);
    /**
     * 创建数据集
     * @param datasetName 数据集名称
     * @param spatialReferenceSystem 空间参考系
     * @return 数据集对象
     */
    public IFeatureDataset createFeatureDataset(String datasetName, ISpatialReferenceSystem spatialReferenceSystem);

    /**
     * 打开要素类
     * @param featureName 图层名称，同时也是表名
     * @return 要素类
     */
    public IFeatureClass openFeatureClass(String featureName);

    /**
     * 创建要素类
     * @param featureName 图层名称，同时也是表名
     * @param fields 要素字段集合
     * @param featureType 要素类型
     * @param featureAliasName 要素别名（描述）
     * @param configKeyword 配置关键字
     * @return 要素类
     */
    public IFeatureClass createFeatureClass(String featureName, IFields fields, FeatureType featureType, String featureAliasName, String configKeyword);

    /**
     * 打开表
     * @param tableName 表名称
     * @return 表对象
     */
    public ITable openTable(String tableName);

    /**
     * 创建表
     * @param tableName 表名称
     * @param fields 字段集合
     * @return 表对象
     */
    public ITable createTable(String tableName,IFields fields);

    /**
     * 打开表格视图
     * @param tableName 视图名称
     * @return 表格视图对象
     */
    public ITableView openTableView(String tableName);

    /**
     * 创建表格视图
     * @param tableViewName 视图名称
     * @param definitionSql 视图sql
     * @return 表格视图对象
     */
    public ITableView createTableView(String tableViewName,String definitionSql);

    /**
     * 打开镶嵌数据集
     * @param datasetName 镶嵌数据集名称
     * @return 镶嵌数据集
     */
    public IMosaicDataset openMosaicDataset(String datasetName);

    /**
     * 创建镶嵌数据集
     * @param mosaicDatasetName 镶嵌数据集名称
     * @param fields 添加额外字段
     * @param spatialReferenceSystem 数据集空间参考系
     * @param bandCount 影像波段数量
     * @param pixelType 影像像素类型
     * @return 镶嵌数据集
     */
    public IMosaicDataset createMosaicDataset(String mosaicDatasetName, IFields fields, ISpatialReferenceSystem spatialReferenceSystem, int bandCount, PixelDataType pixelType);

    /**
     * 创建分组数据集
     * @param datasetName 数据集名称
     * @param aliasName 别名（描述）
     */
    public IGroupDataset createGroupDataset(String datasetName, String aliasName);

    /**
     * 打开分组数据集
     * @param datasetName 数据集名称
     */
    public IGroupDataset openGroupDataset(String datasetName);
}
