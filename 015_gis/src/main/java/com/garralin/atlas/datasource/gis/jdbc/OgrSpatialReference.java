package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;
import com.garralin.atlas.datasource.gis.basic.SpatialReferenceSystemType;

import org.gdal.osr.SpatialReference;

public final class OgrSpatialReference implements ISpatialReferenceSystem {
	/** 通过osr坐标系对象构造坐标系
     * @param srs osr.SpatialReference对象
     */
	public OgrSpatialReference(SpatialReference srs) {
		// Only the osr object is stored. srid, wkt, name and type keep their defaults (0, null,
		// null, Unknown) until assigned through the public fields or the private setters.
		this.spatialReference = srs;
	}
	
	/** 输出坐标系名称
     * @return 坐标系名称
     */
	@Override
	public final String toString() {
		// May return null, because name is not set by the constructor.
		return this.name;
	}

	/** 输出当前坐标系的EPSG编号
     * @return EPSG编号
     */
	@Override
	public final int getSrid() {
		return this.srid;
	}

	/** 私有方法，赋值srid
     * @param srid EPSG
     */
	@SuppressWarnings("unused")
	private void setSrid(int srid) {
		this.srid = srid;
	}

	/** 获取wkt表达
     * @return wkt字符串
     */
	@Override
	public final String getWkt() {
		return this.wkt;
	}

	/** 私有方法,修改wkt
     * @param wkt wkt字符串
     */
	@SuppressWarnings("unused")
	private void setWkt(String wkt) {
		this.wkt = wkt;
	}

	/** 获取坐标系名称
     * @return 坐标系名称
     */
	@Override
	public final String getName() {
		return this.name;
	}

	/** 私有方法,修改name
     * @param name 坐标系名称
     */
	@SuppressWarnings("unused")
	private void setName(String name) {
		this.name = name;
	}

	/** 获取坐标系类型
     * @return 坐标系类型
     */
	@Override
	public final SpatialReferenceSystemType getType() {
		return this.type;
	}

	/** 私有方法,修改type
     * @param type 要修改的SpatialReferenceSystemType类型
     */
	@SuppressWarnings("unused")
	private void setType(SpatialReferenceSystemType type) {
		this.type = type;
	}

	/** 判断坐标系是否一致
     * @param other 要判断的ISpatialReferenceSystem类型
     */
	@SuppressWarnings("unused")
	private boolean matches(ISpatialReferenceSystem other) {
		if (other == null) return false;	//若输入的坐标系为空，返回false
		// The systems match when either the srid or the wkt text agrees, so 4326 against 4326
		// matches even if the WKT strings differ. When the srids differ, this.wkt must be non-null
		// or equals throws.
		if (this.srid != other.getSrid() && !this.wkt.equals(other.getWkt())) {
			return false;
		}
		return true;
	}
	
	/** 坐标参考系编号
	*/
	public int srid = 0;
	
	/** 坐标参考系wkt
	*/
	public String wkt;
	
	/** 坐标参考系名称
	*/
	public String name;
	
	/** 坐标参考系类型
	*/
	public SpatialReferenceSystemType type = SpatialReferenceSystemType.Unknown;
	
	/** ogr坐标系对象
	*/
	public SpatialReference spatialReference;
}
