/*
 * Holds the field list, where clause, postfix clause and paging values of a query, with Lombok
 * generating the accessors.
 */
package com.garralin.atlas.datasource.gis.basic;

import lombok.Data;

/**
 * 查询过滤器类
 *
 */
@Data
public class QueryFilter implements IQueryFilter {
    protected String subFields = "*";
    protected String whereClause = null;
    protected String PostfixClause = null;
    protected Integer offset = 0;
    protected Integer limit = -1;

    /**
     * 构造函数
     */
    public QueryFilter() {

    }
}
