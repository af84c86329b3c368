/*
 * Builds SQL that, for each base record, gathers its matching rows from the statistic query and
 * joins one or more assigned fields into a comma-separated string. setArgs fixes the sort type and
 * area precision and, when two or more arguments are given, the field that supplies the area.
 * getAssignFuncSql then wraps the statistic SQL in two levels: an inner select packs each row into
 * a struct, and an outer group-by on the key runs one aggregate per assigned field, built by
 * getExpression. When areas are shown, each item becomes value:area; otherwise only distinct
 * values are kept.
 */
package com.garralin.atlas.web.api.v2.service.pkg.impl.assigin;

import com.garralin.atlas.function.parser.common.QualifiedName;
import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符拼接的函数处理
 * 处理左连接、相交之后的数据，根据数据内容不同生成不同的SQL
 * 1、如果展示图斑面积，将字段值与面积一起拼接
 * 2、否则仅拼接去重后的字段值
 * 排序方式由排序类型决定
 */
public class ConcatValueFunctionPlan extends AssignFunctionPlan {
    /**
     * 元素排序类型 0-按照名称字段排序,1-按照面积字段排序
     */
    private int order = 0;
    /**
     * 精度
     */
    private int precision = 2;

    @Override
    public String functionName() {
        return "concat_value";
    }

    @SuppressWarnings("squid:S3776")
    @Override
    public void setArgs(Object[] args) {
        if (null == args || 0 == args.length) {
            // 无参数时使用默认的排序类型和精度
            return;
        }
        // 解析函数头
        if (args.length == 1) {
            // 解析排序类型
            try {
                // A single argument is only the sort type. A boxed Integer unboxes here; any other
                // type fails the cast and is reported as an AtlasException.
                order = (int) args[0];
            } catch (ClassCastException cce) {
                throw new AtlasException("请检查输入的排序类型，仅支持数字类型！");
            }
        } else {
            // 解析排序类型
            int computeFieldIndex = 0;
            try {
                // With two or more arguments the order is: sort type, an optional Integer
                // precision, then the QualifiedName of the area field. For example, (1, 3, field)
                // sets order 1 and precision 3 and adds field, while (1, field) keeps precision 2.
                order = (int) args[computeFieldIndex++];
            } catch (ClassCastException cce) {
                throw new AtlasException("请检查输入的排序参数，仅支持字段类型！");
            }
            // 检查是否指定了面积精度
            if (args[computeFieldIndex] instanceof Integer) {
                precision = (int) args[computeFieldIndex];
                computeFieldIndex++;
            }
            // 检测下是否符合读取标准
            if (!(args[computeFieldIndex] instanceof QualifiedName)) {
                // The reported position is 1-based, so a bad second argument is reported as 第2个.
                throw new AtlasException("请检查输入的第" + (computeFieldIndex + 1) + "个字段参数，未知的参数类型:" + args[computeFieldIndex].getClass().getSimpleName());
            }
            // 解析字段
            try {
                computeFields.add((QualifiedName) args[computeFieldIndex]);
            } catch (ClassCastException cce) {
                throw new AtlasException("请检查输入的字段参数，仅支持字段类型！");
            }
        }
        // The range check runs after both branches, so an out-of-range sort type such as 2 is
        // rejected however many arguments were passed.
        if (order != 0 && order != 1) {
            throw new AtlasException("排序类型错误，仅支持0-按照名称排序 1-按照面积排序！");
        }
    }

    @Override
    public boolean needRepair() {
        // Repair is tied to the same flag that makes the SQL carry areas.
        return isNeedRecomputeArea();
    }

    @Override
    public String getAssignFuncSql(String statisticSql, String oidField, Map<String, String> assignFieldMaps) {
        // The struct carries a single area column, so showing areas is limited to one assigned
        // field.
        if (isNeedRecomputeArea() && assignFieldMaps.size() > 1) {
            throw new AtlasException("需要展示面积信息时，仅支持1个赋值字段！");
        }
        String statisticViewAlias = "a" + "_" + FIXED_ASSIGN_LAYER_SUFFIX;
        String areaName;
        // With recomputation, the area column is the layer field of the first compute field, so
        // setArgs must have added one. Otherwise the intersect area column is used.
        if (isNeedRecomputeArea()) {
            //进行了再次计算,需要计算面积
            areaName = getFieldNameInLayer(computeFields.get(0));
        } else {
            areaName = intersectShapeAreaName;
        }
        // 构建赋值字段列表，如: a_7d3f2a1g.`name_suffix`, a_7d3f2a1g.`type_suffix`
        String assignSql = assignFieldMaps.keySet()
                .stream()
                .map(assignField -> statisticViewAlias + ".`" + addSuffixName(assignField) + "`")
                .collect(Collectors.joining(", "));
        String objField = "obj";
        // Packing key, assigned fields and area into one struct named obj lets a single
        // collect_list keep each row's values together inside a group.
        String objSql = String.format("struct(%s.%s, %s, %s.%s) %s", statisticViewAlias, oidField, assignSql, statisticViewAlias, areaName, objField);
        String subSql = String.format("select %s.%s, %s from (%s) %s", statisticViewAlias, oidField, objSql, statisticSql, statisticViewAlias);
        // 按主键分组，将每组的结构体聚合排序后拼接为各赋值字段
        String subSqlViewAlias = "aa" + "_" + FIXED_ASSIGN_LAYER_SUFFIX;
        String resultAssignFieldSql = String.join(", ", getExpression(assignFieldMaps, subSqlViewAlias, areaName, objField));
        // Grouping by the key turns every inner row of one base record into one output row, with
        // each assigned field aggregated by getExpression.
        return String.format("select %s.%s, %s from (%s) %s group by %s.%s", subSqlViewAlias, oidField, resultAssignFieldSql, subSql, subSqlViewAlias, subSqlViewAlias, oidField);
    }

