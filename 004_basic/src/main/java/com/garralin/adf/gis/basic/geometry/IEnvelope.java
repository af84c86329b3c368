/*
 * Bounding-box contract layered on IGeometry, exposing settable X, Y, Z and M ranges, width,
 * height and expansion. GeometryFunc.createEnvelope builds one from X/Y bounds given in the same
 * xmin, ymin, xmax, ymax order that setRange takes.
 */
package com.garralin.adf.gis.basic.geometry;

public interface IEnvelope extends IGeometry {

    double getXMin();

    void setXMin(double xmin);

    double getYMin();

    void setYMin(double ymin);

    double getXMax();

    void setXMax(double xMax);

    double getYMax();

    void setYMax(double ymax);

    void setRange(double xmin, double ymin, double xmax, double ymax);

    double getZMin();

    void setZMin(double minz);

    double getZMax();

    void setZMax(double maxz);

    double getMMin();

    void setMMin(double m);

    double getMMax();

    void setMMax(double m);

    /**
     * 外包矩形的宽度。
     *
     */
    double getWidth();
    /**
     * 外包矩形的高度。
     *
     */
    double getHeight();

    /**
     * 将外包矩形进行扩展。
     *
     * @param cx 宽度（x方向）增加的数量
     * @param cy 高度（y方向）增加的数量
     * @param bMorph 为True时x,y方向的正负都扩展，为false时只向正向扩展。如果cx,cy为负数，bMorph为False可以进行收缩。
     */
    void expand(double cx, double cy, boolean bMorph);
}
