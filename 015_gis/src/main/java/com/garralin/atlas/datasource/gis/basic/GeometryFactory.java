/*
 * Builds and operates on IGeometry instances backed by GDAL/OGR geometries. Every creation path
 * (WKB, WKT, a raw OGR object, or the result of buffer, difference, intersection, union or
 * projectToCopy) ends in fromOgr. fromOgr wraps the OGR object in an OgrGeometry and sets its
 * geometry and coordinate type from OGR's integer type code. The operations cast their IGeometry
 * arguments to OgrGeometry and work on its ogrGeometry field. Only OgrGeometry-backed geometries
 * can therefore be passed in; any other implementation throws ClassCastException.
 */
package com.garralin.atlas.datasource.gis.basic;

import com.garralin.atlas.datasource.gis.jdbc.OgrEnvelope;
import com.garralin.atlas.datasource.gis.jdbc.OgrGeometry;
import com.garralin.atlas.datasource.gis.jdbc.OgrSpatialReference;

import org.gdal.ogr.Geometry;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;

/**
 * 几何对象构建工厂，用于通过WKB或者WKT或者其他底层几何数据对象构建IGeometry 实例
 *
 */
public class GeometryFactory {

    /**
     * Arguments come in x-range then y-range order, not min corner then max corner:
     * createEnvelope(0, 10, 5, 20) covers x from 0 to 10 and y from 5 to 20. The envelope is
     * constructed with a null argument and gets its extent only from setRange.
     */
    public static IEnvelope createEnvelope(double xmin, double xmax,double ymin, double ymax){
        // setRange builds the envelope's polygon from the bounds.
        OgrEnvelope oe = new OgrEnvelope(null);
        oe.setRange(xmin,xmax,ymin,ymax);
        return  oe;
    }

    /**
     * 通过WKB创建几何OgrGeometry对象
     */
    public static IGeometry createGeometry(byte[] wkb) {
        // If OGR returns null here, fromOgr passes that null straight back to the caller.
        Geometry g = Geometry.CreateFromWkb(wkb);
        return fromOgr(g);
    }

    /**
     * 通过WKT创建几何OgrGeometry对象
     */
    public static IGeometry createGeometry(String wkt) {
        Geometry g = Geometry.CreateFromWkt(wkt);
        return fromOgr(g);
    }

    /**
     * 从Object对象中创建几何对象
     */
    public static IGeometry createGeometry(Object Object) {
        // A null argument casts without error and yields null through fromOgr; any object that is
        // not an org.gdal.ogr.Geometry throws ClassCastException.
        Geometry g = (Geometry) Object;
        return fromOgr(g);
    }

    //通过OGR几何对象构造几何对象
    private static IGeometry fromOgr(Geometry oGeom) {
        // Null OGR results come back as null rather than as a wrapper, so callers of every
        // creation and operation method in this class must handle a null return.
        if (oGeom == null)
            return null;

        OgrGeometry majorGeometry = new OgrGeometry(oGeom);
        GeometryType eGeoType;
        CoordinateType coordinateType = CoordinateType.XY;
        int wKBType = oGeom.GetGeometryType();

        // Maps OGR's type code to a geometry type and a coordinate type; for example 2003 yields
        // Polygon with M, and 4 yields MultiPoint with XY. Codes 2 and 101 both map to LineString
        // with XY. Any code not listed gives Unknown, and coordinateType keeps its XY initial
        // value.
        switch ((wKBType)) {
            case 1:
                eGeoType = GeometryType.Point;
                coordinateType = CoordinateType.XY;
                break;
            case -2147483647:
                eGeoType = GeometryType.Point;
                coordinateType = CoordinateType.Z;
                break;
            case 2001:
                eGeoType = GeometryType.Point;
                coordinateType = CoordinateType.M;
                break;
            case 3001:
                eGeoType = GeometryType.Point;
                coordinateType = CoordinateType.ZM;
                break;
            case 2:
            case 101:
                eGeoType = GeometryType.LineString;
                coordinateType = CoordinateType.XY;
                break;
            case -2147483646:
                eGeoType = GeometryType.LineString;
                coordinateType = CoordinateType.Z;
                break;
            case 2002:
                eGeoType = GeometryType.LineString;
                coordinateType = CoordinateType.M;
                break;
            case 3002:
                eGeoType = GeometryType.LineString;
                coordinateType = CoordinateType.ZM;
                break;
            case 3:
                eGeoType = GeometryType.Polygon;
                coordinateType = CoordinateType.XY;
                break;
            case -2147483645:
                eGeoType = GeometryType.Polygon;
                coordinateType = CoordinateType.Z;
                break;
            case 2003:
                eGeoType = GeometryType.Polygon;
                coordinateType = CoordinateType.M;
                break;
            case 3003:
                eGeoType = GeometryType.Polygon;
                coordinateType = CoordinateType.ZM;
                break;
            case 4:
                eGeoType = GeometryType.MultiPoint;
                coordinateType = CoordinateType.XY;
                break;
            case -2147483644:
                eGeoType = GeometryType.MultiPoint;
                coordinateType = CoordinateType.Z;
                break;
            case 2004:
                eGeoType = GeometryType.MultiPoint;
                coordinateType = CoordinateType.M;
                break;
            case 3004:
                eGeoType = GeometryType.MultiPoint;
                coordinateType = CoordinateType.ZM;
                break;
            case 5:
                eGeoType = GeometryType.Polyline;
                coordinateType = CoordinateType.XY;
                break;
            case -2147483643:
                eGeoType = GeometryType.Polyline;
                coordinateType = CoordinateType.Z;
                break;
            case 2005:
                eGeoType = GeometryType.Polyline;
                coordinateType = CoordinateType.M;
                break;
            case 3005:
                eGeoType = GeometryType.Polyline;
                coordinateType = CoordinateType.ZM;
                break;
            case 6:
                eGeoType = GeometryType.MultiPolygon;
                coordinateType = CoordinateType.XY;
                break;
            case -2147483642:
                eGeoType = GeometryType.MultiPolygon;
                coordinateType = CoordinateType.Z;
                break;
            case 2006:
                eGeoType = GeometryType.MultiPolygon;
                coordinateType = CoordinateType.M;
                break;
            case 3006:
                eGeoType = GeometryType.MultiPolygon;
                coordinateType = CoordinateType.ZM;
                break;
            default:
                eGeoType = GeometryType.Unknown;
                break;
        }
        majorGeometry.geometryType = eGeoType;
        majorGeometry.coordinateType = coordinateType;
        return majorGeometry;
    }

