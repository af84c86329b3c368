package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.basic.IEnvelope;

import java.text.MessageFormat;

import org.gdal.ogr.Geometry;

/**
 * The bounds are plain fields, separate from the wrapped ogr geometry. Nothing here reads them
 * from it, so every bound is 0 until set.
 */
public final class OgrEnvelope extends OgrGeometry implements IEnvelope {
	public OgrEnvelope(Object envelope) {
		super(envelope);
	}
	
	/** 将外包矩形转换为string
     * @return 外包矩形字符串
     */
	@Override
	public final String toString() {
		// The order is xmin,ymin,xmax,ymax, and Z and M are left out. For example, bounds 0..10 by
		// 1..20 print as "0.0,1.0,10.0,20.0".
		return String.format("%s,%s,%s,%s", this.xmin, this.ymin, this.xmax, this.ymax);
	}
	
	/** 获取最小X坐标
     * @return 最小X坐标
     */
	@Override
	public final double getXmin() {
		return this.xmin;
	}
	
	/** 获取最小Y坐标
     * @return 最小Y坐标
     */
	@Override
	public final double getYmin() {
		return this.ymin;
	}
	
	/** 获取最大X坐标
     * @return 最大X坐标
     */
	@Override
	public final double getXmax() {
		return this.xmax;
	}
	
	/** 获取最大Y坐标
     * @return 最大Y坐标
     */
	@Override
	public final double getYmax() {
		return this.ymax;
	}
	
	@Override
	public final void setRange(double xmin, double xmax, double ymin, double ymax) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
		// The wrapped polygon is rebuilt so that it follows the new bounds. Numbers are passed as
		// strings so MessageFormat does not apply locale grouping separators or rounding.
		this.ogrGeometry = Geometry.CreateFromWkt(MessageFormat.format("POLYGON(({0} {1},{0} {2},{3} {2},{3} {1},{0} {1}))",
				String.valueOf(xmin), String.valueOf(ymin), String.valueOf(ymax), String.valueOf(xmax)));
	}
	
	/** 获取最小Z坐标
     * @return 最小Z坐标
     */
	@Override
	public final double getZmin() {
		return this.zmin;
	}
	
	/** 设置最小Z坐标
     * @param zmin 最小Z坐标
     */
	@Override
	public final void setZmin(double zmin) {
		this.zmin = zmin;
	}
	
	/** 获取最大Z坐标
     * @return 最大Z坐标
     */
	@Override
	public final double getZmax() {
		return this.zmax;
	}
	
	/** 设置最大Z坐标
     * @param zmax 最大Z坐标
     */
	@Override
	public final void setZmax(double zmax) {
		this.zmax = zmax;
	}
	
	/** 获取最小M坐标
     * @return 最小M坐标
     */
	@Override
	public final double getMmin() {
		return this.mmin;
	}
	
	/** 设置最小M坐标
     * @param mmin 最小M坐标
     */
	@Override
	public final void setMmin(double mmin) {
		this.mmin = mmin;
	}
	
	/** 获取最大M坐标
     * @return 最大M坐标
     */
	@Override
	public final double getMmax() {
		return this.mmax;
	}
	
	/** 设置最大M坐标
     * @param mmax 最大M坐标
     */
	@Override
	public final void setMmax(double mmax) {
		this.mmax = mmax;
	}
	
	// 最小X坐标
	double xmin;
	// 最小Y坐标
	double ymin;
	// 最大X坐标
	double xmax;
	// 最大Y坐标
	double ymax;
	// 最小Z坐标
	double zmin;
	// 最大Z坐标
	double zmax;
	// 最小M坐标
	double mmin;
	// 最大M坐标
	double mmax;
}
