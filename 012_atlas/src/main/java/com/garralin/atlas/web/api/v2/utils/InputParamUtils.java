/*
 * Normalises request parameters into input options for reading a vector: a filter under the schema
 * filter key and a column list under the schema select-columns key.
 */
package com.garralin.atlas.web.api.v2.utils;

import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema;
import com.garralin.atlas.process.vector.common.sql.AtlasProcessAttributeFilterParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class InputParamUtils {

    /**
     * Two source keys feed each target key, and the attribute-filter key is checked second, so
     * when both are non-blank its value overwrites the schema key's value. Blank values are
     * skipped and never clear an earlier one.
     */
    public static Map<String, String> getInputVectorParams(Map<String ,String> params) {
        Map<String, String> inputVectorParams = new HashMap<>();
        if (params.containsKey(AtlasVectorSchema.SCHEMA_FILTER_CQL())) {
            String value = params.get(AtlasVectorSchema.SCHEMA_FILTER_CQL());
            if (StringUtils.isNotBlank(value)) {
                inputVectorParams.put(AtlasVectorSchema.SCHEMA_FILTER_CQL(), value);
            }
        }
        if (params.containsKey(AtlasProcessAttributeFilterParams.SQL_EXPRESSION())) {
            String value = params.get(AtlasProcessAttributeFilterParams.SQL_EXPRESSION());
            if (StringUtils.isNotBlank(value)) {
                inputVectorParams.put(AtlasVectorSchema.SCHEMA_FILTER_CQL(), value);
            }
        }

        if (params.containsKey(AtlasVectorSchema.SCHEMA_SELECT_COLUMNS())) {
            String value = params.get(AtlasVectorSchema.SCHEMA_SELECT_COLUMNS());
            if (StringUtils.isNotBlank(value)) {
                inputVectorParams.put(AtlasVectorSchema.SCHEMA_SELECT_COLUMNS(), value);
            }
        }
        // Columns follow the same precedence: SCHEMA_SELECT_COLUMNS "a,b" together with
        // SELECT_FIELDS "c" yields "c".
        if (params.containsKey(AtlasProcessAttributeFilterParams.SELECT_FIELDS())) {
            String value = params.get(AtlasProcessAttributeFilterParams.SELECT_FIELDS());
            if (StringUtils.isNotBlank(value)) {
                inputVectorParams.put(AtlasVectorSchema.SCHEMA_SELECT_COLUMNS(), value);
            }
        }
        return inputVectorParams;
    }


    /**
     * A blank or null filterSql gives an empty map, so no filter option is set.
     */
    public static Map<String, String> getSourceFilterParams(String filterSql) {
        Map<String, String> inputVectorParams = new HashMap<>();
        if (StringUtils.isNotBlank(filterSql)) {
            inputVectorParams.put(AtlasVectorSchema.SCHEMA_FILTER_CQL(), filterSql);
        }
        return inputVectorParams;
    }
}
