/*
 * Null-returning entry points over SpatialReferenceSystem. Each factory returns null for missing
 * or unusable input, and logs through SLF4J and returns null when construction throws, so callers
 * need only a null check.
 */
package com.garralin.adf.gis.basic.geometry;

import com.garralin.adf.gis.basic.a.SpatialReferenceSystem;

import org.gdal.osr.SpatialReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpatialReferenceSystemFunc {
    private static Logger logger = LoggerFactory.getLogger(SpatialReferenceSystemFunc.class);

    public static ISpatialReferenceSystem createSpatialReferenceByObject(Object spatialReferenceObj){
        try{
            if (spatialReferenceObj == null) return null;
            // Objects of any other type yield null rather than a cast failure.
            if (!(spatialReferenceObj instanceof SpatialReference)) return null;
            return SpatialReferenceSystem.fromSpatialReference((SpatialReference)spatialReferenceObj);
        } catch (Exception e) {
            logger.error("空间参考创建失败",e);
            return null;
        }

    }

    public static ISpatialReferenceSystem createSpatialReference(String strWKT){
        try{
            if (strWKT==null || strWKT.length()==0) return null;
            return SpatialReferenceSystem.createSpatialReference(strWKT);
        } catch (Exception e) {
            logger.error(strWKT+" 空间参考创建失败",e);
            return null;
        }

    }

    public static ISpatialReferenceSystem createSpatialReference(int srid){
        try{
            // 0 is the interface's "no SRID" value, so it yields null; any other value, including
            // a negative one, goes on to the EPSG import.
            if (srid==0) return null;
            return SpatialReferenceSystem.createSpatialReference(srid);
        } catch (Exception e) {
            logger.error(srid+" 空间参考创建失败",e);
            return null;
        }

    }

    /**
     * Two nulls count as equal and a single null as unequal; otherwise the first object's own
     * comparison decides.
     */
    public static boolean equals(ISpatialReferenceSystem spatialReference1,ISpatialReferenceSystem spatialReference2){
        if (spatialReference1==null && spatialReference2==null){
            return true;
        }

        if (spatialReference1==null ||spatialReference2==null){
            return false;
        }

        return spatialReference1.equalsSpatialReferenceSystem(spatialReference2);
    }


}
