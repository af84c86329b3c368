package com.garralin.atlas.map.base.utils;

import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

public class GeometryUtils {

    /**
     * The geometry of a WKT text, or null when the text is empty or not WKT.
     */
    public static Geometry getGeometryFromWkt(String wkt) {
        if (StringUtils.isBlank(wkt)) {
            return null;
        }
        try {
            return new WKTReader().read(wkt);
        } catch (ParseException e) {
            return null;
        }
    }
}
