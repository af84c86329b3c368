package com.garralin.adf.gis.tile;

import java.util.List;

/**
 * 地图瓦片数据集接口
 *
 */
public interface ITileDataset {

    /**
     * 获取数据集名称
     * @return 数据集名称
     */
    String getName();

    /**
     * 获取数据集别名
     * @return 数据集别名
     */
    String getAliasName();

    /**
     * 获取数据集瓦片类型
     * @return 瓦片类型
     */
    TileType getType();

    /**
     * 获取瓦片描述串，若数据集不存在则返回null
     * @return
     */
    TileMeta getTileMeta();

    /**
     * 更新瓦片描述串
     * @param tileMeta
     * @return 是否更新成功
     */
    boolean updateTileMeta(TileMeta tileMeta);

    /**
     * 获取当前数据集包含的层级数
     * @return
     */
    List<Integer> getAllLevels();

    /**
     * 从数据集中判断瓦片是否存在
     * @param level 瓦片层级
     * @param row   瓦片行号
     * @param col   瓦片列号
     * @return
     */
    boolean existTile(int level, int row, int col);

    /**
     * 从数据集中获取瓦片
     * @param level 瓦片层级
     * @param row   瓦片行号
     * @param col   瓦片列号
     * @return
     */
    TileData getTile(int level, int row, int col);

    /**
     * 从数据集中删除瓦片
     * @param level 瓦片层级
     * @param row   瓦片行号
     * @param col   瓦片列号
     * @return
     */
    boolean deleteTile(int level, int row, int col);

    /**
     * 写入瓦片
     * @param tile
     * @param overwrite 是否重写瓦片类数据
     * @return
     */
    boolean writeTile(TileData tile, boolean overwrite);

    /**
     * 开始写瓦片
     */
    void startWrite();

    /**
     * 结束写瓦片
     * @param save 是否保存
     */
    void commitWrite(boolean save);
}
