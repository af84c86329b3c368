package com.garralin.atlas.uis.common.support;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.data.jpa.domain.Specification;

/**
 * Builds a JPA predicate from a filter string such as {@code "QOR_name_S_LK=ab;QOR_rname_S_LK=ab;Q_id_N_EQ=3"}.
 * Each clause is {@code <Q|QOR>_<property>_<S|N>_<operation>=<value>}, clauses are separated by ';'.
 * All Q clauses must hold, and of the QOR clauses at least one. Values are converted to the
 * property's own Java type; operations: EQ, NE, IN (comma list), LK (contains), LFK (starts with),
 * RHK (ends with); LK and LFK ignore case.
 */
public class QuerySpecification<T> implements Specification<T> {
    private static final long serialVersionUID = 1L;

    private final String filterParam;

    public QuerySpecification(String filterParam) {
        this.filterParam = filterParam;
    }

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        List<Predicate> and = new ArrayList<>();
        List<Predicate> or = new ArrayList<>();
        for (String clause : StringUtils.split(StringUtils.defaultString(filterParam), ';')) {
            int eq = clause.indexOf('=');
            String[] parts = clause.substring(0, eq).trim().split("_");
            String property = StringUtils.join(parts, "_", 1, parts.length - 2);
            Predicate predicate = buildPredicate(root.get(property), parts[parts.length - 1], clause.substring(eq + 1), cb);
            ("QOR".equals(parts[0]) ? or : and).add(predicate);
        }
        if (!or.isEmpty()) {
            and.add(cb.or(or.toArray(new Predicate[0])));
        }
        return cb.and(and.toArray(new Predicate[0]));
    }

    private static Predicate buildPredicate(Path<Object> path, String operation, String value, CriteriaBuilder cb) {
        Class<?> type = path.getJavaType();
        Expression<String> text = path.as(String.class);
        switch (operation) {
            case "EQ":
                return cb.equal(path, convert(value, type));
            case "NE":
                return cb.notEqual(path, convert(value, type));
            case "IN":
                CriteriaBuilder.In<Object> in = cb.in(path);
                for (String item : value.split(",")) {
                    in.value(convert(item, type));
                }
                return in;
            case "LK":
                return cb.like(cb.upper(text), "%" + value.toUpperCase() + "%");
            case "LFK":
                return cb.like(cb.upper(text), value.toUpperCase() + "%");
            case "RHK":
                return cb.like(text, "%" + value);
            default:
                throw new IllegalArgumentException("unknown filter operation: " + operation);
        }
    }

    private static Object convert(String value, Class<?> type) {
        return type == String.class ? value : ConvertUtils.convert(value.trim(), type);
    }
}
