/*
 * Base for assign plans that build SQL copying values from joined layers onto base features. Field
 * references carry layer tags: #1 fields keep their names, #2 fields carry FIXED_ASSIGN_SUFFIX,
 * and #0 fields resolve through a per-call map. getStatisticSql groups the middle layer by OID and
 * the suffixed assign fields while summing area fields. getAssignFuncSql wraps that query under a
 * fixed alias, groups by OID again and adds the subclass's column list. A subclass's setArgs fills
 * computeFields, and the area names and default value map must be set before SQL is generated.
 */
package com.garralin.atlas.web.api.v2.service.pkg.impl.assigin;

import com.garralin.atlas.function.parser.common.FunctionPlan;
import com.garralin.atlas.function.parser.common.QualifiedName;
import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 赋值计算计算接口
 */
public abstract class AssignFunctionPlan implements FunctionPlan {

    private static final Logger log = LoggerFactory.getLogger(AssignFunctionPlan.class);

    /**
     * 层标识常量
     */
    public static final String CURRENT_LAYER = "#0";
    /**
     * #1 fields keep their own names in the middle layer.
     */
    public static final String LEFT_LAYER = "#1";
    /**
     * #2 fields appear with FIXED_ASSIGN_SUFFIX appended, so replaceSqlFields and
     * getFieldNameInLayer add it for this tag.
     */
    public static final String RIGHT_LAYER = "#2";

    /**
     * 用于赋值过程中固定变量的后缀
     */
    public static final String FIXED_ASSIGN_SUFFIX = "g1a2f3d7";

    /**
     * Suffix for names this class creates itself: the rate column and the statistic view alias.
     */
    public static final String FIXED_ASSIGN_LAYER_SUFFIX = "7d3f2a1g";

    /**
     * 用于字段前缀获取
     */
    private static final Pattern FIELD_PATTERN = Pattern.compile("((#[0-9]+)\\s*\\.\\s*(`.*?`|\\w+))");

    /**
     * 分摊率字段
     */
    protected String RATE_NAME = "rate" + "_" + FIXED_ASSIGN_LAYER_SUFFIX;

    /**
     * 需要重新计算的字段名称
     */
    protected List<QualifiedName> computeFields = new ArrayList<>();

    /**
     * intersect后的shapeArea
     */
    protected String intersectShapeAreaName = null;

    /**
     * left/right表的shapearea
     */
    protected String baseShapeAreaName = null;

    /**
     * 赋值字段默认值映射
     */
    protected Map<String, String> defaultValueMap;


    protected boolean isConsiderNull;

    /**
     * 获取需要重新计算的字段名
     *
     * @return 字段名称
     */
    public List<QualifiedName> getReComputeFields() {
        // Returns the list field itself, not a copy, so a caller that adds to it changes this
        // plan.
        return computeFields;
    }

    /**
     * 获取是否需要使用图层面积
     *
     * @return true/false
     */
    public boolean isNeedShapeArea() {
        // In the base rule, the shape area is used exactly when no recompute fields were given;
        // subclasses may override this.
        return !isNeedRecomputeArea();
    }

    /**
     * 是否需要重算面积
     *
     * @return true/false
     */
    public boolean isNeedRecomputeArea() {
        return !getReComputeFields().isEmpty();
    }

