/*
 * Assigns to one field the sum, per base record, of each row's intersect-to-base area rate, capped
 * at 1.0. getStatisticSql adds the rate column and getAssignSelectSql sums it, rounding only when
 * setArgs supplied a precision.
 */
package com.garralin.atlas.web.api.v2.service.pkg.impl.assigin;

import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 累和比例赋值函数
 */
public class SumRateFunctionPlan extends AssignFunctionPlan {
    @Override
    public String functionName() {
        return "sum_rate";
    }

    /**
     * 汇总的比例的精度，如果指定，则生成类似round(sum(rate), 4)的SQL
     */
    private int precision = -1;

    @Override
    public boolean needRepair() {
        return true;
    }

    @Override
    public List<String> unusedFields(List<String> fields, Map<String, String> assignFieldMap) {
        // Works on a copy and removes only the first occurrence of the base area name; every other
        // field is reported as unused.
        List<String> removeFields = new ArrayList<>(fields);
        removeFields.remove(baseShapeAreaName);
        return removeFields;
    }

    @Override
    public String getStatisticSql(String middleLayer, Collection<String> assignFields, String oidField) {
        // Adds a per-row rate column alongside all middle-layer columns, e.g. 25 / 100 gives 0.25.
        return String.format("select *, %s / %s as %s  from %s", intersectShapeAreaName, baseShapeAreaName, RATE_NAME, middleLayer);
    }

    @Override
    public void setArgs(Object[] args) {
        // Precision is read only from exactly one non-null argument. Any other shape keeps -1,
        // which means no rounding.
        if (null == args || 1 != args.length || null == args[0]) {
            return;
        }
        try {
            precision = (int) args[0];
        } catch (ClassCastException cce) {
            throw new AtlasException("请检查输入的精度类型，仅支持数字类型！");
        }
    }

    @Override
    protected String getAssignSelectSql(String statisticViewAlias, Map<String, String> assignFieldMaps) {
        if (assignFieldMaps.size() != 1) {
            throw new AtlasException("请检查输入赋值字段，仅支持1个赋值字段作为结果图层比例字段");
        }
        // The single map value becomes the output column name.
        String nRateName = assignFieldMaps.values().stream().findFirst().get();
        // Overlapping pieces can push the sum above 1, e.g. 0.6 + 0.55 = 1.15, so the result is
        // capped at 1.0.
        if (precision < 0) {
            //不进行精度处理
            return String.format("case when sum(%s.%s) > 1.0 then 1.0 else sum(%s.%s) end as %s",
                    statisticViewAlias, RATE_NAME, statisticViewAlias, RATE_NAME, nRateName);
        } else {
            // Rounding happens before the cap check, so 0.3333 + 0.3333 at precision 2 yields
            // 0.67.
            return String.format("case when round(sum(%s.%s), %d) > 1.0 then 1.0 else round(sum(%s.%s), %d) end as %s",
                    statisticViewAlias, RATE_NAME, precision, statisticViewAlias, RATE_NAME, precision, nRateName);
        }
    }

    @Override
    protected String getDefaultValExpr(String viewName, String fieldName) {
        // The default is inserted verbatim, so a text default must already carry its own quotes.
        String defaultValue = defaultValueMap.get(fieldName);
        return String.format("case when %s.%s is null then %s else %s.%s end as %s", viewName, fieldName, defaultValue, viewName, fieldName, fieldName);
    }

    @Override
    protected String getUndefineValExpr(String viewName, String fieldName) {
        // An undefined rate becomes 0.0.
        String defaultValue = "0.0";
        return String.format("case when %s.%s is null then %s else %s.%s end as %s", viewName, fieldName, defaultValue, viewName, fieldName, fieldName);
    }
}
