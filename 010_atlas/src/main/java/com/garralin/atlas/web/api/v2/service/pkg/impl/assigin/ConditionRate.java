/*
 * Assigns one of two values per base record according to the share of its area covered by
 * intersecting rows. getAssignSelectSql computes that ratio, and getFieldSelectWithDefExpr
 * compares it with a threshold. setArgs requires exactly three arguments: the threshold, the value
 * below it and the value at or above it. Either value may be null and is then emitted as SQL null.
 * The statistic SQL is the middle layer itself, unchanged.
 */
package com.garralin.atlas.web.api.v2.service.pkg.impl.assigin;

import com.garralin.atlas.function.parser.common.FunctionParserUtils;
import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 条件比例函数赋值，根据比例阈值判断输入的字段值
 * 参数1 阈值
 * 参数2 低于阈值赋值
 * 参数3 超过阈值赋值
 */
public class ConditionRate extends AssignFunctionPlan {
    private double rateValue = -1;
    private String greaterOrEqualAssignValue = null;
    private String lessAssignValue = null;

    @Override
    public String functionName() {
        return "condition_rate";
    }

    @Override
    public boolean needRepair() {
        return true;
    }

    @Override
    public List<String> unusedFields(List<String> fields, Map<String, String> assignFieldMap) {
        // Works on a copy and removes only the first occurrence of the base area name, so every
        // other field is reported as unused.
        List<String> removeFields = new ArrayList<>(fields);
        removeFields.remove(baseShapeAreaName);
        return removeFields;
    }

    @Override
    public String getStatisticSql(String middleLayer, Collection<String> assignFields, String oidField) {
        return middleLayer;
    }

    @Override
    public void setArgs(Object[] args) {
        // There are no defaults here; any count other than three is rejected.
        if (args.length != 3) {
            throw new AtlasException("输入参数个数错误!");
        }
        //比例阈值
        this.rateValue = FunctionParserUtils.getDouble(args[0], "请检查输入比例阈值，仅支持数值类型！");
        //小于阈值赋值，可为null
        try {
            this.lessAssignValue = FunctionParserUtils.getStrExprWithNull(args[1]);
        } catch (ClassCastException cce) {
            throw new AtlasException("请检查小于阈值赋值类型，仅支持字符串类型！");
        }
        //大于等于阈值赋值，可为null
        try {
            this.greaterOrEqualAssignValue = FunctionParserUtils.getStrExprWithNull(args[2]);
        } catch (ClassCastException cce) {
            throw new AtlasException("请检查大于等于阈值赋值类型，仅支持字符串类型！");
        }
    }

    @Override
    protected String getAssignSelectSql(String statisticViewAlias, Map<String, String> assignFieldMaps) {
        if (assignFieldMaps.size() > 1) {
            throw new AtlasException("请检查输入参数，条件比例赋值仅支持单个字段！");
        }
        // The ratio is the summed intersect area over the record's base area; intersections of 30
        // and 20 on a base of 100 give 0.5.
        String rateSql = String.format("sum(%s.%s) / first_value(%s.%s)", statisticViewAlias, intersectShapeAreaName, statisticViewAlias, baseShapeAreaName);
        return rateSql + " as " + RATE_NAME;
    }


    @Override
    protected String getDefaultValExpr(String viewName, String fieldName) {
        // Both default hooks throw, because defaults are applied inside getFieldSelectWithDefExpr
        // instead.
        throw new AtlasException("未使用此方法");
    }

    @Override
    protected String getUndefineValExpr(String viewName, String fieldName) {
        throw new AtlasException("未使用此方法");
    }

    @Override
    public String getFieldSelectWithDefExpr(String viewName, Collection<String> valueSet) {
        String lessValueSql = (lessAssignValue != null) ? lessAssignValue : "null";
        String greaterOrEqualAssignValueSql = (greaterOrEqualAssignValue != null) ? greaterOrEqualAssignValue : "null";
        List<String> sqlList = new ArrayList<>();
        for (String fieldName : valueSet) {
            String nullValue;
            // A null ratio takes the field's non-blank default if one exists; otherwise it takes
            // the below-threshold value.
            if (defaultValueMap.containsKey(fieldName) && StringUtils.isNotBlank(defaultValueMap.get(fieldName))) {
                nullValue = defaultValueMap.get(fieldName);
            } else {
                nullValue = lessValueSql;
            }
            // The comparison is strictly less-than, so with threshold 0.5 a ratio of 0.49 gets the
            // lower value and 0.5 gets the upper one. %f writes the threshold with six decimals,
            // as 0.500000.
            sqlList.add(String.format("(case when %s.%s is null then %s else case when %s.%s < %f then %s else %s end end) as %s", viewName, RATE_NAME, nullValue, viewName, RATE_NAME, rateValue, lessValueSql, greaterOrEqualAssignValueSql, fieldName));
        }
        return String.join(", ", sqlList);
    }


}
