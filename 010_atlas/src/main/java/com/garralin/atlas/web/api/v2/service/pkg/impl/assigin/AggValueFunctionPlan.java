/*
 * Assign plan named agg_value, which fills each assign field from an aggregate SQL expression,
 * optionally scaled by an overlap rate. setArgs parses the arguments into a rate field,
 * expressions and recompute fields. getStatisticSql then either reuses the base group-by statistic
 * or exposes the middle layer with a rate column. getAssignSelectSql pairs each rewritten
 * expression with one assign field.
 */
package com.garralin.atlas.web.api.v2.service.pkg.impl.assigin;

import com.garralin.atlas.function.parser.common.QualifiedName;
import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * 赋值函数中，聚合值的函数规划类
 */
public class AggValueFunctionPlan extends AssignFunctionPlan {

    /**
     * 聚合字段表达式
     */
    private List<String> expressions = new ArrayList<>();

    /**
     * 分摊比例字段名
     */
    private QualifiedName userDefineRateName = null;

    /**
     * 是否分组赋值,默认否
     */
    private boolean isGroupByAssign = false;

    @Override
    public String functionName() {
        return "agg_value";
    }

    /**
     * Unlike the base rule, the shape area is needed only when a rate field was given, since the
     * rate column is computed from both area fields.
     */
    @Override
    public boolean isNeedShapeArea() {
        return userDefineRateName != null;
    }

    @Override
    public boolean needRepair() {
        return true;
    }

    @Override
    public void setArgs(Object[] args) {
        // At least two arguments are required, read in a fixed order: an optional qualified rate
        // name, then string expressions, then qualified recompute fields, then an optional Boolean
        // group flag. For example, [#0.r, "sum(#1.v * #0.r)", #1.area, true] sets the rate to
        // #0.r, one expression, computeFields to [#1.area] and group mode on.
        if (args == null || args.length <= 1) {
            throw new AtlasException("请输入聚合表达式和重算面积字段名称!");
        }
        int startIndex = 0;

        if (args[startIndex] instanceof QualifiedName) {
            // 自定义比例参数
            userDefineRateName = (QualifiedName) args[startIndex];
            startIndex++;
        }

        while (startIndex < args.length && args[startIndex] instanceof String) {
            // 字符串为聚合表达式
            expressions.add((String) args[startIndex]);
            startIndex++;
        }

        // If the argument after the optional rate name is not a string, no expression is read and
        // this error is thrown.
        if (expressions.isEmpty()) {
            throw new AtlasException("请检查是否存在表达式输入参数！");
        }

        while (startIndex < args.length && args[startIndex] instanceof QualifiedName) {
            // 限定名代表重算面积的字段
            computeFields.add((QualifiedName) args[startIndex]);
            startIndex++;
        }

        // 如有剩余参数，应为是否分组赋值的布尔值
        if (startIndex != args.length) {
            if (args[startIndex] instanceof Boolean) {
                isGroupByAssign = (boolean) args[startIndex];
            } else {
                // The message reports how many arguments were consumed before the unexpected one.
                throw new AtlasException(String.format("请检查输入参数，当前期望输入参数: %d,实际输入参数: %d", startIndex, args.length));
            }
        }
    }

    /**
     * 获取统计 sql
     *
     * @param middleLayer  中间图层
     * @param assignFields 赋值字段名称
     * @param oidField     OID字段名
     * @return 统计 SQL
     */
    @Override
    public String getStatisticSql(String middleLayer, Collection<String> assignFields, String oidField) {
        // Group mode reuses the base statistic, which groups by OID and the suffixed assign
        // fields.
        if (isGroupByAssign) {
            return super.getStatisticSql(middleLayer, assignFields, oidField);
        }
        if (isNeedShapeArea()) {
            // The rate is the intersected area over the base area; for example, 25 / 100 gives
            // 0.25 for that row.
            return String.format("select *, %s / %s as %s  from %s", this.intersectShapeAreaName, this.baseShapeAreaName, RATE_NAME, middleLayer);
        } else {
            return middleLayer;
        }
    }

    /**
     * 获取未使用的字段
     *
     * @param fields         所有字段名称
     * @param assignFieldMap 需要赋值的图层字段
     * @return 未使用的字段名称
     */
    @Override
    public List<String> unusedFields(List<String> fields, Map<String, String> assignFieldMap) {
        if (isGroupByAssign) {
            return super.unusedFields(fields, assignFieldMap);
        }
        // Without group mode, no leftover fields are reported.
        return new ArrayList<>();
    }

    /**
     * 获取赋值字段 select sql
     *
     * @param statisticViewAlias 统计视图别名
     * @param assignFieldMaps    待赋值字段名称
     * @return assign field select sql
     */
    @Override
    protected String getAssignSelectSql(String statisticViewAlias, Map<String, String> assignFieldMaps) {
        // Expression i is paired with the i-th key in the map's own iteration order, so the map
        // passed in decides the pairing, and both counts must match.
        if (assignFieldMaps.keySet().size() != expressions.size()) {
            throw new AtlasException("请检查输入参数，表达式数量和赋值字段数量不匹配！");
        }
        Set<String> keySet = assignFieldMaps.keySet();
        int i = 0;
        Map<String, Function<String, String>> fieldNameMap = getFieldNameMap();
        List<String> sqls = new ArrayList<>();
        for (String key : keySet) {
            sqls.add(replaceSqlFields(expressions.get(i), statisticViewAlias, fieldNameMap) + " as " + assignFieldMaps.get(key));
            i++;
        }
        return String.join(", ", sqls);
    }

    /**
     * 获取有默认值的字段值表达式
     */
    @Override
    protected String getDefaultValExpr(String viewName, String fieldName) {
        // For field x with default 0, this yields "case when v.x is null then 0 else v.x end as
        // x"; the default text is inserted into the SQL as given.
        return String.format("case when %s.%s is null then %s else %s.%s end as %s", viewName, fieldName, defaultValueMap.get(fieldName), viewName, fieldName, fieldName);
    }

    /**
     * 获取没有默认值的字段值表达式
     */
    @Override
    protected String getUndefineValExpr(String viewName, String fieldName) {
        return String.format("%s.%s", viewName, fieldName);
    }

    /**
     * 获取比率字段计算映射
     * @return 比率字段计算映射
     */
    private Map<String, Function<String, String>> getFieldNameMap() {
        Map<String, Function<String, String>> fieldNameMap = new HashMap<>();
        if (this.userDefineRateName != null) {
            // Maps the rate field's simple name so that #0.r in an expression becomes
            // alias.rate_7d3f2a1g, the column built in getStatisticSql.
            fieldNameMap.put(userDefineRateName.getSimpleLastName(), alias -> String.format("%s.%s", alias, RATE_NAME));
        }
        return fieldNameMap;
    }

}
