/*
 * Lombok-generated data holder for one layer: its identity, plus a map from storage type (SECRET
 * or SPARK) to that layer's identifiers under each type.
 */
package com.garralin.atlas.web.api.v2.domain.metadata;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LayerMetadata {
	//层的唯一标识
	private String identity;
	//层的存储类型，如spark/secret，value则为对应类型的层的标识
	private Map<String,List<String>> storageInfo;
	//一些存储类型的定义
	public static final String SECRET = "secret";
	public static final String SPARK = "spark";
}
