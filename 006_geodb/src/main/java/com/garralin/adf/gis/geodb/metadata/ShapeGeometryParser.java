/*
 * Converts the shape bytes stored in a table's geometry column into IGeometry values by rebuilding
 * them as GDAL OGR geometries. parse reads a little-endian four-byte type code and sends points,
 * multipoints, polylines and polygons to separate parsers. Each parser walks the array with
 * explicit byte offsets, reading X/Y pairs in order and fetching Z and M values by index from
 * separate blocks after the pairs. Results are wrapped with GeometryFunc.createGeometryByObject.
 * Any exception, including those from a truncated or null array, is logged and yields null instead
 * of propagating.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.IGeometry;

import java.util.ArrayList;
import java.util.List;

import org.gdal.ogr.Geometry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解析 mdb 表 geometry 列存储的 Shape 字节数组。
 */
class ShapeGeometryParser {

    private static final Logger log = LoggerFactory.getLogger(ShapeGeometryParser.class);

    private int offset = 0;
    /**
     * Type codes compared against the first four bytes; codes that parse does not test, such as
     * MULTIPATCH and TRIANGLE_STRIP, reach its unsupported branch and produce null.
     */
    private static final int POINT = 1;
    private static final int POINT_M = 21;
    /**
     * POINT_Z carries both a Z and an M value after X and Y, while POINT_Z_ALT carries only one
     * third value; parsePoint reads them accordingly.
     */
    private static final int POINT_Z =11;
    private static final int POINT_Z_ALT=9;
    private static final int MULTIPOINT = 8;
    private static final int MULTIPOINT_M = 28;
    private static final int MULTIPOINT_ZM = 18;
    private static final int MULTIPOINT_Z=20;
    private static final int POLYLINE = 3;
    private static final int POLYLINE_M = 23;
    private static final int POLYLINE_ZM = 13;
    private static final int POLYLINE_Z=10;
    private static final int POLYGON = 5;
    private static final int POLYGON_M = 25;
    private static final int POLYGON_ZM = 15;
    private static final int POLYGON_Z=19;
    private static final int MULTIPATCH = 31;
    private static final int TRIANGLE_STRIP = 32;

    //其他几何类型编码
    private static final int POLYLINE_ALT=50;
    /**
     * POLYLINE_ALT, POLYGON_ALT, POINT_ALT and MULTIPOINT_ALT are parsed exactly like the matching
     * plain types; POLYLINE_ALT2 is not tested by parse.
     */
    private static final int POLYGON_ALT=51;
    private static final int POINT_ALT=52;
    private static final int MULTIPOINT_ALT=53;
    private static final int POLYLINE_ALT2=54;

    /**
     * 解析 mdb 字节数组图形
     * @param XParam 字节数组
     * @return 图形对象
     */
    public static IGeometry parse(final byte[] XParam) {
        try {

            // The type code sits at byte 0; the parsers below work only on the array and their own
            // local offsets.
            int nSHPType = readInt(XParam, 0);
            if (nSHPType == POINT
                    || nSHPType == POINT_M
                    || nSHPType == POINT_Z_ALT
                    || nSHPType == POINT_Z
                || nSHPType == POINT_ALT) {
                return parsePoint(nSHPType, XParam);
            } else if (nSHPType == MULTIPOINT
                        || nSHPType==MULTIPOINT_M
                        || nSHPType==MULTIPOINT_Z
                        || nSHPType==MULTIPOINT_ZM
                        || nSHPType==MULTIPOINT_ALT) {
                return parseMultiPoint(nSHPType, XParam);
            } else if (nSHPType == POLYLINE
                    || nSHPType == POLYLINE_M
                    || nSHPType == POLYLINE_Z
                    || nSHPType == POLYLINE_ZM
            || nSHPType==POLYLINE_ALT) {
                return parsePolyline(nSHPType, XParam);
            } else if (nSHPType == POLYGON
                    || nSHPType == POLYGON_ZM
                    || nSHPType == POLYGON_M
                    || nSHPType == POLYGON_Z
            || nSHPType==POLYGON_ALT) {
                return parsePolygon(nSHPType, XParam);
            } else {
                log.error("不支持的几何类型：" + nSHPType);
            }
        } catch (Exception e) {
            // Exceptions such as ArrayIndexOutOfBoundsException from a short array end here and
            // turn into a null result.
            log.error("mdb 几何解析异常", e);
        }
        return null;
    }

