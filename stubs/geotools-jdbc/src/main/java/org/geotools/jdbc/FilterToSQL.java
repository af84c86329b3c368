// Stand-in for GeoTools gt-jdbc's org.geotools.data.jdbc.FilterToSQL (reduced): turns INCLUDE,
// EXCLUDE, AND/OR/NOT of attribute comparisons against literals into an SQL WHERE clause with
// parameters. Any other filter is left to be evaluated on the features read (returns null).
package org.geotools.jdbc;

import java.util.List;

import org.opengis.filter.And;
import org.opengis.filter.BinaryComparisonOperator;
import org.opengis.filter.Filter;
import org.opengis.filter.Not;
import org.opengis.filter.Or;
import org.opengis.filter.PropertyIsEqualTo;
import org.opengis.filter.PropertyIsGreaterThan;
import org.opengis.filter.PropertyIsGreaterThanOrEqualTo;
import org.opengis.filter.PropertyIsLessThan;
import org.opengis.filter.PropertyIsLessThanOrEqualTo;
import org.opengis.filter.PropertyIsNotEqualTo;
import org.opengis.filter.PropertyIsNull;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;

class FilterToSQL {
    private final SQLDialect dialect;
    private final SimpleFeatureType featureType;

    FilterToSQL(SQLDialect dialect, SimpleFeatureType featureType) {
        this.dialect = dialect;
        this.featureType = featureType;
    }

    /** The WHERE condition, adding its values to params; null when the filter can't be expressed. */
    String encode(Filter filter, List<Object> params) {
        if (filter == null || filter == Filter.INCLUDE) return "1=1";
        if (filter == Filter.EXCLUDE) return "1=0";
        if (filter instanceof And || filter instanceof Or) {
            List<Filter> children = filter instanceof And ? ((And) filter).getChildren() : ((Or) filter).getChildren();
            StringBuilder sb = new StringBuilder("(");
            int mark = params.size();
            for (int i = 0; i < children.size(); i++) {
                String child = encode(children.get(i), params);
                if (child == null) {
                    while (params.size() > mark) params.remove(params.size() - 1);
                    return null;
                }
                if (i > 0) sb.append(filter instanceof And ? " AND " : " OR ");
                sb.append(child);
            }
            return sb.append(')').toString();
        }
        if (filter instanceof Not) {
            String child = encode(((Not) filter).getFilter(), params);
            return child == null ? null : "NOT (" + child + ")";
        }
        if (filter instanceof PropertyIsNull) {
            String column = column(((PropertyIsNull) filter).getExpression());
            return column == null ? null : column + " IS NULL";
        }
        if (filter instanceof BinaryComparisonOperator) {
            BinaryComparisonOperator op = (BinaryComparisonOperator) filter;
            String symbol = symbol(op);
            if (symbol == null) return null;
            Object property = op.getExpression1();
            String column = column(property);
            Object value = literal(op.getExpression2());
            if (column == null || value == null) {
                property = op.getExpression2();
                column = column(property);
                value = literal(op.getExpression1());
                symbol = flip(symbol);
            }
            if (column == null || value == null) return null;
            Class<?> binding = featureType.getDescriptor(((PropertyName) property).getPropertyName()).getType().getBinding();
            Object converted = org.geotools.util.Converters.convert(value, binding);
            params.add(converted != null ? converted : value);
            // Comparisons ignore the filter's matchCase flag, so a case-insensitive equality is
            // sent as a plain comparison, whereas GeoTools' FilterToSQL lowercases the operands
            // for that case.
            return column + " " + symbol + " ?";
        }
        return null;
    }

    private String column(Object expression) {
        if (!(expression instanceof PropertyName)) return null;
        String name = ((PropertyName) expression).getPropertyName();
        if (featureType.getDescriptor(name) == null || featureType.getDescriptor(name) instanceof GeometryDescriptor) {
            return null;
        }
        return dialect.escapeName(name);
    }

    private static Object literal(Object expression) {
        if (!(expression instanceof Literal)) return null;
        Object value = ((Literal) expression).getValue();
        return (value instanceof Number || value instanceof String || value instanceof Boolean
                || value instanceof java.util.Date) ? value : null;
    }

    private static String symbol(BinaryComparisonOperator op) {
        if (op instanceof PropertyIsEqualTo) return "=";
        if (op instanceof PropertyIsNotEqualTo) return "<>";
        if (op instanceof PropertyIsGreaterThanOrEqualTo) return ">=";
        if (op instanceof PropertyIsGreaterThan) return ">";
        if (op instanceof PropertyIsLessThanOrEqualTo) return "<=";
        if (op instanceof PropertyIsLessThan) return "<";
        return null;
    }

    private static String flip(String symbol) {
        switch (symbol) {
            case ">=": return "<=";
            case ">": return "<";
            case "<=": return ">=";
            case "<": return ">";
            default: return symbol;
        }
    }
}
