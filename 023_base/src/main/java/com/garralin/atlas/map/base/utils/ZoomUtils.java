/*
 * Picks a map zoom level for a WGS84 bounding box. It finds the most detailed level whose
 * degrees-per-pixel resolution, multiplied by a fixed 1366 by 700 pixel view, covers both the
 * box's width and height.
 */
package com.garralin.atlas.map.base.utils;

/**
 * @ClassName ZoomUtils
 * @Description 根据范围计算缩放级别
 **/
public class ZoomUtils {

    // 各级别每像素对应的经纬度跨度
    private static final double[] resolution = new double[]{
            1.40625,
            0.703125,
            0.3515625,
            0.17578125,
            0.087890625,
            0.0439453125,
            0.02197265625,
            0.010986328125,
            0.0054931640625,
            0.00274658203125,
            0.001373291015625,
            0.0006866455078125,
            0.00034332275390625,
            0.000171661376953125,
            8.58306884765625e-05,
            4.291534423828125e-05,
            2.145767211914062e-05,
            1.072883605957031e-05,
            5.36441802978515e-06,
            2.68220901489257e-06,
            1.341104507446289e-06,
            6.705522537231445e-07,
    };
    private static final int pxWidth = 1366;
    private static final int pxHeight = 700;
    private static final int MIN_LEVEL=5;

    /**
     *@Description 根据wgs84坐标获取zoom
     */
    public static Integer getZoom(Double left,Double top,Double right,Double bottom){
        if(left==null || top==null || right==null || bottom==null){
            return null;
        }
        double dataWidth=Math.abs(right-left);
        double dataHeight=Math.abs(top-bottom);

        // Scanning from the finest level down returns the highest level that fits. For example, a
        // 10 by 5 degree box fails at level 8, where 0.0054931640625 × 1366 ≈ 7.5 < 10. It fits at
        // level 7, about 15.0 by 7.7 degrees, so 7 is returned. A zero-size box returns 21.
        for (int i = resolution.length - 1; i >= 0; i--) {
            double width = resolution[i] * pxWidth;
            double height = resolution[i] * pxHeight;
            if(width > dataWidth && height > dataHeight){
                return i;
            }
        }
        // Reached only when the box exceeds even level 0's view of about 1920.9 by 984.4 degrees.
        return MIN_LEVEL;
    }

}
