package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

/**
 * 图层对象
 */
public interface IFeatureClass extends IGeoDataset {
    /**
     * 获取空间参考系
     * @return 空间参考系
     */
    public ISpatialReferenceSystem getSpatialReferenceSystem();

    /**
     * 获取数据集范围
     * @return 数据集范围范围[minx,miny,maxx,maxy]
     */
    public IEnvelope getExtent();

    /**
     * 获取要素集的字段集合
     * @return 字段集合
     */
    public IFields getFields();

    /**
     * 获取要素类型
     * @return 要素类型
     */
    public FeatureType getFeatureType();

    /**
     * 获取图层几何类型
     * @return 图层几何类型
     */
    public GeometryType getGeometryType();

    /**
     * 获取图层容差参数
     * @return 图层容差参数
     */
    public Double getTolerance();

    /**
     * 获取坐标系类型
     * @return 坐标系类型
     */
    public CoordinateType getCoordinateType();

    /**
     * 获取ObjectID字段名称
     * @return ObjectID字段名称
     */
    public String getOidFieldName();

    /**
     * 获取图形字段名称
     * @return 图形字段名称
     */
    public String getShapeFieldName();

    /**
     * 获取子类型字段名称
     * @return 子类型字段名称
     */
    public String getSubTypeFieldName();

    /**
     * 数据集新增字段
     */
    public boolean addField(IField field);

    /**
     * 数据集修改字段
     */
    public boolean alterField(String fieldName,IField newField);

    /**
     * 数据集修改字段别名
     */
    public boolean alterFieldAliasName(String fieldName,String newAliasName);

    /**
     * 数据集删除字段
     * @param fieldName 字段名称
     * @return 成功返回true，否者返回false
     */
    public boolean deleteField(String fieldName);

    /**
     * 更新数据集范围
     * @return 数据集范围[minx,miny,maxx,maxy]
     */
    public IEnvelope updateExtent();

    /**
     * 更改数据集范围
     * @param newExtent 数据集范围[minx,miny,maxx,maxy]
     * @return 成功返回true，否则返回false
     */
    public boolean changeExtent(IEnvelope newExtent);

    /**
     * 构建空间索引
     * @return 成功返回true，否则返回false
     */
    public boolean createSpatialIndex();

    /**
     * 删除空间索引
     * @return 成功返回true，否则返回false
     */
    public boolean deleteSpatialIndex();

    /**
     * 按条件查询要素
     * @param filter 查询过滤器
     * @return 要素游标
     */
    public IFeatureCursor searchFeature(IQueryFilter filter);

    /**
     * 新增要素
     * @return 要素游标
     */
    public IFeatureCursor insertFeature();

    /**
     * 批量新增要素
     * @return 要素游标
     */
    public IFeatureCursor batchInsertFeature();

    /**
     * 更新要素
     * @param filter 过滤器
     * @return 要素游标
     */
    public IFeatureCursor updateFeature(IQueryFilter filter);

    /**
     * 删除要素
     * @param oid 要素id
     * @return 成功返回true，否则返回false
     */
    public boolean deleteFeature(Object oid);

    /**
     * 删除要素
     * @param filter 过滤器
     * @return 成功返回true，否则返回false
     */
    public boolean deleteFeature(IQueryFilter filter);

    /**
     * 数据集要素数量
     * @param filter 过滤器
     * @return 数据量
     */
    public long featureCount(IQueryFilter filter);

    /**
     * 获取要素
     * @param oid 要素id
     * @return 要素
     */
    public IFeature getFeature(Object oid);

    /**
     * 从数据集中创建一个要素,(注意因为没有填充扩展字段的属性信息，这个对象并不能插入到表中)
     * @return 要素对象
     */
    public IFeature createFeature();
}