    @Override
    protected String getAssignSelectSql(String statisticViewAlias, Map<String, String> assignFieldMaps) {
        // This plan builds its whole query in getAssignFuncSql, so the select-list hook only
        // throws.
        throw new AtlasException("未实现当前方法！");
    }

    @Override
    protected String getDefaultValExpr(String viewName, String fieldName) {
        String defaultValue = defaultValueMap.get(fieldName);
        // A default that does not already start with a quote is wrapped as a string literal, e.g.
        // A becomes 'A' while 'A' stays unchanged.
        if (!StringUtils.startsWith(defaultValue, "'")) {
            defaultValue = "'" + defaultValue + "'";
        }
        return String.format("case when %s.%s is null then %s else %s.%s end as %s", viewName, fieldName, defaultValue, viewName, fieldName, fieldName);
    }

    @Override
    protected String getUndefineValExpr(String viewName, String fieldName) {
        // An undefined value falls back to the empty string literal.
        String defaultValue = "''";
        return String.format("case when %s.%s is null then %s else %s.%s end as %s", viewName, fieldName, defaultValue, viewName, fieldName, fieldName);
    }

    private List<String> getExpression(Map<String, String> assignFieldMaps, String subSqlViewAlias, String areaName, String objField) {
        List<String> result = new ArrayList<>();
        for (String key : assignFieldMaps.keySet()) {
            String keyWithSuffix = addSuffixName(key);
            // The comparator returns -1, 0 or 1. Order 0 sorts ascending by the assigned value;
            // order 1 swaps the signs and sorts by area descending, so areas 5 and 9 come out as
            // 9, 5.
            String sortBy;
            //根据排序类型构建比较函数
            if (order == 0) {
                //按照名称排序
                sortBy = String.format("(left, right) -> case when left.`%s` < right.`%s` then -1 when left.`%s` > right.`%s` then 1 else 0 end",
                        keyWithSuffix, keyWithSuffix, keyWithSuffix, keyWithSuffix);
            } else {
                //按照面积排序
                sortBy = String.format("(left, right) -> case when left.`%s` < right.`%s` then 1 when left.`%s` > right.`%s` then -1 else 0 end",
                        areaName, areaName, areaName, areaName);
            }
            String express;
            // A null field value maps to a null element, and array_except against array(null)
            // removes it along with duplicate structs. The rest are sorted and turned into
            // value:area, e.g. A at 10.456 and B at 3.2 with precision 2 and order 1 give
            // A:10.46,B:3.2.
            if (isNeedRecomputeArea()) {
                //需要展示面积信息
                String areaAggSql;
                // A negative precision leaves the area unrounded.
                if (precision < 0) {
                    areaAggSql = "x.`" + areaName + "`";
                } else {
                    areaAggSql = String.format("round(x.`%s`, %d)", areaName, precision);
                }
                express = String.format("concat_ws(',', " +
                                "transform(array_sort(array_except(collect_list(" +
                                "case when %s.%s.`%s` is null then null else %s.%s end), array(null)), %s), " +
                                "x -> concat_ws(':', x.`%s`, %s))" +
                                ")",
                        subSqlViewAlias, objField, keyWithSuffix, subSqlViewAlias, objField, sortBy, keyWithSuffix, areaAggSql);
            } else {
                // Without areas only the value is kept. array_distinct runs after sorting, so
                // repeated names collapse: B, A, B at order 0 become A,B.
                express = String.format("concat_ws(',', " +
                                "array_distinct(transform(array_sort(array_except(collect_list(" +
                                "case when %s.%s.`%s` is null then null else %s.%s end), array(null)), %s), " +
                                "x -> x.`%s`))" +
                                ")",
                        subSqlViewAlias, objField, keyWithSuffix, subSqlViewAlias, objField, sortBy, keyWithSuffix);
            }
            // The map key selects the struct member, and the map value names the output column.
            result.add(express + " as " + assignFieldMaps.get(key));
        }
        return result;
    }
}
