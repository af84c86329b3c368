package com.garralin.atlas.datasource.gis.basic;

/**
 * 查询条件接口
 *
 */
public interface IQueryFilter {
    /**
     * 查询子字段
     */
    String getSubFields();

    /**
     * 设置查询字段
     */
    void setSubFields(String subFields);

    /**
     * 查询条件
     */
    String getWhereClause();

    /**
     * 设置查询条件
     */
    void setWhereClause(String whereClause);

    /**
     * 后缀sql表达式
     */
    String getPostfixClause();

    /**
     * 设置后缀sql表达式
     */
    void setPostfixClause(String postfixClause);

    /**
     * 起始记录行
     */
    Integer getOffset();

    /**
     * 设置起始行
     */
    void setOffset(Integer offset);

    /**
     * 行数
     */
    Integer getLimit();

    /**
     * 设置行数
     */
    void setLimit(Integer limit);
}