    private static IGeometry cloneGeometry(IGeometry from) {
        OgrGeometry majorGeometry = (OgrGeometry) from;
        return fromOgr(majorGeometry.ogrGeometry.Clone());
    }


    public static IEnvelope envelopeOf(IGeometry in) {

        // A wrapper whose ogrGeometry is null yields null. GetEnvelope3D fills six slots as minX,
        // maxX, minY, maxY, minZ, maxZ; only the first four are passed on, so the returned
        // envelope carries no z range.
        OgrGeometry majorGeometry = (OgrGeometry) in;
        Geometry geomRef = majorGeometry.ogrGeometry;

        if (geomRef == null)
            return null;
        double[] argout = new double[6];
        geomRef.GetEnvelope3D(argout);
        return createEnvelope(argout[0], argout[1], argout[2], argout[3]);

    }


    //求缓冲区
    public static IGeometry buffer(IGeometry g, double distanceMetre) {
        OgrGeometry majorGeometry = (OgrGeometry) g;

        // OGR receives the distance unchanged, so it is in the geometry's own coordinate units.
        // The 30 is OGR's segment count per quarter circle for approximating curves. The result is
        // a new geometry and the input is left as it was.
        Geometry geomRef = majorGeometry.ogrGeometry.Buffer(distanceMetre, 30);

        return fromOgr(geomRef);
    }

    //求差集
    public static IGeometry difference(IGeometry sourceGeo, IGeometry ohterGeo) {
        OgrGeometry sourceMG = (OgrGeometry) sourceGeo;
        OgrGeometry otherMG = (OgrGeometry) ohterGeo;

        // Order matters: difference(a, b) is the part of a not covered by b.
        return fromOgr(sourceMG.ogrGeometry.Difference(otherMG.ogrGeometry));
    }

    //求相交
    public static IGeometry intersection(IGeometry sourceGeo, IGeometry ohterGeo) {
        OgrGeometry sourceMG = (OgrGeometry) sourceGeo;
        OgrGeometry otherMG = (OgrGeometry) ohterGeo;

        return fromOgr(sourceMG.ogrGeometry.Intersection(otherMG.ogrGeometry));
    }

    //求合并
    public static IGeometry union(IGeometry geo1, IGeometry geo2) {
        OgrGeometry sourceMG = (OgrGeometry) geo1;
        OgrGeometry otherMG = (OgrGeometry) geo2;
        // OGR returns a new geometry, which fromOgr classifies afresh, so the result type can
        // differ from both inputs; for example, the union of two disjoint polygons comes back as
        // MultiPolygon.
        return fromOgr(sourceMG.ogrGeometry.Union(otherMG.ogrGeometry));
    }

