/*
 * Maps an overlay-assignment policy name to the Spark SQL fragments that implement it; only "max"
 * is accepted, case-insensitively, and any other name raises ParamException.
 */
package com.garralin.atlas.web.api.v2.service.pkg.impl.assigin;

import com.garralin.atlas.common.error.ParamException;

public class AssignType {

    public static final String MAX = "max"; //最大值
    public static final String MAX_SYMBOL = ">";

    /**
     * Builds an ordering term: for example, ("MAX", "v", "area") gives "v.`area` desc", so the
     * largest area ranks first.
     */
    public static String getSparkSqlFunc(String assignType, String viewName, String areaName) {
        String sqlFunc = "";
        switch (assignType.toLowerCase()) {
            case MAX:
                sqlFunc = viewName + ".`" +areaName + "` desc";
                break;
            default:
                throw new ParamException("不支持当前叠加赋值方法:" + assignType, Thread.currentThread(), 3);
        }
        return sqlFunc;
    }

    /**
     * Gives the comparison operator for a CASE WHEN, which is ">" for max.
     */
    public static String getSparkSqlCasWhen(String assignType) {
        switch (assignType.toLowerCase()) {
            case MAX:
                return MAX_SYMBOL;
            default:
                throw new ParamException("不支持当前叠加赋值方法:" + assignType, Thread.currentThread(), 3);
        }

    }
}
