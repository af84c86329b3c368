/*
 * Turns a semicolon-separated filter string into QueryFilterParam objects and returns them in a
 * map. The key filter holds a list containing one group, and the key joinModel holds an empty
 * list. Each item's key is split at its first underscore and at its last two, so the property in
 * between may itself contain underscores. Any malformed item stops the whole parse with a
 * BusinessException.
 */
package com.garralin.atlas.map.base.orm.query;

import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.orm.query.QueryFilterParam.FieldType;
import com.garralin.atlas.map.base.orm.query.QueryFilterParam.JoinModel;
import com.garralin.atlas.map.base.orm.query.QueryFilterParam.OperationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses filter strings such as "Q_name_S_LK=ab;QOR_type_N_EQ=2;Q_createTime_D_BTW=0&&99".
 * Each condition is Q (joined by AND) or QOR (joined by OR), the property (a.b for a join, col->path for JSON),
 * the field type (S string, N number, B boolean, D date in epoch ms) and the operation, then = and the value.
 * The conditions form one group, folded in order.
 */
public class QueryParamUtil {

    public static Map<String, Object> parseQueryFilterParams(String filter) {
        List<QueryFilterParam> group = new ArrayList<>();
        // A null filter still produces one empty group, so callers always find a list under
        // filter.
        if (filter != null) {
            for (String item : filter.split(";")) {
                // Skips empty pieces, such as the one after a trailing ';', instead of failing on
                // them.
                if (item.trim().isEmpty()) {
                    continue;
                }
                group.add(parse(item.trim()));
            }
        }
        List<List<QueryFilterParam>> groups = new ArrayList<>();
        groups.add(group);
        Map<String, Object> result = new HashMap<>();
        result.put("filter", groups);
        result.put("joinModel", new ArrayList<JoinModel>());
        return result;
    }

    private static QueryFilterParam parse(String item) {
        // Splits at the first '=' only, so the value may contain '='. An item without '=' gets an
        // empty value.
        int eq = item.indexOf('=');
        String key = eq < 0 ? item : item.substring(0, eq);
        String value = eq < 0 ? "" : item.substring(eq + 1);
        int first = key.indexOf('_');
        int last = key.lastIndexOf('_');
        // The type segment sits between the last two underscores. In Q_create_time_D_BTW, first is
        // 1, second is 13 and last is 15, which gives the property create_time, the type D and the
        // operation BTW.
        int second = last < 0 ? -1 : key.lastIndexOf('_', last - 1);
        // Rejects keys with fewer than two distinct underscores, such as Q_x, where second comes
        // out as -1.
        if (first < 0 || second <= first) {
            throw new BusinessException("查询条件格式错误: " + item);
        }
        String prefix = key.substring(0, first);
        JoinModel join;
        if ("Q".equals(prefix)) {
            join = JoinModel.AND;
        } else if ("QOR".equals(prefix)) {
            join = JoinModel.OR;
        } else {
            throw new BusinessException("查询条件格式错误: " + item);
        }
        String property = key.substring(first + 1, second);
        String type = key.substring(second + 1, last);
        OperationModel operation;
        try {
            // valueOf is case-sensitive and throws for unknown names, so lk or an empty operation
            // ends up here.
            operation = OperationModel.valueOf(key.substring(last + 1));
        } catch (IllegalArgumentException e) {
            throw new BusinessException("查询条件操作错误: " + item);
        }
        FieldType fieldType;
        // Checked before the type letter, so Q_a_X_NULL is accepted although X is not a known
        // type.
        if (operation == OperationModel.NULL || operation == OperationModel.NOTNULL) {
            fieldType = FieldType.NULL;
        } else if ("S".equals(type)) {
            fieldType = FieldType.StringField;
        } else if ("N".equals(type)) {
            fieldType = FieldType.NumberField;
        } else if ("B".equals(type)) {
            fieldType = FieldType.BoolField;
        } else if ("D".equals(type)) {
            fieldType = FieldType.DateField;
        } else {
            // An empty type, as in Q_a__EQ, also ends here.
            throw new BusinessException("查询条件类型错误: " + item);
        }
        return new QueryFilterParam(property, value, fieldType, operation, join);
    }
}