    /**
     * 获取左侧层需要重新计算的字段名
     *
     * @return 左侧层需要重新计算的字段名
     */
    public List<String> getLeftRecomputeFields() {
        // Keeps only #1 entries and strips the tag, so #1.area gives area; #2 and #0 entries are
        // skipped.
        if (!computeFields.isEmpty()) {
            return computeFields.stream().filter(qn -> StringUtils.equals(qn.getFirstName(), LEFT_LAYER)).map(QualifiedName::getSimpleLastName).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取右侧层需要重新计算的字段名
     *
     * @return 右侧层需要重新计算的字段名
     */
    public List<String> getRightRecomputeFields() {
        if (!computeFields.isEmpty()) {
            return computeFields.stream().filter(qn -> StringUtils.equals(qn.getFirstName(), RIGHT_LAYER)).map(QualifiedName::getSimpleLastName).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 在赋值过程中，是否需要对面进行修复操作
     *
     * @return 是/否
     */
    public abstract boolean needRepair();

    /**
     * 获取剩余未使用的字段
     *
     * @param fields         所有字段名称
     * @param assignFieldMap 需要赋值的图层字段
     * @return 剩余未使用的字段名称
     */
    public List<String> unusedFields(List<String> fields, Map<String, String> assignFieldMap) {
        // Works on a copy so the caller's list stays unchanged.
        List<String> result = new ArrayList<>(fields);
        // 删除赋值字段
        result.removeAll(getAssignFieldsWithSuffix(assignFieldMap.keySet()));
        // Left recompute fields are removed as they are, and right ones with the suffix, matching
        // how the middle layer names them.
        if (isNeedRecomputeArea()) {
            // 剔除左侧重算面积的字段
            if (!getLeftRecomputeFields().isEmpty()) {
                result.removeAll(getLeftRecomputeFields());
            }

            if (!getRightRecomputeFields().isEmpty()) {
                // 右侧重算面积的字段带有后缀，剔除
                result.removeAll(getAssignFieldsWithSuffix(getRightRecomputeFields()));
            }
        }
        if (isNeedShapeArea()) {
            // remove drops only one occurrence of the base area name.
            result.remove(this.baseShapeAreaName);
        }
        return result;
    }

    /**
     * 获取统计 sql
     *
     * @param middleLayer  中间图层
     * @param assignFields 赋值字段名称
     * @param oidField     OID字段名
     * @return 统计 SQL
     */
    public String getStatisticSql(String middleLayer, Collection<String> assignFields, String oidField) {
        // For OID oid, assign field name, no recompute fields and areas ia and ba, this returns
        // "select `oid`,`name_g1a2f3d7` , sum(ia) as ia ,first_value(ba) as ba from mid group by
        // `oid`,`name_g1a2f3d7`".
        List<String> groupFields = new ArrayList<>();
        // oid 字段
        groupFields.add(oidField);
        groupFields.addAll(getAssignFieldsWithSuffix(assignFields));
        List<String> areaFields = new ArrayList<>();
        List<String> anyValueFields = new ArrayList<>();
        if (isNeedRecomputeArea()) {
            areaFields.addAll(getLeftRecomputeFields());
            areaFields.addAll(getAssignFieldsWithSuffix(getRightRecomputeFields()));
        }
        if (isNeedShapeArea()) {
            // 未指定重算面积字段时，汇总相交面积并保留原图层面积
            if (StringUtils.isBlank(intersectShapeAreaName)) {
                // setIntersectShapeAreaName must be called before this whenever the shape area is
                // used.
                throw new AtlasException("没有找到ShapeArea字段!");
            }
            areaFields.add(intersectShapeAreaName);
            anyValueFields.add(this.baseShapeAreaName);
        }
        String groupFieldSql = groupFields.stream().map(s -> "`" + s + "`").collect(Collectors.joining(","));
        String areaFieldSql = ", " + areaFields.stream().map(s -> "sum(" + s + ") as " + s).collect(Collectors.joining(","));
        // first_value keeps one base area per group instead of summing it as the intersected areas
        // are.
        String anyValueFieldSql = anyValueFields.isEmpty() ? "" : "," + anyValueFields.stream().map(s -> "first_value(" + s + ") as " + s).collect(Collectors.joining(","));
        return String.format("select %s %s %s from %s group by %s", groupFieldSql, areaFieldSql, anyValueFieldSql, middleLayer, groupFieldSql);
    }

    /**
     * 获取赋值 sql
     *
     * @param assignFieldMaps 待赋值字段名称
     * @return 赋值 sql
     */
    public String getAssignFuncSql(String statisticSql, String oidField, Map<String, String> assignFieldMaps) {
        // 统计视图别名 a_7d3f2a1g
        String statisticViewAlias = "a" + "_" + FIXED_ASSIGN_LAYER_SUFFIX;
        String selectSql = getAssignSelectSql(statisticViewAlias, assignFieldMaps);
        String groupByKey = String.format("%s.%s", statisticViewAlias, oidField);
        // Yields "select a_7d3f2a1g.oid, columns from (statistic sql) a_7d3f2a1g group by
        // a_7d3f2a1g.oid", giving one row per OID.
        return String.format("select %s.%s, %s from (%s) %s group by %s", statisticViewAlias, oidField, selectSql, statisticSql, statisticViewAlias, groupByKey);
    }

    /**
     * 获取待赋值字段 select sql
     *
     * @param statisticViewAlias 统计视图别名
     * @param assignFieldMaps    待赋值字段名称
     * @return assign field select sql
     */
    protected abstract String getAssignSelectSql(String statisticViewAlias, Map<String, String> assignFieldMaps);

    /**
     * 获取 assign 字段
     * 为 assign 字段添加 FIXED_ASSIGN_SUFFIX 后缀
     *
     * @param fieldNames 字段名称
     * @return assign 字段
     */
    protected List<String> getAssignFieldsWithSuffix(Collection<String> fieldNames) {
        // Null or empty input gives an empty list.
        if (fieldNames == null || fieldNames.isEmpty()) {
            return new ArrayList<>();
        }
        return fieldNames.stream().map(name -> addSuffixName(name)).collect(Collectors.toList());
    }

    /**
     * 添加固定后缀
     *
     * @param name 字段名
     * @return 添加后缀后字段名
     */
    protected String addSuffixName(String name) {
        // For example, name becomes name_g1a2f3d7.
        return name + "_" + FIXED_ASSIGN_SUFFIX;
    }

    /**
     * 字段替换，将#1/#2.field转为图层别名加字段名称，#2 的字段名称包含后缀，用于原始表达式字段替换使用！
     *
     * @param sql         替换的 sql
     * @param layerAlias  图层别名
     * @return 后缀替换结果
     */
    protected String replaceSqlFields(String sql, String layerAlias) {
        // With an empty map, any #0 reference throws.
        Map<String, Function<String, String>> fieldNameMap = new HashMap<>();
        return replaceSqlFields(sql, layerAlias, fieldNameMap);
    }


    /**
     * 字段替换，将#1/#2.field转为图层别名加字段名称，#2 的字段名称包含后缀，#0.field按字段映射替换，用于原始表达式字段替换使用！
     *
     * @param sql         替换的 sql
     * @param layerAlias  图层别名
     * @param fieldNameMap 字段映射
     * @return 字段替换结果
     */
    protected String replaceSqlFields(String sql, String layerAlias, Map<String, Function<String, String>> fieldNameMap) {
        // Copies the text between matches unchanged and rewrites each matched tag.field. For
        // example, with alias t, "sum(#1.a) + #2.`b`" becomes "sum(t.a) + t.`b_g1a2f3d7`".
        StringBuilder sb = new StringBuilder();
        Matcher matcher = FIELD_PATTERN.matcher(sql);
        int retainStart = 0;
        while (matcher.find()) {
            if (matcher.start(1) != retainStart) {
                sb.append(StringUtils.substring(sql, retainStart, matcher.start(1)));
            }
            String layerIdentity = matcher.group(2);
            String fieldName = matcher.group(3).trim();
            if (StringUtils.equals(LEFT_LAYER, layerIdentity)) {
                sb.append(layerAlias).append(".").append(fieldName);
            }
            if (StringUtils.equals(RIGHT_LAYER, layerIdentity)) {
                sb.append(layerAlias).append(".");
                // 对于带有 ` 的字段名，去掉 ` 增加后缀后再替换
                if (StringUtils.startsWith(fieldName, "`")) {
                    // The backticks are stripped so the suffix goes inside them, then put back.
                    sb.append("`").append(addSuffixName(StringUtils.substring(fieldName, 1, fieldName.length() - 1).trim())).append("`");
                } else {
                    sb.append(addSuffixName(fieldName));
                }
            }
            if (StringUtils.equals(CURRENT_LAYER, layerIdentity)) {
                // #0.`r` and #0.r look up the same key.
                String fieldKey = fieldName.startsWith("`") ? fieldName.substring(1, fieldName.length() - 1) : fieldName;
                if (fieldNameMap.containsKey(fieldKey)) {
                    sb.append(fieldNameMap.get(fieldKey).apply(layerAlias));
                } else {
                    // A #0 field with no entry in the map stops the rewrite with an error.
                    throw new AtlasException("未找到当前列：" + layerIdentity + "." + fieldName);
                }
            }

            // The next unchanged gap starts after this match.
            retainStart = matcher.end(1);
        }
        // Appends the text after the last match.
        if (retainStart != sql.length()) {
            sb.append(StringUtils.substring(sql, retainStart, sql.length()));
        }
        String nSql = sb.toString();
        log.info(String.format("原始表达式为：%s，替换字段后表达式为：%s", sql, nSql));
        return nSql;
    }

    /**
     * 获取字段在图层中的字段名：字段名已经进行了后缀处理！
     *
     * @param qualifiedName 限定名称
     * @return 字段名称
     */
    protected String getFieldNameInLayer(QualifiedName qualifiedName) {
        // Only #1 and #2 map to middle layer columns here; #0 and any other tag are rejected.
        if (StringUtils.equals(LEFT_LAYER, qualifiedName.getFirstName())) {
            return qualifiedName.getSimpleLastName();
        } else if (StringUtils.equals(RIGHT_LAYER, qualifiedName.getFirstName())) {
            return addSuffixName(qualifiedName.getSimpleLastName());
        } else {
            throw new AtlasException("不支持解析其他图层标识的字段！");
        }
    }

    /**
     * 获取字段值语句，有默认值的字段使用默认值表达式
     *
     * @param viewName  视图名称
     * @param valueSet 待赋值字段名称
     * @return 字段值语句
     */
    public String getFieldSelectWithDefExpr(String viewName, Collection<String> valueSet) {
        // For each field, a default text of null (in any letter case) gives plain view.field,
        // another non-blank default goes through getDefaultValExpr, and a missing or blank one
        // goes through getUndefineValExpr. setDefaultValueMap must have been called first.
        List<String> sqlList = new ArrayList<>();
        for (String fieldName : valueSet) {
            if (defaultValueMap.containsKey(fieldName) && StringUtils.isNotBlank(defaultValueMap.get(fieldName))) {
                Object defaultValue = defaultValueMap.get(fieldName);
                if (StringUtils.equalsIgnoreCase(defaultValue.toString(), "null")) {
                    sqlList.add(String.format("%s.%s", viewName, fieldName));
                } else {
                    sqlList.add(getDefaultValExpr(viewName, fieldName));
                }
            } else {
                sqlList.add(getUndefineValExpr(viewName, fieldName));
            }
        }
        return String.join(", ", sqlList);
    }

    /**
     * 获取有默认值的字段值表达式
     */
    protected abstract String getDefaultValExpr(String viewName, String fieldName);

    /**
     * 获取没有默认值的字段值表达式
     */
    protected abstract String getUndefineValExpr(String viewName, String fieldName);

    /**
     * 设置相交面积字段
     *
     * @param intersectShapeAreaName 相交面积字段
     */
    public void setIntersectShapeAreaName(String intersectShapeAreaName) {
        // Read by getStatisticSql whenever isNeedShapeArea is true.
        this.intersectShapeAreaName = intersectShapeAreaName;
    }

    /**
     * 设置被赋值图层的面积
     *
     * @param baseShapeAreaName 被赋值图层面积字段
     */
    public void setBaseShapeAreaName(String baseShapeAreaName) {
        // Also the column that unusedFields drops when the shape area is used.
        this.baseShapeAreaName = baseShapeAreaName;
    }


    public String getBaseShapeAreaName() {
        return baseShapeAreaName;
    }

    public void setDefaultValueMap(Map<String, String> defaultValueMap) {
        this.defaultValueMap = defaultValueMap;
    }

    public void setConsiderNull(boolean isConsiderNull) {
        this.isConsiderNull = isConsiderNull;
    }
}
