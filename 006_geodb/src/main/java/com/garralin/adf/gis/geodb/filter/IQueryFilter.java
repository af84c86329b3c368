/*
 * Declares the readable and writable settings of a query: selected fields, where and postfix
 * clauses, offset and limit.
 */
package com.garralin.adf.gis.geodb.filter;

public interface IQueryFilter {

    String getSubFields();

    void setSubFields(String subFields);

    String getWhereClause();

    void setWhereClause(String whereClause);

    String getPostfixClause();

    void setPostfixClause(String postfixClause);

    Integer getOffset();

    void setOffset(Integer offset);

    Integer getLimit();

    void setLimit(Integer limit);

}