    private static IGeometry parsePoint(final int nSHPType, final byte[] XParam) {
        // Layout: type code at byte 0, X at 4, Y at 12, an optional third value at 20 and, for
        // POINT_Z only, a fourth at 28.
        int offset = Integer.BYTES;
        double x = readDouble(XParam, offset);
        offset += Double.BYTES;
        double y = readDouble(XParam, offset);
        offset += Double.BYTES;

        if (nSHPType == POINT
          || nSHPType == POINT_ALT) {
            Geometry geom = new Geometry(1);
            geom.AddPoint_2D(x, y);
            return GeometryFunc.createGeometryByObject(geom);
        } else if (nSHPType == POINT_M) {
            Geometry geom = new Geometry(2001);
            geom.AddPointM(x, y, readDouble(XParam, offset));
            return GeometryFunc.createGeometryByObject(geom);
        } else if (nSHPType == POINT_Z_ALT) {
            // POINT_Z_ALT reads a single value at byte 20 and passes it as Z.
            Geometry geom = new Geometry(-2147483647);
            geom.AddPoint(x, y, readDouble(XParam, offset));
            return GeometryFunc.createGeometryByObject(geom);
        } else if (nSHPType == POINT_Z) {
            Geometry geom = new Geometry(3001);
            double _z=readDouble(XParam, offset);
            offset+=Double.BYTES;
            double _m=readDouble(XParam, offset);
            offset+=Double.BYTES;
            geom.AddPointZM(x,y,_z,_m);
            return GeometryFunc.createGeometryByObject(geom);
        }
        return null;
    }

    private static IGeometry parseMultiPoint(final int nSHPType, final byte[] XParam) {

        boolean bHaveM = false;
        boolean bHaveZ = false;

        // The type code stays at this default and both flags stay false for MULTIPOINT and
        // MULTIPOINT_ALT, so no Z or M values are read for them.
        int wkbType = 4;
        if (nSHPType == MULTIPOINT
                || nSHPType==MULTIPOINT_ALT) {
            wkbType = 4;

        } else if (nSHPType == MULTIPOINT_M) {
            bHaveM = true;
            wkbType = 2004;

        } else if (nSHPType == MULTIPOINT_Z) {
            bHaveZ = true;
            wkbType = -2147483644;

        } else if (nSHPType == MULTIPOINT_ZM) {
            bHaveM = true;
            bHaveZ = true;
            wkbType = 3004;

        }

        // 4+32+4
        int offset = 36;

        // The point count is the int at byte 36; the X/Y pairs start right after it, at byte 40.
        int numberofPoints = readInt(XParam, offset);
        offset += Integer.BYTES;
        // After the points come the Z range and Z values (Z types), then the M range and M values.
        int zOffset = offset + numberofPoints * 2 * Double.BYTES + 2 * Double.BYTES;
        // Worked example with 2 points: the pairs occupy bytes 40 to 71, zOffset = 40 + 32 + 16 =
        // 88 skips a 16-byte range, and with Z, mOffset = 88 + 16 + 16 = 120. For M-only types
        // mOffset equals zOffset because no Z block comes before the M block.
        int mOffset = bHaveZ ? zOffset + numberofPoints * Double.BYTES + 2 * Double.BYTES : zOffset;

        Geometry multiGeom = new Geometry(wkbType);
        // Each point becomes its own sub-geometry added to multiGeom; the i-th Z and M values are
        // read by index from their blocks, not from the advancing offset.
        for (int i = 0; i < numberofPoints; ++i) {

            double x = readDouble(XParam, offset);
            offset += Double.BYTES;
            double y = readDouble(XParam, offset);
            offset += Double.BYTES;

            Geometry driverGeometry=null;
            if (bHaveZ && bHaveM) {
                driverGeometry=new Geometry(3001);
                driverGeometry.AddPointZM(x, y,readDouble(XParam, zOffset + i * Double.BYTES), readDouble(XParam, mOffset + i * Double.BYTES));
                multiGeom.AddGeometry(driverGeometry);
            } else if (bHaveZ) {
                driverGeometry=new Geometry(-2147483647);
                driverGeometry.AddPoint(x, y,readDouble(XParam, zOffset + i * Double.BYTES));
                multiGeom.AddGeometry(driverGeometry);
            } else if (bHaveM) {
                driverGeometry=new Geometry(2001);
                driverGeometry.AddPointM(x, y,readDouble(XParam, mOffset + i * Double.BYTES));
                multiGeom.AddGeometry(driverGeometry);
            } else {
                driverGeometry=new Geometry(1);
                driverGeometry.AddPoint_2D(x, y);
                multiGeom.AddGeometry(driverGeometry);
            }

        }
        return GeometryFunc.createGeometryByObject(multiGeom);
    }

