/*
 * Describes a tile pyramid: coordinate system, origin, tile pixel size, row direction, DPI and a
 * list of levels, each with a resolution and a scale. It also builds four preset schemas once, in
 * a static initializer. Every preset halves resolution and scale from one level to the next.
 * TileTransform reads the origin, width, row direction and level list to map coordinates to tile
 * rows and columns, and it finds levels by level ID.
 */
package com.garralin.adf.gis.tile.meta;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 瓦片格式描述
 */
@Data
public class TileSchema {

    //region 私有变量

    /**
     * 瓦片坐标系
     */
    private SpatialReference spatialReference;

    /**
     * 瓦片原点X坐标
     */
    private Double originX;

    /**
     * 瓦片原点Y坐标
     */
    private Double originY;

    /**
     * 瓦片宽度
     */
    private Integer width;

    /**
     * 瓦片高度
     */
    private Integer height;

    /**
     * 瓦片Y轴方向定义，默认OSM（左上角为0），TMS为左下角为0
     */
    private YAxis yaxis = YAxis.OSM;

    /**
     * DPI
     */
    private Double dpi = 96.0;

    /**
     * 金字塔配置
     */
    private List<LODInfo> lodInfos;

    //endregion

    //region 常用规范配置

    public static TileSchema Tianditu;
    public static TileSchema WebMercator;
    public static TileSchema ArcGIS;
    public static TileSchema TerrainV20;

    static {
        //region Tianditu Schema

        /**
         * 天地图瓦片服务Schema
         */
        List<LODInfo> tianditulodInfos = new ArrayList<>();

        //原始分辨率0.703125
        double initResolution = 0.703125;
        //原始比例尺
        double initScale = 295829355.45;

        // Builds 22 levels numbered 1 to 22, so level ID 0 is absent and TileTransform throws for
        // it with this schema; at level 1 a 256-pixel tile spans 0.703125 * 256 = 180 units, so
        // two columns cover -180 to 180.
        for (int i = 0; i < 22; i++) {
            LODInfo lodInfo = new LODInfo();

            lodInfo.setLevelID(i + 1);
            // Dividing by Math.pow(2, i) gives level 1 = 0.703125, level 2 = 0.3515625 and so on,
            // halving at each step.
            lodInfo.setResolution(initResolution / Math.pow(2, i));
            lodInfo.setScale(initScale / Math.pow(2, i));
            tianditulodInfos.add(lodInfo);
        }

        // The presets are shared static instances with Lombok setters, so a change made through a
        // setter is seen by every caller that uses the preset.
        Tianditu = new TileSchema();
        Tianditu.spatialReference = SpatialReference.CGCS2000;
        Tianditu.dpi = 96.0;
        Tianditu.originX = -180.0;
        Tianditu.originY = 90.0;
        Tianditu.width = 256;
        Tianditu.height = 256;
        Tianditu.yaxis = YAxis.OSM;
        Tianditu.lodInfos = tianditulodInfos;

        //endregion

        //region ArcGIS Schema

        /**
         * ArcGIS瓦片服务Schema
         */
        double S = 0.7031250000000002;
        double SS = 295497593.05875003;

        List<LODInfo> arcgislodInfos = new ArrayList<>();
        //层级编号从0开始
        for (int i = 0; i <= 22; i++) {
            LODInfo lodInfo = new LODInfo();

            // The loop runs while i <= 22, which gives 23 levels numbered 0 to 22, one more than
            // Tianditu; level 0 takes the full S resolution.
            lodInfo.setLevelID(i);
            lodInfo.setResolution(S / Math.pow(2, i));
            lodInfo.setScale(SS / Math.pow(2, i));
            arcgislodInfos.add(lodInfo);
        }
        ArcGIS = new TileSchema();
        ArcGIS.spatialReference = SpatialReference.WGS84;
        ArcGIS.dpi = 96.0;
        ArcGIS.originX = -180.0;
        ArcGIS.originY = 90.0;
        ArcGIS.width = 256;
        ArcGIS.height = 256;
        ArcGIS.yaxis = YAxis.OSM;
        ArcGIS.lodInfos = arcgislodInfos;

        //endregion

        //region WebMercator

        double WCS = 156543.032;
        double WcsScale = 591658710.9091299;

        //金字塔信息
        List<LODInfo> webmecatorlodInfos = new ArrayList<>();
        //层级编号从0开始
        for (int i = 0; i <= 22; i++) {
            LODInfo lodInfo = new LODInfo();

            lodInfo.setLevelID(i);
            lodInfo.setResolution(WCS / Math.pow(2, i));
            lodInfo.setScale(WcsScale / Math.pow(2, i));
            webmecatorlodInfos.add(lodInfo);
        }

        WebMercator = new TileSchema();
        WebMercator.spatialReference = SpatialReference.WGS84WebMercator;
        WebMercator.dpi = 96.0;
        // The origin sits half a level-0 tile span left of and above zero: 156543.032 / 2 * 256 =
        // 20037508.096, so one 256-pixel level-0 tile spans from -20037508.096 to 20037508.096.
        WebMercator.originX = -WCS / 2 * 256;
        WebMercator.originY = WCS / 2 * 256;
        WebMercator.width = 256;
        WebMercator.height = 256;
        WebMercator.yaxis = YAxis.OSM;
        WebMercator.lodInfos = webmecatorlodInfos;

        //endregion

        //region TerrainV20瓦片
        //原始分辨率
        S = 5.45454545454545;
        //原始比例尺
        SS = 295497593.05875003;

        List<LODInfo> terrainV20lodInfos = new ArrayList<>();

        for (int i = 0; i < 22; i++) {
            LODInfo lodInfo = new LODInfo();
            // Numbered 1 to 22 like Tianditu, so level ID 1 takes the starting resolution S.
            lodInfo.setLevelID(i + 1);
            lodInfo.setResolution(S / Math.pow(2, i));
            lodInfo.setScale(SS / Math.pow(2, i));
            terrainV20lodInfos.add(lodInfo);
        }

        TerrainV20 = new TileSchema();
        TerrainV20.spatialReference = SpatialReference.CGCS2000;
        TerrainV20.dpi = 96.0;
        TerrainV20.originX = -180.0;
        TerrainV20.originY = 90.0;
        // Tiles are 33 by 33 pixels, so a level-1 tile spans 5.45454545454545 * 33 ≈ 180 units
        // from the origin.
        TerrainV20.width = 33;
        TerrainV20.height = 33;
        TerrainV20.yaxis = YAxis.OSM;
        TerrainV20.lodInfos = terrainV20lodInfos;

        //endregion
    }

    //endregion
}
