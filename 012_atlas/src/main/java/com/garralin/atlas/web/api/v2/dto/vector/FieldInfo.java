package com.garralin.atlas.web.api.v2.dto.vector;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One entry of the atlas.data.fields description: [{"fieldName":..,"fieldType":..}].
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FieldInfo {
    private String fieldName;
    private String fieldType;
}
