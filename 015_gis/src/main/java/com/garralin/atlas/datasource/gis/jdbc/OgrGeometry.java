/*
 * Wraps a GDAL OGR Geometry behind the IGeometry interface. The native object is reachable through
 * getObject and the public ogrGeometry field. Export and emptiness checks call that object
 * directly, while envelope, buffer, set operations, projection and spatial predicates all delegate
 * to GeometryFactory, with this wrapper as the first operand.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.basic.CoordinateType;
import com.garralin.atlas.datasource.gis.basic.GeometryFactory;
import com.garralin.atlas.datasource.gis.basic.GeometryType;
import com.garralin.atlas.datasource.gis.basic.IEnvelope;
import com.garralin.atlas.datasource.gis.basic.IGeometry;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;

import org.gdal.ogr.Geometry;

public class OgrGeometry implements IGeometry {
	public OgrGeometry(Object geometry) {
		// The cast throws ClassCastException for any non-null object that is not an OGR Geometry.
		// Null is accepted and leaves the wrapper empty.
		this.ogrGeometry = (Geometry)geometry;
	}
	
	/** 获取原生对象
     * @return 原生对象
     */
	@Override
	public Object getObject() {
		return this.ogrGeometry;
	}
	
	/** 获取几何图形要素的类型
     * @return 几何图形要素类型
     */
	@Override
	public GeometryType getGeometryType() {
		// geometryType and coordinateType are plain fields that default to Unknown and XY. Nothing
		// here derives them from the native geometry.
		return this.geometryType;
	}

	/** 获取坐标类型
     * @return 坐标类型
     */
	@Override
	public CoordinateType getCoordinateType() {
		return this.coordinateType;
	}

	/** 获取外包矩形
     * @return 外包矩形
     */
	@Override
	public IEnvelope GetEnvelope() {
		return GeometryFactory.envelopeOf(this);
	}

	@Override
	public String toWkt() {
		// A null native geometry gives null text rather than an exception.
		if (this.ogrGeometry == null) return null;
		return this.ogrGeometry.ExportToWkt();
	}
	
	@Override
	public byte[] toWkb() {
		if (this.ogrGeometry == null) return null;
		return this.ogrGeometry.ExportToWkb();
	}

	@Override
	public boolean isEmpty() {
		// A missing native geometry counts as empty, which matches the null results of toWkt and
		// toWkb.
		if (this.ogrGeometry == null) return true;
		return this.ogrGeometry.IsEmpty();
	}

	@Override
	public IGeometry clone() {
		return null;
	}

	@Override
	public IGeometry buffer(double distance) {
		return GeometryFactory.buffer(this, distance);
	}

	@Override
	public IGeometry difference(IGeometry geometry) {
		return GeometryFactory.difference(this, geometry);
	}

	@Override
	public IGeometry intersection(IGeometry geometry) {
		return GeometryFactory.intersection(this, geometry);
	}

	@Override
	public IGeometry union(IGeometry geometry) {
		return GeometryFactory.union(this, geometry);
	}

	@Override
	public IGeometry projectToCopy(ISpatialReferenceSystem source, ISpatialReferenceSystem target) {
		return GeometryFactory.projectToCopy(this, source, target);
	}

	@Override
	public boolean project(ISpatialReferenceSystem source, ISpatialReferenceSystem target) {
		return GeometryFactory.project(this, source, target);
	}

	@Override
	public boolean contains(IGeometry geometry) {
		return GeometryFactory.contains(this, geometry);
	}

	@Override
	public boolean crosses(IGeometry geometry) {
		return GeometryFactory.crosses(this, geometry);
	}

	@Override
	public boolean disjoint(IGeometry geometry) {
		return GeometryFactory.disjoint(this, geometry);
	}

	@Override
	public boolean equals(IGeometry geometry) {
		// This takes an IGeometry, so it overloads rather than overrides Object.equals. Code that
		// calls equals(Object), such as collections, still compares by identity.
		return GeometryFactory.geometryEquals(this, geometry);
	}

	@Override
	public boolean overlaps(IGeometry geometry) {
		return GeometryFactory.overlaps(this, geometry);
	}

	@Override
	public boolean touches(IGeometry geometry) {
		return GeometryFactory.touches(this, geometry);
	}

	@Override
	public boolean within(IGeometry geometry) {
		return GeometryFactory.within(this, geometry);
	}
	
	/** 几何图形类型
	*/
	public GeometryType geometryType = GeometryType.Unknown;
	/** 坐标类型
	*/
	public CoordinateType coordinateType = CoordinateType.XY;
	/** ogr原生对象
	*/
	public Geometry ogrGeometry;
}
