/*
 * Builds OgrSpatialReference objects from a WKT string or an EPSG code through GDAL's osr
 * SpatialReference. Both public methods pass the GDAL object to one private helper, which fills in
 * the WKT, the system type, a name cut from the WKT and an SRID. The SRID is looked for in three
 * steps: first the authority code, then GDAL's EPSG auto-identification, then a fixed table of
 * known names. It stays 0 when all three steps fail.
 */
package com.garralin.atlas.datasource.gis.basic;

import com.garralin.atlas.datasource.gis.jdbc.OgrSpatialReference;
import com.garralin.atlas.datasource.gis.utils.StringUtil;

import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

/**
 * GIS 空间参考系统 工厂类
 *
 */
public class SpatialReferenceSystemFactory {

    /**
     * 通过wkt字符串构造空间参考系统
     */
    public static ISpatialReferenceSystem createSpatialReference(String strWKT) {
        OgrSpatialReference srs = null;

        SpatialReference ogrSpatialReference = new SpatialReference(strWKT);
        srs = fromOgrSpatialReference(ogrSpatialReference);

        return srs;
    }

    /**
     * 通过EPSG编号构造空间参考系统
     */
    public static ISpatialReferenceSystem createSpatialReference(int srid) {
        OgrSpatialReference srs = null;

        // The EPSG path starts from an empty reference. When ImportFromEPSG reports an error, srs
        // is still null, so this method returns null instead of throwing.
        SpatialReference ogrSpatialReference = new SpatialReference(null);
        int nErrorCode = ogrSpatialReference.ImportFromEPSG(srid);
        if (nErrorCode == ogr.OGRERR_NONE) {
            srs = fromOgrSpatialReference(ogrSpatialReference);
        }

        return srs;
    }

    private static OgrSpatialReference fromOgrSpatialReference(SpatialReference ogrSpatialReference) {
        OgrSpatialReference srs = new OgrSpatialReference(ogrSpatialReference);
        srs.spatialReference = ogrSpatialReference;

        srs.wkt = ogrSpatialReference.ExportToWkt();
        // If GDAL reports the system as neither geographic nor projected, neither branch assigns
        // type.
        if (ogrSpatialReference.IsGeographic() == 1) {
            srs.type = SpatialReferenceSystemType.Geographic;
        } else if (ogrSpatialReference.IsProjected() == 1) {
            srs.type = SpatialReferenceSystemType.Projected;
        }

        // The name is the text between the first '[' and the first ',' of the WKT, with quotes
        // trimmed; for example, GEOGCS["WGS 84",... gives WGS 84.
        int startIndex = srs.getWkt().indexOf("[");
        int endIndex = srs.getWkt().indexOf(",");
        srs.name = StringUtil.trim(srs.getWkt().substring(startIndex + 1, endIndex), "\"");

        String strSrid = ogrSpatialReference.GetAuthorityCode(null);
        // The SRID is reset to 0 first, because parseInt throws on a null or non-numeric authority
        // code; the exception is swallowed and the later fallbacks then run.
        srs.srid = 0;
        try {
            srs.srid = Integer.parseInt(strSrid);
        } catch (Exception ignored) {
        }

        if (srs.getSrid() == 0) {
            try {
                if (ogrSpatialReference.AutoIdentifyEPSG() == ogr.OGRERR_NONE) {
                    srs.srid = Integer.parseInt(ogrSpatialReference.GetAuthorityCode(null));
                }
            } catch (Exception exception) {

            }
        }

        // The last fallback matches the upper-cased name, so GCS_WGS_1984 is found whatever its
        // case; a name with no match keeps srid at 0.
        if (srs.getSrid() == 0) {
            switch (srs.getName().toUpperCase()) {
                case "WGS 84":
                case "GCS_WGS_1984":
                    srs.srid = 4326;
                    break;

                case "CGCS 2000":
                case "GCS_CGCS_2000":
                case "CGCS_2000":
                case "GCS_CHINA_GEODETIC_COORDINATE_SYSTEM_2000":
                    srs.srid = 4490;
                    break;

                case "GCS_XIAN_1980":
                    srs.srid = 4610;
                    break;

                case "GCS_BEIJING_1954":
                    srs.srid = 4214;
                    break;
            }
        }

        return srs;
    }


}
