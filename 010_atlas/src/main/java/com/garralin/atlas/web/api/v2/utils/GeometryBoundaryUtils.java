/*
 * Builds spatial pre-filter predicates that limit each of two datasets to the part of its extent
 * that can overlap the other, and merges them with a dataset's own query. getExtraFilter reads
 * each side's boundary WKT and CRS from its description map. It intersects the boundaries when the
 * CRSs match, or reprojects the other side's envelope otherwise. It emits an st_intersects
 * predicate for a side only when that overlap covers less than limitRate of the side's boundary
 * area. addExtraFilter then ANDs such a predicate with existing CQL, and parseCRSString resolves
 * CRS text as an EPSG code or WKT.
 */
package com.garralin.atlas.web.api.v2.utils;

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp;
import com.garralin.atlas.data.vector.common.crs.CrsUtils$;
import com.garralin.atlas.data.vector.common.crs.package$;
import com.garralin.atlas.data.vector.common.jts.JTSUtils$;
import com.garralin.atlas.data.vector.common.wkt.WktUtils$;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.common.Constants;
import com.garralin.atlas.web.api.v2.component.bean.AtlasGisToolkitBeanFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryUtils;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class GeometryBoundaryUtils {
    /**
     * Fetched once when the class loads; supplies the description-map keys for boundary, CRS and
     * default geometry column.
     */
    public static Constants constants = AtlasGisToolkitBeanFactory.getBean(Constants.class);

    /**
     * 获取额外过滤条件
     */
    public static Map<Integer, String> getExtraFilter(RpcDescDataRespond baseMD, RpcDescDataRespond otherMD, double limitRate) {
        Map<String, String> baseMDDesc = baseMD.getDataDescMap();
        Map<String, String> otherMDDesc = otherMD.getDataDescMap();

        // 获取空间范围边界
        Geometry baseBoundary = null;
        Geometry otherBoundary = null;
        // A boundary whose geometry or envelope is empty counts as absent, which makes the method
        // return an empty map.
        if (baseMDDesc.containsKey(constants.dataDescBoundary())) {
            baseBoundary = WktUtils$.MODULE$.read(baseMDDesc.get(constants.dataDescBoundary()));
            if (baseBoundary.isEmpty() || GeometryUtils.isEmptyEnvelope(baseBoundary)) {
                baseBoundary = null;
            }
        }
        if (otherMDDesc.containsKey(constants.dataDescBoundary())) {
            otherBoundary = WktUtils$.MODULE$.read(otherMDDesc.get(constants.dataDescBoundary()));
            if (otherBoundary.isEmpty() || GeometryUtils.isEmptyEnvelope(otherBoundary)) {
                otherBoundary = null;
            }
        }
        Map<Integer, String> result = new HashMap<>();
        // 有一方无数据可直接返回
        if (baseBoundary == null || otherBoundary == null) {
            return result;
        }
        // 根据坐标系判断情况，求交集
        String baseCrsInfo = baseMDDesc.get(constants.dataDescCrs());
        String otherCrsInfo = otherMDDesc.get(constants.dataDescCrs());
        boolean equalCRS = false;
        CoordinateReferenceSystem baseCRS = null;
        CoordinateReferenceSystem otherCRS = null;
        // Equal CRS strings skip parsing, so both CRS objects stay null; they are read only in the
        // reprojection branch.
        if (StringUtils.equals(baseCrsInfo, otherCrsInfo)) {
            equalCRS = true;
        } else {
            baseCRS = parseCRSString(baseCrsInfo);
            otherCRS = parseCRSString(otherCrsInfo);
            equalCRS = CrsUtils$.MODULE$.compareCrs(baseCRS, otherCRS);
        }
        Geometry baseGeometry, otherGeometry;
        if (equalCRS) {
            Geometry geometry = AtlasOverlayOp.intersection(baseBoundary, otherBoundary);
            baseGeometry = geometry;
            otherGeometry = geometry;
        } else {
            // With differing CRSs, each side's region is the other side's bounding box reprojected
            // into its own CRS, not a true intersection.
            baseGeometry = JTSUtils$.MODULE$.toGeometry(JTSUtils$.MODULE$.transform(otherBoundary.getEnvelopeInternal(), otherCRS, baseCRS));
            otherGeometry = JTSUtils$.MODULE$.toGeometry(JTSUtils$.MODULE$.transform(baseBoundary.getEnvelopeInternal(), baseCRS, otherCRS));
        }
        BiFunction<Map<String, String>, Geometry, String> fun = (desc, g) -> {
            if (g != null && !g.isEmpty()) {
                // The literal geometry takes the CRS string of the side whose column it is
                // applied to.
                return "st_intersects(" + desc.get(constants.dataDescDefaultGeometry()) + ", st_geomfromtext('" +
                        WktUtils$.MODULE$.write(g) + "', " + desc.get(constants.dataDescCrs()) + "))";
            } else {
                // A predicate that matches no rows, used when there is no overlap.
                return "1=0";
            }
        };

        // Example: boundary area 100 and overlap area 20 give 0.2; with limitRate 0.5 a filter is
        // added under key 0. A zero-area boundary gives NaN or infinity here, so no filter is
        // added.
        if (baseGeometry.getArea() / baseBoundary.getArea() < limitRate) {
            result.put(0, fun.apply(baseMDDesc, baseGeometry));
        }
        if (otherGeometry.getArea() / otherBoundary.getArea() < limitRate) {
            result.put(1, fun.apply(otherMDDesc, otherGeometry));
        }
        return result;
    }

    /**
     * 增加额外过滤条件
     *
     * @param rawCql    数据自带的cql
     * @param extraCql  数据本身坐标系局限增加的cql
     */
    public static String addExtraFilter(String rawCql, String extraCql) {
        if (StringUtils.isBlank(rawCql)) {
            return extraCql;
        }
        if (StringUtils.isBlank(extraCql)) {
            return rawCql;
        }
        // Parentheses keep any OR inside rawCql from escaping the AND.
        return extraCql + " AND (" + rawCql + ")";
    }

    public static CoordinateReferenceSystem parseCRSString(String crsInfo) {
        CoordinateReferenceSystem crs = null;
        // A digits-only string is treated as an EPSG code; a null or empty string falls to the WKT
        // branch. Digit strings too large for an int make parseInt throw NumberFormatException.
        if (StringUtils.isNumeric(crsInfo)) {
            int crsCode = Integer.parseInt(crsInfo);
            crs = package$.MODULE$.GET_CRS_EPSG(crsCode);
        } else {
            crs = package$.MODULE$.GET_CRS_WKT(crsInfo);
        }
        return crs;
    }
}
