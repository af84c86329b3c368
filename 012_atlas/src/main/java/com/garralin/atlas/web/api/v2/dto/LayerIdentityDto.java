package com.garralin.atlas.web.api.v2.dto;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A layer identity given as JSON: {"datas":[...]}, each entry one layer identity.
 */
@Data
@NoArgsConstructor
public class LayerIdentityDto {
    private List<Object> datas;
}
