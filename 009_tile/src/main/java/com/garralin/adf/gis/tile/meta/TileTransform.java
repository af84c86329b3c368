/*
 * Converts between a world-coordinate rectangle and a block of tile columns and rows for one level
 * of a TileSchema. The two public methods switch on the schema's row direction and hand off to a
 * private pair: TMS counts rows upward from the origin, while OSM counts them downward. Each
 * private method looks up the level by ID, takes a tile's world span as resolution times tile
 * width, and does its arithmetic in BigDecimal. World-to-tile rounds outward so that partly
 * covered tiles are included, and tile-to-world treats firstCol + colCount as an exclusive end, so
 * both directions agree on tile edges.
 */
package com.garralin.adf.gis.tile.meta;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 用于世界坐标与瓦片行列号之间的转换
 */
public class TileTransform {

    /**
     * 输入世界坐标以及层级编号，输出覆盖的瓦片范围
     * @param extent 世界坐标范围
     * @param levelId 层级编号
     * @param tileSchema 瓦片金字塔
     * @return 返回瓦片范围
     */
    public static TileRange worldToTile(MapExtent extent, int levelId, TileSchema tileSchema) {
        // A null row direction makes the switch throw NullPointerException; the default branch is
        // reached only by a YAxis constant added without a case here.
        switch (tileSchema.getYaxis()) {
            case TMS:
                return worldToTileTms(extent, levelId, tileSchema);
            case OSM:
                return worldToTileOsm(extent, levelId, tileSchema);
            default:
                throw new RuntimeException("YAxis type was not found");
        }
    }

    /**
     * 输入瓦片范围以及层级编号，输出对应的世界坐标范围
     * @param tileRange 瓦片范围
     * @param levelId 层级编号
     * @param tileSchema 瓦片金字塔
     * @return 返回世界坐标范围
     */
    public static MapExtent tileToWorld(TileRange tileRange, int levelId, TileSchema tileSchema) {
        switch (tileSchema.getYaxis()) {
            case TMS:
                return tileToWorldTms(tileRange, levelId, tileSchema);
            case OSM:
                return tileToWorldOsm(tileRange, levelId, tileSchema);
            default:
                throw new RuntimeException("YAxis type was not found");
        }
    }

