package com.garralin.atlas.datasource.gis.basic;

/**
 * 矩形接口
 *
 */
public interface IEnvelope extends IGeometry {

    /**
     * xmin
     */
    double getXmin();

    /**
     * ymin
     */
    double getYmin();

    /**
     * xmax
     */
    double getXmax();

    /**
     * ymax
     */
    double getYmax();

    /**
     * 设置范围
     * @param xmin 最小x
     * @param xmax 最大x
     * @param ymin 最小y
     * @param ymax 最大y
     */
    void setRange(double xmin, double xmax, double ymin, double ymax);

    /**
     * zmin
     */
    double getZmin();

    /**
     * 设置zmin
     */
    void setZmin(double zmin);

    /**
     * zmax
     */
    double getZmax();

    /**
     * 设置zmax
     */
    void setZmax(double zmax);

    /**
     * mmin
     */
    double getMmin();

    /**
     * 设置mmin
     */
    void setMmin(double mmin);

    /**
     * mmax
     */
    double getMmax();

    /**
     * 设置mmax
     */
    void setMmax(double mmax);

}