    //投影变换(内存投影变换,本身数据不会发生变化),返回投影变换后的新对象
    public static IGeometry projectToCopy(IGeometry geometry, ISpatialReferenceSystem oriSrs, ISpatialReferenceSystem tarSrs) {
        OgrGeometry from = (OgrGeometry) geometry;

        // Works on a clone, so the caller's geometry is never altered, even when the transform
        // fails.
        Geometry newGeo = from.ogrGeometry.Clone();

        // A non-null system must be an OgrSpatialReference; a null system, or one whose
        // spatialReference is null, turns off the transform.
        SpatialReference ogrSreOri = oriSrs == null ? null : ((OgrSpatialReference) oriSrs).spatialReference;
        SpatialReference ogrSreTar = tarSrs == null ? null : ((OgrSpatialReference) tarSrs).spatialReference;
        //源和目标坐标系都不为空时才变换
        if (ogrSreOri != null && ogrSreTar != null) {
            CoordinateTransformation coordinatetransformation = new CoordinateTransformation(ogrSreOri, ogrSreTar);
            int rv = newGeo.Transform(coordinatetransformation);
            return rv == 0 ? fromOgr(newGeo) : null;
        } else return fromOgr(newGeo);
    }

    //投影变换,直接修改原几何对象
    public static boolean project(IGeometry geometry, ISpatialReferenceSystem srcSystem, ISpatialReferenceSystem tarSystem) {
        OgrGeometry from = (OgrGeometry) geometry;

        // Not a copy: this is the wrapper's own OGR object, so Transform below changes the
        // caller's geometry in place.
        Geometry thisClone = from.ogrGeometry;

        SpatialReference ogrSreOri = srcSystem == null ? null : ((OgrSpatialReference) srcSystem).spatialReference;
        SpatialReference ogrSreTar = tarSystem == null ? null : ((OgrSpatialReference) tarSystem).spatialReference;
        //源和目标坐标系都不为空时才变换
        if (ogrSreOri != null && ogrSreTar != null) {
            CoordinateTransformation coordinatetransformation = new CoordinateTransformation(ogrSreOri, ogrSreTar);
            int rv = thisClone.Transform(coordinatetransformation);
            return rv == 0;
        }
        return true;
    }

    private static boolean intersects(IGeometry hGeomA, IGeometry hGeomB) {

        OgrGeometry objA = (OgrGeometry) hGeomA;
        OgrGeometry objB = (OgrGeometry) hGeomB;
        Geometry geoA = objA.ogrGeometry;
        Geometry geoB = objB.ogrGeometry;

        return geoA.Intersects(geoB);
    }

    /**
     * This and the predicates below read as "A relation B": contains(a, b) is true when b lies
     * inside a, and within(a, b) is the reverse case. None of them modifies its inputs.
     */
    public static boolean contains(IGeometry hGeomA, IGeometry hGeomB) {
        OgrGeometry objA = (OgrGeometry) hGeomA;
        OgrGeometry objB = (OgrGeometry) hGeomB;
        Geometry geoA = objA.ogrGeometry;
        Geometry geoB = objB.ogrGeometry;

        return geoA.Contains(geoB);
    }

    public static boolean crosses(IGeometry hGeomA, IGeometry hGeomB) {
        OgrGeometry objA = (OgrGeometry) hGeomA;
        OgrGeometry objB = (OgrGeometry) hGeomB;
        Geometry geoA = objA.ogrGeometry;
        Geometry geoB = objB.ogrGeometry;

        return geoA.Crosses(geoB);
    }

    public static boolean disjoint(IGeometry hGeomA, IGeometry hGeomB) {
        OgrGeometry objA = (OgrGeometry) hGeomA;
        OgrGeometry objB = (OgrGeometry) hGeomB;
        Geometry geoA = objA.ogrGeometry;
        Geometry geoB = objB.ogrGeometry;

        return geoA.Disjoint(geoB);
    }

    public static boolean geometryEquals(IGeometry hGeomA, IGeometry hGeomB) {
        OgrGeometry objA = (OgrGeometry) hGeomA;
        OgrGeometry objB = (OgrGeometry) hGeomB;
        Geometry geoA = objA.ogrGeometry;
        Geometry geoB = objB.ogrGeometry;

        return geoA.equals(geoB);
    }

    public static boolean overlaps(IGeometry hGeomA, IGeometry hGeomB) {
        OgrGeometry objA = (OgrGeometry) hGeomA;
        OgrGeometry objB = (OgrGeometry) hGeomB;
        Geometry geoA = objA.ogrGeometry;
        Geometry geoB = objB.ogrGeometry;

        return geoA.Overlaps(geoB);
    }

    public static boolean touches(IGeometry hGeomA, IGeometry hGeomB) {
        OgrGeometry objA = (OgrGeometry) hGeomA;
        OgrGeometry objB = (OgrGeometry) hGeomB;
        Geometry geoA = objA.ogrGeometry;
        Geometry geoB = objB.ogrGeometry;

        return geoA.Touches(geoB);
    }

    public static boolean within(IGeometry hGeomA, IGeometry hGeomB) {
        OgrGeometry objA = (OgrGeometry) hGeomA;
        OgrGeometry objB = (OgrGeometry) hGeomB;
        Geometry geoA = objA.ogrGeometry;
        Geometry geoB = objB.ogrGeometry;

        return geoA.Within(geoB);
    }


}
