package com.garralin.atlas.datasource.gis.basic;

/**
 * Geometry wrapper; GeometryFactory expects every instance to be an OgrGeometry.
 */
public interface IGeometry {

    /// <summary>
    /// 获取底层原生几何对象
    /// </summary>
    Object getObject();

    /// <summary>
    /// 几何对象类型
    /// </summary>
    GeometryType getGeometryType();

    /// <summary>
    /// 获取几何对象的坐标类型
    /// </summary>
    CoordinateType getCoordinateType();

    /// <summary>
    /// 获取几何对象的外包矩形
    /// </summary>
    IEnvelope GetEnvelope();

    /// <summary>
    /// 导出wkt
    /// </summary>
    String toWkt();

    /// <summary>
    /// 导出wkb
    /// </summary>
    byte[] toWkb();

    /// <summary>
    /// is empty?
    /// </summary>
    boolean isEmpty();

    /// <summary>
    /// clone
    /// </summary>
    IGeometry clone();

    /// <summary>
    /// 缓冲区分析
    /// </summary>
    /// <param name="distanceMetre">缓冲半径大小</param>
    /// <returns>缓冲区几何对象</returns>
    IGeometry buffer(double distanceMetre);

    /// <summary>
    /// 相减
    /// </summary>
    /// <param name="oterGeo">被减对象</param>
    /// <returns>相减结果</returns>
    IGeometry difference(IGeometry oterGeo);

    /// <summary>
    /// 相交分析
    /// </summary>
    /// <param name="oterGeo">另外一个对象</param>
    IGeometry intersection(IGeometry oterGeo);

    /// <summary>
    /// 合并相交对象
    /// </summary>
    /// <param name="oterGeo">另外一个对象</param>
    /// <returns>合并后的几何数据</returns>
    IGeometry union(IGeometry oterGeo);

    /// <summary>
    /// 按照指定坐标系变换，生成新的几何对象
    /// </summary>
    /// <param name="srcSS">源几何对象投影坐标</param>
    /// <param name="tarSS">目标几何对象投影坐标</param>
    /// <returns>投影后的几何对象</returns>
    IGeometry projectToCopy(ISpatialReferenceSystem srcSS, ISpatialReferenceSystem tarSS);

    /// <summary>
    /// 按照指定坐标系变换
    /// </summary>
    /// <param name="srcSS">源几何对象投影坐标</param>
    /// <param name="tarSS">目标几何对象投影坐标</param>
    /// <returns>投影是否成功</returns>
    boolean project(ISpatialReferenceSystem srcSS, ISpatialReferenceSystem tarSS);

    /**
     * 二维平面判断拓扑关系
     * @param other 另外一个几何
     */
    boolean contains(IGeometry other);

    /**
     * Like contains, each predicate checks the 2D topological relation with the other geometry.
     */
    boolean crosses(IGeometry other);

    boolean disjoint(IGeometry other);

    /**
     * This overload takes an IGeometry, so it does not override Object.equals.
     */
    boolean equals(IGeometry other);

    boolean overlaps(IGeometry other);

    boolean touches(IGeometry other);

    boolean within(IGeometry other);

}
