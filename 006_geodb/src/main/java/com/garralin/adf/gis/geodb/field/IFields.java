package com.garralin.adf.gis.geodb.field;

public interface IFields extends Iterable<IField> {

    /**
     * 是否包含某个字段，不区分大小写
     *
     * @param fieldName
     * @return
     */
    boolean contains(String fieldName);

    /**
     * 获取字段个数
     *
     * @return 字段个数
     */
    int getFieldCount();

    /**
     * 转为数组
     *
     * @return
     */
    IField[] toArray();

    /**
     * 添加字段
     *
     * @param field 字段对象
     */
    void addField(IField field);

    /**
     * 删除字段
     *
     * @param index 字段位置
     */
    void removeField(int index);

    /**
     * 删除字段
     *
     * @param name 字段名称
     */
    void removeField(String name);

    /**
     * 获取字段
     *
     * @param index 字段位置
     * @return 字段对象
     */
    IField getField(int index);

    /**
     * 获取字段
     *
     * @param name 字段名
     * @return 字段对象
     */
    IField findField(String name);

    /**
     * 查找字段位置,返回与拥有指定字段名的字段对应的字段集合中从零开始的索引,如果未找到匹配的字段,则为-1
     *
     * @param name 字段名
     * @return 字段位置
     */
    int findFieldIndex(String name);
}