    private static IGeometry parsePolyline(final int nSHPType, final byte[] XParam) {

        // The part count is the int at byte 36, followed by an 8-byte value that is used as the
        // total point count.
        int offset = 36;
        int nParts = readInt(XParam, offset);
        offset += 4;

        boolean bHaveM = false;
        boolean bHaveZ = false;

        int wkbType = 5;
        int wkbLineType = 2;
        // wkbType is used only when there is more than one part, to wrap the parts; each part
        // itself is built with wkbLineType.
        if (nSHPType == POLYLINE
                || nSHPType==POLYLINE_ALT) {
            if (nParts > 1) {
                wkbType = 5;
            } else {
                wkbType = 2;
            }
        } else if (nSHPType == POLYLINE_M) {
            bHaveM = true;
            if (nParts > 1) {
                wkbType = 2005;
                wkbLineType = 2002;
            } else {
                wkbType = 2002;
            }

        } else if (nSHPType == POLYLINE_Z) {
            bHaveZ = true;
            if (nParts > 1) {
                wkbType = -2147483643;
                wkbLineType = -2147483646;
            } else {
                wkbType = -2147483646;
            }

        } else if (nSHPType == POLYLINE_ZM) {
            bHaveM = true;
            bHaveZ = true;
            if (nParts > 1) {
                wkbType = 3005;
                wkbLineType = 3002;
            } else {
                wkbType = 3002;
            }

        }

        long nPoints = readLong(XParam, offset);
        offset += Long.BYTES;

        // Holds per-part point counts. It is allocated before the nParts check, so a negative
        // count throws here and parse returns null, while zero parts reaches the check and is
        // logged.
        int panPartStart[] = new int[nParts];
        if (nParts < 1) {
            log.error("line size is "+nParts);
            return null;
        }
        if(nParts==1){
            panPartStart[0]=(int)nPoints;

        }else{
            // With 3 parts, 10 points and part starts 0, 4 and 7, the int read here is 4, the
            // first part's count; the loop reads 7 and stores 7 - 4 = 3; the last part gets 10 - 7
            // = 3. The offset then sits at byte 56, the first X.
            int numberofPart = readInt(XParam, offset);
            offset += Integer.BYTES;
            panPartStart[0]=numberofPart;
            int priorPart=numberofPart;
            // Only nParts-1 starts are read here: the 8-byte point-count read above took in start 0.
            for(int i=0;i<nParts-2;++i){
                numberofPart = readInt(XParam, offset);
                offset += Integer.BYTES;
                panPartStart[1+i]=numberofPart-priorPart;
                priorPart=numberofPart;
            }

            panPartStart[nParts-1]=(int)(nPoints-priorPart);
        }

        // Same Z/M block arithmetic as parseMultiPoint but with the total point count; k counts
        // points across all parts, so each point's Z and M are found by its overall position.
        int zOffset = offset + (int) nPoints * 2 * Double.BYTES + 2 * Double.BYTES;
        int mOffset = bHaveZ ? zOffset + (int) nPoints * Double.BYTES + 2 * Double.BYTES : zOffset;
        int pointIndex = 0;
        Geometry[] geomPart = new Geometry[nParts];
        for (int m = 0; m < nParts; ++m) {
            Geometry drvPart = new Geometry(wkbLineType);
            geomPart[m] = drvPart;

            for (int i = 0; i < panPartStart[m]; ++i) {
                double x = readDouble(XParam, offset);
                offset += Double.BYTES;
                double y = readDouble(XParam, offset);
                offset += Double.BYTES;

                int k = pointIndex++;
                if (bHaveZ && bHaveM) {
                    drvPart.AddPointZM(x, y,readDouble(XParam, zOffset + k * Double.BYTES), readDouble(XParam, mOffset + k * Double.BYTES));
                } else if (bHaveZ) {
                    drvPart.AddPoint(x, y,readDouble(XParam, zOffset + k * Double.BYTES));
                } else if (bHaveM) {
                    drvPart.AddPointM(x, y,readDouble(XParam, mOffset + k * Double.BYTES));
                } else {
                    drvPart.AddPoint_2D(x, y);
                }
            }

        }

        // A single part is returned as a plain line; several parts are collected into one geometry
        // of wkbType.
        if (geomPart.length > 1) {
            Geometry drvMulti = new Geometry(wkbType);

            for (Geometry item : geomPart)
                drvMulti.AddGeometry(item);
            return GeometryFunc.createGeometryByObject(drvMulti);
        } else {
            return GeometryFunc.createGeometryByObject(geomPart[0]);
        }
    }

