/*
 * Merges one bean's non-null property values into another and builds a fresh instance of a given
 * class from the result. mergeSonObject views both beans as property maps through objectToMap and
 * overlays the values. It then resets collection and geometry properties to empty placeholders and
 * hands the map to mapToObject, which instantiates the class and fills it with BeanUtils.
 */
package com.garralin.atlas.uis.utils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.BigIntegerConverter;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortConverter;
import org.apache.commons.beanutils.converters.SqlTimestampConverter;
import org.postgis.Geometry;
import org.postgis.Point;

public class ObjectUtils<T> {
	static {
		ConvertUtils.register(new LongConverter(null), Long.class);
		ConvertUtils.register(new ShortConverter(null), Short.class);
		ConvertUtils.register(new IntegerConverter(null), Integer.class);
		ConvertUtils.register(new DoubleConverter(null), Double.class);
		ConvertUtils.register(new BigDecimalConverter(null), BigDecimal.class);
		ConvertUtils.register(new DateConverter(null), Date.class);
		ConvertUtils.register(new BigIntegerConverter(null), BigInteger.class);
		ConvertUtils.register(new SqlTimestampConverter(null), Timestamp.class);

	}

	/**
	 * Both in and out must be non-null, because their maps are used without a check. BeanMap
	 * writes through to the bean's setters, so the merge and the replacements also change out
	 * itself before a new beanClass instance is populated from the map.
	 */
	public T mergeSonObject(Object in, Object out, Class<T> beanClass) throws Exception {
		Map outMap = this.objectToMap(out);
		Map inMap = this.objectToMap(in);

		// Only properties of out are visited, and one is overwritten only when in has a non-null
		// value for it; class, classT and children are never copied. Example: out with name a and
		// code x, merged with in having name b and code null, gives name b and code x.
		outMap.forEach((k, v) -> {
			if (inMap.get(k) != null && !k.equals("class") && !k.equals("classT") && !k.equals("children"))
				outMap.merge(k, inMap.get(k), (oldValue, newValue) -> newValue);
		});
		// 集合与几何字段替换为空占位值
		if (outMap.containsKey("children"))
			outMap.replace("children", new ArrayList<Object>() {
			});
		// Each collection property is replaced only when out's bean has it, so beans without these
		// properties pass through unchanged.
		if (outMap.containsKey("roles"))
			outMap.replace("roles", new ArrayList<Object>() {
			});
		if (outMap.containsKey("areas"))
			outMap.replace("areas", new ArrayList<Object>() {
			});
		if (outMap.containsKey("regions"))
			outMap.replace("regions", new ArrayList<Object>() {
			});
		if (outMap.containsKey("deps"))
			outMap.replace("deps", new ArrayList<Object>() {
			});
		if (outMap.containsKey("rights"))
			outMap.replace("rights", new ArrayList<Object>() {
			});
		if (outMap.containsKey("apps"))
			outMap.replace("apps", new ArrayList<Object>() {
			});
		if (outMap.containsKey("applications"))
			outMap.replace("applications", new ArrayList<Object>() {
			});
		if (outMap.containsKey("organizations"))
			outMap.replace("organizations", new ArrayList<Object>() {
			});
		if (outMap.containsKey("devices"))
			outMap.replace("devices", new ArrayList<Object>() {
			});
		if (outMap.containsKey("appGroups"))
			outMap.replace("appGroups", new ArrayList<Object>() {
			});
		if (outMap.containsKey("departments"))
			outMap.replace("departments", new ArrayList<Object>() {
			});
		// The geom placeholder writes an empty WKT body, reports no points, and its internal
		// equality check always fails.
		if (outMap.containsKey("geom"))
			outMap.replace("geom", new Geometry(0) {
				@Override
				protected void innerWKT(StringBuffer buffer) {
				}

				@Override
				protected boolean equalsintern(Geometry other) {
					return false;
				}

				@Override
				public Point getFirstPoint() {
					return null;
				}

				@Override
				public Point getLastPoint() {
					return null;
				}

				@Override
				public int numPoints() {
					return 0;
				}

				@Override
				public Point getPoint(int n) {
					return null;
				}
			});
		// The shape placeholder is a JTS point at a default Coordinate, with no precision model
		// and SRID 4326.
		if (outMap.containsKey("shape")) {
			PrecisionModel precisionModel = null;
			int SRID = 4326;
			outMap.replace("shape", new com.vividsolutions.jts.geom.Point(new Coordinate(), precisionModel, SRID));
		}

		return (T) this.mapToObject(outMap, beanClass);
	}

	/**
	 * Returns a live view over the bean rather than a copy, or null for null input.
	 */
	public Map<?, ?> objectToMap(Object obj) {
		if (obj == null) {
			return null;
		}
		return new BeanMap(obj);
	}

	/**
	 * beanClass needs an accessible no-argument constructor; a null map gives null and no instance
	 * is made.
	 */
	@SuppressWarnings({ "unchecked" })
	public T mapToObject(Map<String, Object> map, Class<T> beanClass) throws Exception {
		if (map == null) {
			return null;
		}
		Object obj = beanClass.newInstance();
		BeanUtils.populate(obj, map);
		return (T) obj;
	}
}
