/*
 * Derives optional spatial pre-filters for a two-layer operation from the boundaries stored in
 * each layer's RPC description, so each side reads only rows near the other layer. getExtraFilter
 * returns SQL predicates keyed 0 for the base layer and 1 for the other. addExtraFilter merges
 * such a predicate with a caller's own filter.
 */
package com.garralin.atlas.web.api.v2.utils;

import com.garralin.atlas.algorithm.vector.common.geometry.GeometryFunctions;
import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp;
import com.garralin.atlas.data.vector.common.crs.CrsUtils$;
import com.garralin.atlas.data.vector.common.jts.JTSUtils$;
import com.garralin.atlas.data.vector.common.wkt.WktUtils$;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.dataset.vector.manager.VectorDataManager.DataDesc$;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryUtils;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class GeometryBoundaryUtils {

    public static Map<Integer, String> getExtraFilter(RpcDescDataRespond base, RpcDescDataRespond other, double limitRate) {
        Map<String, String> baseDesc = base.getDataDescMap();
        Map<String, String> otherDesc = other.getDataDescMap();
        Geometry base_boundary = null;
        Geometry other_boundary = null;
        if (baseDesc.containsKey(DataDesc$.MODULE$.BOUNDARY())) {
            base_boundary = WktUtils$.MODULE$.read(baseDesc.get(DataDesc$.MODULE$.BOUNDARY()));
            // A boundary that is empty, or whose envelope is empty, counts as absent.
            if (base_boundary.isEmpty() || GeometryUtils.isEmptyEnvelope(base_boundary)) {
                base_boundary = null;
            }
        }
        if (otherDesc.containsKey(DataDesc$.MODULE$.BOUNDARY())) {
            other_boundary = WktUtils$.MODULE$.read(otherDesc.get(DataDesc$.MODULE$.BOUNDARY()));
            if (other_boundary.isEmpty() || GeometryUtils.isEmptyEnvelope(other_boundary)) {
                other_boundary = null;
            }
        }
        Map<Integer, String> result = new HashMap<>();
        // If either layer lacks a usable boundary, the map stays empty and no filter is added.
        if (base_boundary == null || other_boundary == null) {
            //没有边界、不处理
        } else {
            String base_crs_info = baseDesc.get(DataDesc$.MODULE$.CRS());
            String other_crs_info = otherDesc.get(DataDesc$.MODULE$.CRS());
            boolean equalCRS = false;
            CoordinateReferenceSystem baseCRS = null;
            CoordinateReferenceSystem otherCRS = null;
            // Identical CRS strings skip parsing; otherwise both strings are parsed and compared,
            // so two differently written strings for one CRS still count as equal.
            if (StringUtils.equals(base_crs_info, other_crs_info)) {
                equalCRS = true;
            } else {
                baseCRS = GeometryFunctions.parseCRSString(base_crs_info);
                otherCRS = GeometryFunctions.parseCRSString(other_crs_info);
                equalCRS = com.garralin.atlas.data.vector.common.crs.CrsUtils$.MODULE$.compareCrs(baseCRS, otherCRS);
            }
            Geometry baseGeometry = null;
            Geometry otherGeometry = null;
            if (equalCRS) {
                Geometry geometry = AtlasOverlayOp.intersection(base_boundary, other_boundary);
                baseGeometry = geometry;
                otherGeometry = geometry;
            } else {
                // When the CRSs differ, no intersection is taken: each layer gets the other's
                // boundary envelope reprojected into its own CRS, so the area ratio below can
                // exceed 1.
                baseGeometry = JTSUtils$.MODULE$.toGeometry(JTSUtils$.MODULE$.transform(other_boundary.getEnvelopeInternal(),
                        otherCRS, baseCRS));
                otherGeometry = JTSUtils$.MODULE$.toGeometry(JTSUtils$.MODULE$.transform(base_boundary.getEnvelopeInternal(),
                        baseCRS, otherCRS));
            }
            BiFunction<Map<String, String>, Geometry, String> filterFunction = (desc, geometry) -> {
                String filter = "";
                // An empty region becomes "1=0", which matches no rows; its area is 0, so it
                // passes the ratio test whenever limitRate is positive and the boundary has area.
                if (geometry == null || geometry.isEmpty()) {
                    filter = "1=0";
                } else {
                    // The SRID comes from the CRS string of the layer being filtered.
                    filter = "st_intersects(" + desc.get(DataDesc$.MODULE$.DEFAULT_GEOMETRY()) + ", st_geomfromtext('" + WktUtils$.MODULE$.write(geometry) + "', " + desc.get(DataDesc$.MODULE$.CRS()) + "))";
                }
                return filter;
            };
            // Example: a base boundary of area 100 with an intersection of 20 and limitRate 0.5
            // gives 0.2, so a filter is added; an intersection of 80 gives 0.8, so none is. A
            // zero-area boundary makes the ratio NaN or infinite, which never passes.
            if (baseGeometry.getArea() / base_boundary.getArea() < limitRate) {
                result.put(0, filterFunction.apply(baseDesc, baseGeometry));
            }
            if (otherGeometry.getArea() / other_boundary.getArea() < limitRate) {
                result.put(1, filterFunction.apply(otherDesc, otherGeometry));
            }
        }
        return result;
    }

    /**
     * Blank means null, empty or whitespace; if both inputs are blank, extraFilter is returned as
     * given.
     */
    public static String addExtraFilter(String filter, String extraFilter) {
        String result = "";
        if (StringUtils.isBlank(filter)) {
            result = extraFilter;
        } else if (StringUtils.isBlank(extraFilter)) {
            result = filter;
        } else {
            // The parentheses keep an OR in the caller's filter from escaping the spatial
            // condition: "a=1 OR b=2" becomes "st_intersects(...) AND (a=1 OR b=2)".
            result = extraFilter + " AND (" + filter + ")";
        }
        return result;
    }
}