    private static IGeometry parsePolygon(final int nSHPType, final byte[] XParam) {
        boolean bHaveM = false;
        boolean bHaveZ = false;
        // wkbPartType is the type of each polygon started by an outer ring, and the two flags
        // choose whether Z and M values are read.
        int wkbPartType = 3;

        if (nSHPType == POLYGON
                || nSHPType==POLYGON_ALT) {
            wkbPartType = 3;
        } else if (nSHPType == POLYGON_M) {
            wkbPartType = 2003;
            bHaveM = true;
        } else if (nSHPType == POLYGON_Z) {
            wkbPartType = -2147483645;
            bHaveZ = true;
        } else if (nSHPType == POLYGON_ZM) {
            wkbPartType = 3003;
            bHaveM = true;
            bHaveZ = true;
        }

        // 4+32+4
        int offset = 36;
        // The header and part layout match parsePolyline: part count at byte 36, the 8-byte point
        // count at 40, then the remaining part starts turned into per-ring point counts.
        int nParts = readInt(XParam, offset);
        offset += Integer.BYTES;

        long nPoints = readLong(XParam, offset);
        offset += Long.BYTES;

        int panPartStart[] = new int[nParts];
        if (nParts < 1) {
            log.error("rings size is "+nParts);
            return null;
        }
        if(nParts==1){
            panPartStart[0]=(int)nPoints;

        }else{
            int numberofPart = readInt(XParam, offset);
            offset += 4;
            panPartStart[0]=numberofPart;
            int priorPart=numberofPart;
            for(int i=0;i<nParts-2;++i){
                numberofPart = readInt(XParam, offset);
                offset += 4;
                panPartStart[1+i]=numberofPart-priorPart;
                priorPart=numberofPart;
            }

            panPartStart[nParts-1]=(int)(nPoints-priorPart);
        }

        int zOffset = offset + (int) nPoints * 2 * Double.BYTES + 2 * Double.BYTES;
        int mOffset = bHaveZ ? zOffset + (int) nPoints * Double.BYTES + 2 * Double.BYTES : zOffset;
        int pointIndex = 0;
        Geometry[] geomParts = new Geometry[nParts];
        List<Geometry> polygons = new ArrayList<>();
        Geometry driverExternalPolygonGeometry=null;
        for(int m=0;m<nParts;++m){
            //wkbLinearRing
            Geometry driverLineGeometry=new Geometry(101);
            geomParts[m]=driverLineGeometry;
            for(int w=0;w<panPartStart[m];++w){
                double x = readDouble(XParam, offset);
                offset += 8;
                double y = readDouble(XParam, offset);
                offset += 8;
                int k = pointIndex++;
                if (bHaveZ && bHaveM) {
                    driverLineGeometry.AddPointZM(x, y,readDouble(XParam, zOffset + k * Double.BYTES), readDouble(XParam, mOffset + k * Double.BYTES));
                } else if (bHaveZ) {
                    driverLineGeometry.AddPoint(x, y,readDouble(XParam, zOffset + k * Double.BYTES));
                } else if (bHaveM) {
                    driverLineGeometry.AddPointM(x, y,readDouble(XParam, mOffset + k * Double.BYTES));
                } else {
                    driverLineGeometry.AddPoint_2D(x, y);
                }
            }
            // CloseRings appends the first point when the ring is not already closed, so
            // isClockwise sees a closed loop.
            driverLineGeometry.CloseRings();
            // A ring that isClockwise judges not clockwise starts a new polygon, and any other
            // ring becomes a hole of the most recent polygon; a hole that comes before any outer
            // ring makes the whole shape null.
            if(!isClockwise(driverLineGeometry)){
                //外环
                driverExternalPolygonGeometry=new Geometry(wkbPartType);
                polygons.add(driverExternalPolygonGeometry);
                driverExternalPolygonGeometry.AddGeometry(driverLineGeometry);
            }else{
                //内环
                if(driverExternalPolygonGeometry==null){
                    //内环之前没有外环
                    log.error("内环解析异常");
                    return null;
                }
                driverExternalPolygonGeometry.AddGeometry(driverLineGeometry);
            }
        }

        // polygons cannot be empty here, because the first ring either starts a polygon or causes
        // a null return. One polygon is returned on its own, and more are combined into a
        // multi-polygon whose code matches the Z and M flags.
        if (polygons.size() > 1) {
            Geometry drvMultiPolygon = null;
            if (bHaveZ && bHaveM) {
                //wkbMultiPolygonZM
                drvMultiPolygon = new Geometry(3006);
            } else if (bHaveZ) {
                //wkbMultiPolygon25D
                drvMultiPolygon = new Geometry(-2147483642);
            } else if (bHaveM) {
                //wkbMultiPolygonM
                drvMultiPolygon = new Geometry(2006);
            } else {
                drvMultiPolygon = new Geometry(6);
            }

            for (Geometry item : polygons)
                drvMultiPolygon.AddGeometry(item);
            return GeometryFunc.createGeometryByObject(drvMultiPolygon);
        } else {
            return GeometryFunc.createGeometryByObject(polygons.get(0));
        }
    }

