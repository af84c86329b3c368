/*
 * Describes a coordinate system by its ID, WKT text, name and axis origin, scale and tolerance
 * values, and offers three shared instances. The no-arg constructor fills in defaults matching
 * WKT_WGS84 and backs the WGS84 constant, while the static block builds the other two instances
 * from such default objects through Lombok setters. The two-argument constructor starts from the
 * same defaults, swaps in the given ID and WKT, and reads the name out of the WKT. Because @Data
 * adds setters, a change made to a shared constant is seen by all code using it.
 */
package com.garralin.adf.gis.tile.meta;

import lombok.Data;

@Data
public class SpatialReference {
    /**
     * Each WKT ends in an AUTHORITY code, and the matching instance uses that same code as its
     * wkid and latestWKID.
     */
    public static final String WKT_WGS84 = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433],AUTHORITY[\"EPSG\",4326]]";
    public static final String WKT_WebMector = "PROJCS[\"WGS_1984_Web_Mercator\",GEOGCS[\"GCS_WGS_1984_Major_Auxiliary_Sphere\",DATUM[\"D_WGS_1984_Major_Auxiliary_Sphere\",SPHEROID[\"WGS_1984_Major_Auxiliary_Sphere\",6378137.0,0.0]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Mercator\"],PARAMETER[\"False_Easting\",0.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",0.0],PARAMETER[\"Standard_Parallel_1\",0.0],UNIT[\"Meter\",1.0],AUTHORITY[\"EPSG\",3857]]";
    public static final String WKT_CGCS2000 = "GEOGCS[\"GCS_China_Geodetic_Coordinate_System_2000\",DATUM[\"D_China_2000\",SPHEROID[\"CGCS2000\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433],AUTHORITY[\"EPSG\",4490]]";
    public static final SpatialReference WGS84 = new SpatialReference();
    public static final SpatialReference CGCS2000;
    public static final SpatialReference WGS84WebMercator;
    private int wkid;
    private int latestWKID;
    private String wkt;
    private String name;
    private double originX;
    private double originY;
    private double scaleXY;
    private double originZ;
    private double scaleZ;
    private double originM;
    private double scaleM;
    private double toleranceXY;
    private double toleranceZ;
    private double toleranceM;
    private boolean highPrecision;
    private double leftLongitude;



    static {
        CGCS2000 = new SpatialReference();
        CGCS2000.setName("GCS_China_Geodetic_Coordinate_System_2000");
        CGCS2000.setWkt(WKT_CGCS2000);
        CGCS2000.setOriginX(-400.0);
        CGCS2000.setOriginY(-400.0);
        CGCS2000.setScaleXY(1.125899906842624E13);
        CGCS2000.setOriginZ(-100000.0);
        CGCS2000.setScaleZ(10000.0);
        CGCS2000.setOriginM(-100000.0);
        CGCS2000.setScaleM(10000.0);
        CGCS2000.setToleranceXY(8.983152841195215E-9);
        CGCS2000.setToleranceZ(0.001);
        CGCS2000.setToleranceM(0.001);
        CGCS2000.setHighPrecision(true);
        CGCS2000.setLeftLongitude(-180.0);
        CGCS2000.setWkid(4490);
        CGCS2000.setLatestWKID(4490);
        // Web Mercator departs from the defaults in its origins, scaleXY, toleranceXY and
        // leftLongitude, as well as in name, WKT and ID.
        WGS84WebMercator = new SpatialReference();
        WGS84WebMercator.setName("WGS_1984_Web_Mercator");
        WGS84WebMercator.setWkt(WKT_WebMector);
        WGS84WebMercator.setOriginX(-20037700.0);
        WGS84WebMercator.setOriginY(-30241100.0);
        WGS84WebMercator.setScaleXY(1.4892314192838538E8);
        WGS84WebMercator.setOriginZ(-100000.0);
        WGS84WebMercator.setScaleZ(10000.0);
        WGS84WebMercator.setOriginM(-100000.0);
        WGS84WebMercator.setScaleM(10000.0);
        WGS84WebMercator.setToleranceXY(0.001);
        WGS84WebMercator.setToleranceZ(0.001);
        WGS84WebMercator.setToleranceM(0.001);
        WGS84WebMercator.setHighPrecision(true);
        WGS84WebMercator.setLeftLongitude(0.0);
        WGS84WebMercator.setWkid(3857);
        WGS84WebMercator.setLatestWKID(3857);
    }

    public SpatialReference() {
        this.name = "GCS_WGS_1984";
        this.wkt = WKT_WGS84;
        this.originX = -400.0;
        this.originY = -400.0;
        this.scaleXY = 1.125899906842624E13;
        this.originZ = -100000.0;
        this.scaleZ = 10000.0;
        this.originM = -100000.0;
        this.scaleM = 10000.0;
        this.toleranceXY = 8.983152841195215E-9;
        this.toleranceZ = 0.001;
        this.toleranceM = 0.001;
        this.highPrecision = true;
        this.leftLongitude = -180.0;
        this.wkid = 4326;
        this.latestWKID = 4326;
    }

    /**
     * Origins, scales and tolerances keep the geographic defaults whatever WKT is given, so a
     * projected WKT gets WGS84-style values unless a caller sets them afterwards.
     */
    public SpatialReference(int srid, String wkt) {
        this.name = "GCS_WGS_1984";
        this.wkt = WKT_WGS84;
        this.originX = -400.0;
        this.originY = -400.0;
        this.scaleXY = 1.125899906842624E13;
        this.originZ = -100000.0;
        this.scaleZ = 10000.0;
        this.originM = -100000.0;
        this.scaleM = 10000.0;
        this.toleranceXY = 8.983152841195215E-9;
        this.toleranceZ = 0.001;
        this.toleranceM = 0.001;
        this.highPrecision = true;
        this.leftLongitude = -180.0;
        this.wkid = 4326;
        this.latestWKID = 4326;
        this.wkid = srid;
        this.latestWKID = srid;
        this.wkt = wkt;
        // the name is the first quoted token of the WKT, e.g. GEOGCS["name",...
        String shortName = wkt.substring(wkt.indexOf("[") + 1, wkt.indexOf(","));
        // Each quote is removed on its own, so an unquoted token is kept as is; the CGCS2000 WKT
        // yields GCS_China_Geodetic_Coordinate_System_2000.
        if (shortName.startsWith("\"")) {
            shortName = shortName.substring(1);
        }

        if (shortName.endsWith("\"")) {
            shortName = shortName.substring(0, shortName.length() - 1);
        }

        this.name = shortName;
    }
}