    /**
     * TMS金字塔将世界坐标转换为瓦片序号
     * @param extent 世界坐标范围
     * @param levelId 层级编号
     * @param tileSchema 瓦片金字塔描述
     * @return 瓦片构成的范围
     */
    private static TileRange worldToTileTms(MapExtent extent, int levelId, TileSchema tileSchema) {
        // Level IDs are matched, not list positions, so a schema numbered from 1 such as Tianditu
        // throws for 0, while WebMercator accepts 0 to 22.
        LODInfo lodInfo = tileSchema.getLodInfos().stream().filter(t -> t.getLevelID().equals(levelId)).findFirst().orElse(null);
        if (lodInfo == null)
            throw new RuntimeException(levelId + "级别不存在");

        BigDecimal originX = BigDecimal.valueOf(tileSchema.getOriginX());
        BigDecimal originY = BigDecimal.valueOf(tileSchema.getOriginY());
        //考虑到浮点数精度问题，采用decimal进行计算
        BigDecimal lodResolution = BigDecimal.valueOf(lodInfo.getResolution());
        // The world span of one tile at this level; for Tianditu level 1 it is 0.703125 * 256 =
        // 180.
        BigDecimal xDistance = lodResolution.multiply(BigDecimal.valueOf(tileSchema.getWidth()));
        BigDecimal yDistance = lodResolution.multiply(BigDecimal.valueOf(tileSchema.getWidth()));

        //原点应该是瓦片的最左下角，计算当前经纬度距离左下角的行列号
        int minX = extent.getMinX().subtract(originX).divide(xDistance, 25, RoundingMode.HALF_UP).setScale(0, RoundingMode.FLOOR).intValue();
        int minY = extent.getMinY().subtract(originY).divide(yDistance, 25, RoundingMode.HALF_UP).setScale(0, RoundingMode.FLOOR).intValue();
        // Each offset is divided at 25 decimal places, then floored for the lower index and ceiled
        // for the upper one, so a partly covered tile counts; for Tianditu level 1 and x from 10
        // to 100, (10 + 180) / 180 = 1.06 floors to 1 and (100 + 180) / 180 = 1.56 ceils to 2.
        int maxX = extent.getMaxX().subtract(originX).divide(xDistance, 25, RoundingMode.HALF_UP).setScale(0, RoundingMode.CEILING).intValue();
        int maxY = extent.getMaxY().subtract(originY).divide(yDistance, 25, RoundingMode.HALF_UP).setScale(0, RoundingMode.CEILING).intValue();
        // Each count is the upper index minus the lower one, so the upper index is exclusive: the
        // example gives first column 1 and one column, and edges lying exactly on tile boundaries
        // add no extra tile.
        return new TileRange(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * TMS金字塔将瓦片序号转换成世界坐标
     * @param tileRange 瓦片范围
     * @param levelId 层级编号
     * @param tileSchema 瓦片金字塔描述
     * @return 世界范围
     */
    private static MapExtent tileToWorldTms(TileRange tileRange, int levelId, TileSchema tileSchema) {
        LODInfo lodInfo = tileSchema.getLodInfos().stream().filter(t -> t.getLevelID().equals(levelId)).findFirst().orElse(null);
        if (lodInfo == null)
            throw new RuntimeException(levelId + "级别不存在");

        BigDecimal originX = BigDecimal.valueOf(tileSchema.getOriginX());
        BigDecimal originY = BigDecimal.valueOf(tileSchema.getOriginY());
        //考虑到浮点数精度问题，采用decimal进行计算
        BigDecimal lodResolution = BigDecimal.valueOf(lodInfo.getResolution());
        BigDecimal xDistance = lodResolution.multiply(BigDecimal.valueOf(tileSchema.getWidth()));
        BigDecimal yDistance = lodResolution.multiply(BigDecimal.valueOf(tileSchema.getWidth()));

        //计算对应的矩形框
        BigDecimal minX = BigDecimal.valueOf(tileRange.getFirstCol()).multiply(xDistance).add(originX);
        BigDecimal minY = BigDecimal.valueOf(tileRange.getFirstRow()).multiply(yDistance).add(originY);
        // Adding the count before scaling gives the far edge of the last tile, so column 1 with
        // count 1 at Tianditu level 1 maps back to x from 0 to 180.
        BigDecimal maxX = BigDecimal.valueOf(tileRange.getFirstCol() + tileRange.getColCount()).multiply(xDistance).add(originX);
        BigDecimal maxY = BigDecimal.valueOf(tileRange.getFirstRow() + tileRange.getRowCount()).multiply(yDistance).add(originY);
        return new MapExtent(minX, minY, maxX, maxY);
    }

    /**
     * OSM金字塔将世界坐标转换为瓦片序号
     * @param extent 世界坐标范围
     * @param levelId 层级编号
     * @param tileSchema 瓦片金字塔描述
     * @return 瓦片构成的范围
     */
    private static TileRange worldToTileOsm(MapExtent extent, int levelId, TileSchema tileSchema) {
        LODInfo lodInfo = tileSchema.getLodInfos().stream().filter(t -> t.getLevelID().equals(levelId)).findFirst().orElse(null);
        if (lodInfo == null)
            throw new RuntimeException(levelId + "级别不存在");

        //如果是OSM金字塔，则y方向反过来
        BigDecimal originX = BigDecimal.valueOf(tileSchema.getOriginX());
        BigDecimal originY = BigDecimal.valueOf(tileSchema.getOriginY());
        //考虑到浮点数精度问题，采用decimal进行计算
        BigDecimal lodResolution = BigDecimal.valueOf(lodInfo.getResolution());
        BigDecimal xDistance = lodResolution.multiply(BigDecimal.valueOf(tileSchema.getWidth()));
        BigDecimal yDistance = lodResolution.multiply(BigDecimal.valueOf(tileSchema.getWidth()));

        int minX = extent.getMinX().subtract(originX).divide(xDistance, 25, RoundingMode.HALF_UP).setScale(0, RoundingMode.FLOOR).intValue();
        // Rows grow downward from originY, so the first row comes from the top edge maxY; for
        // Tianditu level 1 and y from 10 to 50, (90 - 50) / 180 = 0.22 floors to row 0 and (90 -
        // 10) / 180 = 0.44 ceils to 1, giving one row.
        int minY = originY.subtract(extent.getMaxY()).divide(yDistance, 25, RoundingMode.HALF_UP).setScale(0, RoundingMode.FLOOR).intValue();
        int maxX = extent.getMaxX().subtract(originX).divide(xDistance, 25, RoundingMode.HALF_UP).setScale(0, RoundingMode.CEILING).intValue();
        int maxY = originY.subtract(extent.getMinY()).divide(yDistance, 25, RoundingMode.HALF_UP).setScale(0, RoundingMode.CEILING).intValue();
        return new TileRange(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * OSM金字塔将瓦片序号转换成世界坐标
     * @param tileRange 瓦片范围
     * @param levelId 层级编号
     * @param tileSchema 瓦片金字塔描述
     * @return 世界范围
     */
    private static MapExtent tileToWorldOsm(TileRange tileRange, int levelId, TileSchema tileSchema) {
        LODInfo lodInfo = tileSchema.getLodInfos().stream().filter(t -> t.getLevelID().equals(levelId)).findFirst().orElse(null);
        if (lodInfo == null)
            throw new RuntimeException(levelId + "级别不存在");

        BigDecimal originX = BigDecimal.valueOf(tileSchema.getOriginX());
        BigDecimal originY = BigDecimal.valueOf(tileSchema.getOriginY());

        //考虑到浮点数精度问题，采用decimal进行计算
        BigDecimal lodResolution = BigDecimal.valueOf(lodInfo.getResolution());
        BigDecimal xDistance = lodResolution.multiply(BigDecimal.valueOf(tileSchema.getWidth()));
        BigDecimal yDistance = lodResolution.multiply(BigDecimal.valueOf(tileSchema.getWidth()));

        //计算对应的矩形框
        BigDecimal minX = BigDecimal.valueOf(tileRange.getFirstCol()).multiply(xDistance).add(originX);
        // The bottom edge lies below the last row, so row 0 with count 1 at Tianditu level 1 gives
        // minY = 90 - 180 = -90 and maxY = 90.
        BigDecimal minY = originY.subtract(BigDecimal.valueOf(tileRange.getFirstRow() + tileRange.getRowCount()).multiply(yDistance));
        BigDecimal maxX = BigDecimal.valueOf(tileRange.getFirstCol() + tileRange.getColCount()).multiply(xDistance).add(originX);
        BigDecimal maxY = originY.subtract(BigDecimal.valueOf(tileRange.getFirstRow()).multiply(yDistance));
        return new MapExtent(minX, minY, maxX, maxY);
    }
}
