package com.garralin.adf.gis.basic.geometry;

/**
 * 本处未定义ogr对象
 *  
 */
public interface IGeometry {
    /**
     * 返回OGR 几何对象里面。
     */
    public Object getObject();

    /**
     * 几何类型
     *
     * @return GeometryType
     */
    public GeometryType getType();

    /**
     * 获取几何坐标类型
     *
     * @return 坐标类型
     */
    public CoordinateType getCoordinateType();

    /**
     * 修改坐标类型，不支持到降维（如3D 转成2D）
     *
     * @param coordinateType 坐标类型
     */
    public void changeDimension(CoordinateType coordinateType);

    /**
     * 获取几何外包矩形
     *
     * @return 外包矩形
     */
    public IEnvelope getEnvelope();

    /**
     * 几何对象转换为Wtk
     *
     * @return Wtk字符串
     */
    public String toWkt();

    /**
     * 几何对象转换为EWKT，带srid
     *
     * @param srid srid
     * @return Wtk字符串
     */
    public String toEWkt(int srid);

    /**
     * 几何对象转换为Wkb字节数组
     *
     * @return Wkb字节数组
     */
    public byte[] toWkb();

    /**
     * 几何对象转换为EWkb字节数组,Geometry前4个字节是srid，即EWKB
     *
     * @param srid srid
     * @return EWkb字节数组
     */
    public byte[] toEWkb(int srid);

    /**
     * 判断是否为空几何
     *
     * @return 是否为空几何
     */
    public boolean isEmpty();

    /**
     * 克隆
     *
     * @return 几何对象
     */
    public IGeometry clone();

    /**
     * 几何是否合法
     *
     * @return 是否合法
     */
    public boolean isValid();

    /**
     * 使几何合法
     *
     * @return 合法几何
     */
    public IGeometry makeValid();

    /**
     * 简化几何
     *
     * @param tolerance 容差
     * @return 几何对象
     */
    public IGeometry simplify(double tolerance);

    /**
     * 缓冲面
     *
     * @param distance 缓冲半径
     * @return 几何对象
     */
    public IGeometry buffer(double distance);

    /**
     * 几何差
     *
     * @param geometry 几何对象
     * @return 几何对象
     */
    public IGeometry difference(IGeometry geometry);

    /**
     * 几何交
     *
     * @param geometry 几何对象
     * @return 几何对象
     */
    public IGeometry intersection(IGeometry geometry);

    /**
     * 几何并
     *
     * @param geometry 几何对象
     * @return 几何对象
     */
    public IGeometry union(IGeometry geometry);

    /**
     * 投影到新坐标系
     *
     * @param sourceSpatialReference 源坐标系
     * @param destSpatialReference 目标坐标系
     * @return 几何对象
     */
    public IGeometry projectToCopy(ISpatialReferenceSystem sourceSpatialReference,
                                   ISpatialReferenceSystem destSpatialReference);

    /**
     * 将几何投影到新的坐标系
     *
     * @param sourceSpatialReference 源坐标系
     * @param destSpatialReference 目标坐标系
     * @return bool
     */
    public boolean project(ISpatialReferenceSystem sourceSpatialReference,
                           ISpatialReferenceSystem destSpatialReference);

    /**
     * 判断此几何对象是否包含另一个几何对象。
     *
     * @param geometry 几何对象
     * @return bool
     */
    public boolean contains(IGeometry geometry);

    /**
     * 判断此几何对象是否与另一个几何对象相交。
     *
     * @param geometry 几何对象
     * @return bool
     */
    public boolean intersects(IGeometry geometry);

    /**
     * 判断此几何对象是否与另一个几何对象交叉。
     *
     * @param geometry 几何对象
     * @return bool 条件满足返回true，反之返回false。
     */
    public boolean crosses(IGeometry geometry);

    /**
     * 判断此几何对象是否与另一个几何对象不相交。（与intersects取反)
     *
     * @param geometry 几何对象
     * @return bool
     */
    public boolean disjoint(IGeometry geometry);

    /**
     * 判断此几何对象是否等于另一个几何对象。
     *
     * @param geometry 几何对象
     * @return bool
     */
    public boolean equals(IGeometry geometry);

    /**
     * 判断此几何对象是否与另一个几何对象重叠。
     *
     * @param geometry 几何对象
     * @return bool
     */
    public boolean overlaps(IGeometry geometry);

    /**
     * 两个几何对象之间是否至少有一个公共边界点。
     *
     * @param geometry 几何对象
     * @return 是否相接
     */
    public boolean touches(IGeometry geometry);

    /**
     * 是否在内部
     *
     * @param geometry 几何对象
     * @return bool
     */
    public boolean within(IGeometry geometry);
}
