/*
 * Static helpers that build IGeometry objects from WKB, EWKB, WKT, EWKT or a GDAL Geometry by
 * delegating to BaseGeometry, plus envelope creation and list merging. EWKB input is first
 * rewritten to plain WKB: the SRID is removed and the flag bits become ISO dimension offsets.
 * withSrid does the reverse. Both paths read and write the type word with readInt and writeInt,
 * which follow the byte-order flag in byte 0.
 */
package com.garralin.adf.gis.basic.geometry;

import com.garralin.adf.gis.basic.a.BaseGeometry;
import com.garralin.adf.gis.basic.a.EnvelopeGeometry;

import java.nio.ByteOrder;
import java.util.List;

import org.gdal.ogr.Geometry;

public class GeometryFunc {
    /**
     * 1 when the JVM's native byte order is little-endian, matching the WKB flag value for that
     * order.
     */
    public static int littleEndian = 0;
    static
    {
        littleEndian = ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)?1:0;
    }

    public static IEnvelope createEnvelope(double xmin, double ymin,  double xmax, double ymax){
        return EnvelopeGeometry.createEnvelope(xmin,ymin,xmax,ymax);
    }

    public static IGeometry createGeometry(byte[] wkb){
        //读取wkb里的geometry type，如果是ewkb则去掉srid转成wkb
        int byteOrder = wkb[0];
        int gtype = readInt(byteOrder, wkb,1); // 几何类型
        // The 0x20000000 bit marks EWKB with an SRID after the type word. The Z bit (0x80000000)
        // and M bit (0x40000000) become the +1000, +2000 or +3000 offsets, so 0xA0000001 becomes 1
        // + 1000 = 1001.
        if ((gtype & 0x20000000) == 0x20000000){
            //是ewkb，转成wkb
            int type =  gtype & 0x000000FF;
            int base = 0;
            if ((gtype & 0x80000000) == 0x80000000 && (gtype & 0x40000000) == 0x40000000){
                base = 3000;
            } else if ((gtype & 0x80000000) == 0x80000000){
                base = 1000;
            } else if ((gtype & 0x40000000) == 0x40000000){
                base = 2000;
            }
            int wgtype = type + base;
            // The result is four bytes shorter: the SRID at offsets 5–8 is dropped, and the body
            // moves from offset 9 to offset 5.
            byte[] wkb1 = new byte[wkb.length - 4];
            wkb1[0] = (byte) byteOrder;
            writeInt(byteOrder, wkb1,1, wgtype);
            System.arraycopy(wkb, 9, wkb1, 5, (wkb.length - 9));
            return BaseGeometry.createGeometry(wkb1);
        }else {
            return BaseGeometry.createGeometry(wkb);
        }

    }

    public static IGeometry createGeometry(String wkt){
        // The SRID prefix of EWKT such as SRID=4326;POINT(1 2) is discarded.
        if (wkt.startsWith("SRID=")){
            wkt=wkt.substring(wkt.indexOf(";") + 1);
        }

        return BaseGeometry.createGeometry(wkt);
    }

    public static IGeometry createGeometryByObject(Object obj){
        // obj must be an org.gdal.ogr.Geometry, or the cast throws.
        return BaseGeometry.fromOgr((Geometry)obj);
    }

    public static IGeometry mergeGeometrys(List<IGeometry> geometrys) {
        if(geometrys==null||geometrys.size()==0) return null;
        return BaseGeometry.mergeGeometrys(geometrys);
    }

    public static byte[] withSrid(byte[] wkb, int srid){
        if(wkb ==null || wkb.length<1) return null;

        int byteOrder = wkb[0];
        int gtype = readInt(byteOrder, wkb,1); // 几何类型
        int base = 0;
        int type = gtype;
         // Codes outside 1000–3999 keep their value and only gain the SRID flag; 1001 becomes
         // 0x20000000 + 0x80000000 + 1 = 0xA0000001.
         if (gtype>=1000 && gtype<2000){
            base = 0x80000000;
            type = gtype - 1000;
        } else if (gtype>=2000 && gtype<3000){
             base = 0x40000000;
             type = gtype - 2000;
        } else if (gtype>=3000 && gtype<4000){
             base = 0xc0000000;
             type = gtype - 3000;
        }

        gtype = 0x20000000 + base + type;
        // Grows by four bytes: the header is copied, the type word is replaced, the SRID is
        // written at offset 5, and the body shifts from offset 5 to 9.
        byte[] wkb1 = new byte[wkb.length+4];
        // byte order + geometry type + srid + geometry

        System.arraycopy(wkb, 0, wkb1, 0, 5);

        writeInt(byteOrder, wkb1,1, gtype);
        writeInt(byteOrder, wkb1,5, srid);
        System.arraycopy(wkb, 5, wkb1, 9, (wkb.length - 5));
        return wkb1;
    }

    /**
     * Byte order 1 is little-endian and any other value big-endian; masking with 0xFF prevents
     * sign extension of negative bytes.
     */
    private static int readInt(int byteOrder, byte[] ba, int start){
        if (byteOrder == 1) {
            return (ba[start] & 0xFF) | ((ba[start + 1] & 0xFF) << 8)
                    | ((ba[start + 2] & 0xFF) << 16) | ((ba[start + 3] & 0xFF) << 24);
        } else {
            return ((ba[start] & 0xFF) << 24) | ((ba[start + 1] & 0xFF) << 16)
                    | ((ba[start + 2] & 0xFF) << 8) | (ba[start + 3] & 0xFF);
        }
    }

    private static void writeInt(int byteOrder, byte[] ba, int start, int i){
        if (byteOrder == 1) {
            ba[start] = (byte) i;
            ba[start + 1] = (byte) (i >> 8);
            ba[start + 2] = (byte) (i >> 16);
            ba[start + 3] = (byte) (i >> 24);
        } else {
            ba[start] = (byte) (i >> 24);
            ba[start + 1] = (byte) (i >> 16);
            ba[start + 2] = (byte) (i >> 8);
            ba[start + 3] = (byte) (i);
        }
    }

}
