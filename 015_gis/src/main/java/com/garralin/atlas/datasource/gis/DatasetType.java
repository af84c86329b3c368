/*
 * Enumerates dataset kinds, each paired with an integer code that getByValue maps back to its
 * constant.
 */
package com.garralin.atlas.datasource.gis;

/** 数据集类型枚举
*/
public enum DatasetType {
	Unknown(0),
    
    FeatureDataset(1),
    
	FeatureClass(2),
    
	Table(3),
	
	TileDataset(4),
	
    RasterDataset(5),
    
    MosaicDataset(6);
	
	private DatasetType(int type) {
		this.value = type;
    }
	
	/** 获取类型对应的值
     * @return 类型对应的值
     */
	public final int getValue() {
		return this.value;
	}
	
	/** 根据值获取类型
     * @param type 数据集类型对应的值
     * @return 类型
     */
	public static DatasetType getByValue(int type) {
		// Scans every constant in turn. A code with no match, such as 7, yields Unknown rather
		// than null.
		for (DatasetType p : DatasetType.values()) {
			if (p.value == type) {
				return p;
			}
		}
		return DatasetType.Unknown;
	}
	
	// 描述
	private String description;
	// 枚举类型对应的值
	private int value;
}
