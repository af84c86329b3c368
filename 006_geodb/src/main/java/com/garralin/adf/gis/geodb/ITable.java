package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

/**
 * 表数据集对象
 */
public interface ITable extends IGeoDataset {

    /**
     * 获取ObjectID字段名称
     * @return ObjectID字段名称
     */
    public String getOidFieldName();

    /**
     * 获取要素集的字段集合
     * @return 字段集合
     */
    public IFields getFields();

    /**
     * 数据集新增字段
     * @param field 待新增字段
     * @return 数据集新增字段
     */
    public boolean addField(IField field);

    /**
     * 数据集修改字段
     * @param fieldName 原字段名称
     * @param newField 新字段
     * @return 数据集修改字段
     */
    public boolean alterField(String fieldName,IField newField);

    /**
     * 数据集修改字段别名
     * @param fieldName 原字段名称
     * @param newAliasName 字段别名
     * @return 数据集修改字段别名
     */
    public boolean alterFieldAliasName(String fieldName,String newAliasName);

    /**
     * 数据集删除字段
     * @param fieldName 字段名称
     * @return 成功返回true，否者返回false
     */
    public boolean deleteField(String fieldName);

    /**
     * 按条件查询
     * @param filter 查询过滤器
     * @return 游标
     */
    public ICursor searchRow(IQueryFilter filter);

    /**
     * 新增数据
     * @return 游标
     */
    public ICursor insertRow();

    /**
     * 批量新增数据
     * @return 游标
     */
    public ICursor batchInsertRow();

    /**
     * 更新数据
     * @param filter 查询过滤器
     * @return 游标
     */
    public ICursor updateRow(IQueryFilter filter);

    /**
     * 删除数据
     * @param oid 被删除要素ID
     * @return 成功返回true,否者返回false
     */
    public boolean deleteRow(Object oid);

    /**
     * 删除数据
     * @param filter 查询过滤器
     * @return 成功返回true,否者返回false
     */
    public boolean deleteRow(IQueryFilter filter);

    /**
     * 数据量
     * @param filter 查询过滤器
     * @return 数据量
     */
    public long count(IQueryFilter filter);

    /**
     * 获取一条数据
     * @param oid 被获取数据ID
     * @return 一条数据
     */
    public IRow getRow(Object oid);

    /**
     * 从数据集中创建一条要素,(注意因为没有填充扩展字段的属性信息，这个对象并不能插入到表中)
     * @return 一条要素
     */
    public IRow createRow();
}
