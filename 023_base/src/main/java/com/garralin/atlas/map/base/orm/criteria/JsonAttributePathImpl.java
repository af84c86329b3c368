/*
 * Renders a JSON path as an inline SQL string literal for use as a criteria function argument.
 * Since no bind parameter is produced, registerParameters has nothing to record.
 */
package com.garralin.atlas.map.base.orm.criteria;

import java.io.Serializable;

import org.hibernate.query.criteria.internal.CriteriaBuilderImpl;
import org.hibernate.query.criteria.internal.ParameterRegistry;
import org.hibernate.query.criteria.internal.compile.RenderingContext;
import org.hibernate.query.criteria.internal.expression.ExpressionImpl;

/**
 * A JSON path ("$.a.b") as an argument of a criteria function such as json_extract.
 */
public class JsonAttributePathImpl<T> extends ExpressionImpl<T> implements Serializable {

    private final Object source;
    private final String path;

    public JsonAttributePathImpl(CriteriaBuilderImpl criteriaBuilder, Class<T> javaType, Object source, String path) {
        super(criteriaBuilder, javaType);
        this.source = source;
        this.path = path;
    }

    @Override
    public void registerParameters(ParameterRegistry registry) {
    }

    @Override
    public String render(RenderingContext renderingContext) {
        // Prefixes $. and doubles each single quote so the literal stays closed: path a.b renders
        // as '$.a.b' and path o'k as '$.o''k'.
        return "'$." + path.replace("'", "''") + "'";
    }
}
