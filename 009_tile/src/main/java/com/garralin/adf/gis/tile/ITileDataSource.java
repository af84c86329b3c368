package com.garralin.adf.gis.tile;

import java.util.List;

/**
 * 瓦片数据源接口
 *
 */
public interface ITileDataSource {

    /**
     * 获取当前数据源连接字符串
     * @return
     */
    String getConnectionString();

    /**
     * 连接数据源
     * @return
     */
    boolean connect();

    /**
     * 关闭数据源
     */
    void close();

    /**
     * 获取数据源中的数据集
     * @return
     */
    List<ITileDataset> getDatasets();

    /**
     * 获取数据源中指定类型的数据集
     * @param types
     * @return
     */
    List<ITileDataset> getDatasets(TileType... types);

    /**
     * 根据名称获取瓦片数据集
     * @param name 名称
     * @return
     */
    ITileDataset getDataset(String name);

    /**
     * 创建瓦片数据集
     * @param tileMeta 瓦片数据集描述窜
     * @return 创建的瓦片数据集，若重名直接返回原数据集
     */
    ITileDataset createDataset(TileMeta tileMeta);

    /**
     * 删除指定瓦片数据集
     * @param name 瓦片数据集名称
     */
    void deleteDataset(String name);
}