    /**
     * Sums (x_cur - x_prev) * (y_cur + y_prev) over every edge, starting with the edge from the
     * last point to the first, and uses only X and Y. It returns true only when the sum is
     * negative. For the ring (0,0),(0,1),(1,1),(1,0),(0,0), the edge (0,1)->(1,1) adds 1*2 = 2,
     * the edge (1,0)->(0,0) adds -1*0 = 0 and the vertical edges add nothing, so the sum is 2 and
     * the result is false. The reversed ring sums to -2 and gives true.
     */
    private static boolean isClockwise(final Geometry geomGeometry) {
        double d2Area = 0.0;
        double xa,ya;
        double[] ptPrevious,ptCurrent;
        ptCurrent=null;
        ptPrevious=geomGeometry.GetPoint_2D(geomGeometry.GetPointCount()-1);
        for (int i = 0; i < geomGeometry.GetPointCount(); ++i) {
            ptCurrent=geomGeometry.GetPoint_2D(i);
            xa = ptCurrent[0] - ptPrevious[0];
            ya = ptCurrent[1] + ptPrevious[1];
            d2Area += xa * ya;

            ptPrevious = ptCurrent;
        }
        return (d2Area < 0.0);
    }

    /**
     * Little-endian: the byte at offset is the lowest, so the bytes 05 00 00 00 give 5. The
     * increments change only this method's copy of offset, not the caller's.
     */
    private static int readInt(byte[] byteData, int offset) {
        return (byteData[offset++] & 0xff) | ((byteData[offset++] & 0xff) << 8) | ((byteData[offset++] & 0xff) << 16)
                | ((byteData[offset++] & 0xff) << 24);
    }

    /**
     * Same little-endian order over eight bytes; each byte is widened to long before shifting, so
     * shifts of 32 and more keep their bits.
     */
    private static long readLong(byte[] byteData, int offset) {
        return (long) (byteData[offset++] & 0xff) | (long) (byteData[offset++] & 0xff) << 8
                | (long) (byteData[offset++] & 0xff) << 16 | (long) (byteData[offset++] & 0xff) << 24
                | (long) (byteData[offset++] & 0xff) << 32 | (long) (byteData[offset++] & 0xff) << 40
                | (long) (byteData[offset++] & 0xff) << 48 | (long) (byteData[offset++] & 0xff) << 56;
    }

    /**
     * Reinterprets the eight little-endian bytes as an IEEE 754 double.
     */
    private static double readDouble(byte[] byteData, int offset) {
        return Double.longBitsToDouble(readLong(byteData, offset));
    }

}
