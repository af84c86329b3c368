/*
 * Wraps a GDAL OSR SpatialReference behind ISpatialReferenceSystem, holding an SRID, WKT, name and
 * type that are filled lazily. Factories pass a GDAL object to setOgr, which derives the WKT, type
 * and name, and the SRID when none is set; the two-argument constructor instead stores an SRID and
 * WKT directly. Getters return a stored value when there is one and otherwise call loadOgr, which
 * builds and caches the GDAL object from a positive SRID or else from the WKT. Equality checks the
 * SRID, then the WKT text, then GDAL's IsSame.
 */
package com.garralin.adf.gis.basic.a;

import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemType;

import org.gdal.osr.SpatialReference;

public class SpatialReferenceSystem implements ISpatialReferenceSystem {

    /**
     * 0 means unknown; setOgr replaces it only while it is not positive.
     */
    private int srid = 0;
    private String wkt;
    private String name;
    private SpatialReferenceSystemType type = SpatialReferenceSystemType.Unknown;
    /**
     * Cached GDAL object; while it stays null, getters retry loadOgr on every call.
     */
    SpatialReference ogrSpatialReference;

    SpatialReferenceSystem() { }

    /**
     * parseName needs wkt to be non-null with a '[' before a ','; no GDAL object is built here.
     */
    SpatialReferenceSystem(int srid,String wkt) {
        this.srid = srid;
        this.wkt = wkt;
        this.name =parseName(wkt);
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * A stored SRID of 0 triggers a load from the WKT, during which setOgr may fill in the SRID; a
     * negative SRID is returned unchanged.
     */
    @Override
    public int getSrid() {
        if (srid>0)
            return srid;

        //尚未加载ogr对象且没有srid时，尝试从wkt加载
        if (ogrSpatialReference == null
            && srid ==0)
            loadOgr();
        return srid;
    }

    @Override
    public String getWkt() {
        if (wkt != null && wkt.trim().length()>0)
           return wkt;

        if (ogrSpatialReference ==null)
            loadOgr();
        return wkt;
    }

    @Override
    public String getName() {
        //已有name
        if (name != null && name.trim().length()>0)
            return name;
        if (ogrSpatialReference == null)
            loadOgr();
        return name;
    }

    /**
     * type is assigned only inside setOgr, so the GDAL object must be loaded before type can move
     * off Unknown.
     */
    @Override
    public SpatialReferenceSystemType getType() {
        if (ogrSpatialReference == null)
            loadOgr();

        return type;
    }

    /**
     * A positive SRID takes precedence over the WKT, and ImportFromEPSG returns 0 on success. A
     * failed import caches nothing, so later calls try again. A successful load overwrites wkt and
     * name with what GDAL exports.
     */
    SpatialReference loadOgr()
    {
        if (ogrSpatialReference != null) return ogrSpatialReference;

        if (srid>0)
        {
            SpatialReference spatialReference = new SpatialReference((String)null);
            if (spatialReference.ImportFromEPSG(srid) == 0)
                setOgr(spatialReference);
        }
        else if (wkt != null && wkt.trim().length()>0)
        {
            setOgr(new SpatialReference(wkt));
        }
        return ogrSpatialReference;
    }

    /**
     * Checks run from cheapest to costliest: equal positive SRIDs, then identical WKT text, then
     * GDAL's IsSame.
     */
    @Override
    public boolean equalsSpatialReferenceSystem(ISpatialReferenceSystem spatialReference) {
        //下面按2个对象比较
        if(spatialReference == null) return false;

        //优先按srid比较
        if (this.getSrid()>0 && this.getSrid() == spatialReference.getSrid())
            return true;

        if (this.getWkt() != null && this.getWkt().length()>0 && this.getWkt().equals(spatialReference.getWkt()))
             return true;

        //GDAL里的判断方法
        SpatialReference thisOgr = this.loadOgr();
        // This cast means the GDAL comparison works only when the other object is also a
        // SpatialReferenceSystem.
        SpatialReference otherOgr = ((SpatialReferenceSystem)spatialReference).loadOgr();
        if (thisOgr == null || otherOgr == null) return false;
        return thisOgr.IsSame(otherOgr)==1;
    }

    public static ISpatialReferenceSystem fromSpatialReference(SpatialReference spatialReference)
    {
        SpatialReferenceSystem srs = new SpatialReferenceSystem();
        srs.setOgr(spatialReference);
        return srs;
    }

    public static ISpatialReferenceSystem createSpatialReference(String strWKT)
    {
        SpatialReferenceSystem srs = new SpatialReferenceSystem();
        srs.setOgr(new SpatialReference(strWKT));
        return srs;
    }

    /**
     * If the EPSG import fails, the result has no SRID, WKT or GDAL object, because the argument
     * is kept only through setOgr.
     */
    public static ISpatialReferenceSystem createSpatialReference(int srid)
    {
        SpatialReferenceSystem srs = new SpatialReferenceSystem();
        SpatialReference spatialReference = new SpatialReference((String)null);
        if (spatialReference.ImportFromEPSG(srid) == 0)
            srs.setOgr(spatialReference);
        return srs;
    }

    private void setOgr(SpatialReference ogrSpatialReference) {
        if (ogrSpatialReference == null)
            return;

        // Assigned first, so the getName call below sees a loaded object and does not re-enter
        // loadOgr.
        this.ogrSpatialReference = ogrSpatialReference;
        this.wkt = ogrSpatialReference.ExportToWkt();
        if (ogrSpatialReference.IsGeographic() ==1)
        {
            type = SpatialReferenceSystemType.Geographic;
        }
        else if (ogrSpatialReference.IsProjected() ==1)
        {
            type = SpatialReferenceSystemType.Projected;
        }
        // 设置名称
        this.name = parseName(wkt);

        if (srid<=0) {
            //进一步分析srid
            String code = ogrSpatialReference.GetAuthorityCode(null);
            int iSrid=0;
            try {
                iSrid = Integer.parseInt(code);
            } catch(Exception e2){
            }
            //找不到srid时，按空间参考的名称匹配
            if(iSrid==0) {
                // Maps common datum names in underscore or spaced spelling to EPSG codes:
                // GEOGCS["GCS_WGS_1984",...] gives the name GCS_WGS_1984 and SRID 4326, and an
                // unmatched name keeps 0.
                switch (this.getName().toUpperCase()) {
                    case "GCS_WGS_1984":
                    case "WGS 84": iSrid = 4326; break;
                    case "GCS_CHINA_GEODETIC_COORDINATE_SYSTEM_2000":
                    case "CGCS 2000":
                    case "CGCS_2000":
                    case "GCS_CGCS_2000": iSrid = 4490; break;
                    case "GCS_BEIJING_1954":
                    case "BEIJING 1954": iSrid = 4214; break;
                    case "GCS_XIAN_1980":
                    case "XIAN 1980": iSrid = 4610; break;
                }
            }
            this.srid = iSrid;
        }
    }
    // 解析名称字符串
    private static String parseName(String wkt) {
        String name = wkt.substring(wkt.indexOf("[")+1,wkt.indexOf(","));
        if (name.startsWith("\""))
            name = name.substring(1);
        if (name.endsWith("\""))
            name = name.substring(0,name.length()-1);
        return name;
    }

    /**
     * Uses getSrid and getWkt, so hashing may load the GDAL object; a zero SRID contributes 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getSrid()== 0) ? 0 : Integer.valueOf(getSrid()).hashCode());
        result = prime * result + ((getWkt() == null) ? 0 : getWkt().hashCode());
        return result;
    }
}
