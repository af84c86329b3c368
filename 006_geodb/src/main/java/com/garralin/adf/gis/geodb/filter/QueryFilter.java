/*
 * Holds the plain query settings in mutable fields with defaults. The accessors are hand-written,
 * so Lombok's @Data leaves them in place and adds only equals, hashCode and toString.
 */
package com.garralin.adf.gis.geodb.filter;

import lombok.Data;

@Data
public class QueryFilter implements IQueryFilter {
    /**
     * Defaults select all fields with "*", leave both clauses null, and start at offset 0 with
     * limit -1; setters store any value, null included, without range checks.
     */
    protected String subFields = "*";
    protected String whereClause = null;
    protected String PostfixClause = null;
    protected Integer offset = 0;
    protected Integer limit = -1;

    public QueryFilter() {

    }

    public String getSubFields() {
        return subFields;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String getPostfixClause() {
        return PostfixClause;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setSubFields(String subFields) {
        this.subFields = subFields;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public void setPostfixClause(String PostfixClause) {
        this.PostfixClause = PostfixClause;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

}
