/*
 * Wraps an OGR geometry from GDAL's Java bindings behind IGeometry, recording a simplified
 * geometry type and coordinate type for it. Geometries enter through createGeometry (WKB or WKT)
 * or fromOgr, which maps the OGR type code to those two enums. Every operation that yields a new
 * OGR geometry passes it back through fromOgr, so results are classified the same way. Class
 * initialization runs a license check and sets process-wide GDAL options before any geometry is
 * built. Reprojection shares a static cache of coordinate transformations keyed by the pair of
 * reference systems, and subclasses can supply the wrapped geometry lazily by overriding
 * getOgrGeometry.
 */
package com.garralin.adf.gis.basic.a;

import com.garralin.adf.gis.basic.LicChecker;
import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.atlas.web.api.v2.license.authorize.LicenseCheck;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gdal.gdal.gdal;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.ogr;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;

public class BaseGeometry implements IGeometry, Cloneable {
    /**
     * Wrapped OGR geometry. When it is null, most methods return null or false, isEmpty returns
     * true, and the spatial predicates throw.
     */
    Geometry ogrGeometry;
    /**
     * Defaults used until fromOgr or a subclass sets them; fromOgr overwrites both fields after
     * construction.
     */
    GeometryType geometryType = GeometryType.Unknown;
    CoordinateType coordinateType = CoordinateType.XY;

    /**
     * Shared by all instances and threads. It maps "srcHash_tarHash" to the transformation built
     * for that pair, and no code here removes entries.
     */
    private static Map<String, CoordinateTransformation> transformCache;

    static {
        // Runs once, when the class is first initialized; if checkModule throws, initialization
        // fails and later uses of the class fail too. It locks LicenseCheck.class, a different
        // monitor from the one LicChecker.check uses.
        synchronized (LicenseCheck.class) {
            LicenseCheck.checkModule(LicChecker.EnumModule.modGIS.value);
        }

        // Process-wide GDAL settings: coordinate transformations and GML reading keep easting or
        // longitude as x and northing or latitude as y, even for systems whose official axis order
        // puts latitude first.
        gdal.SetConfigOption("OGR_CT_FORCE_TRADITIONAL_GIS_ORDER", "YES");
        gdal.SetConfigOption("GML_INVERT_AXIS_ORDER_IF_LAT_LONG", "YES");

        // The synchronized wrapper lets concurrent projections read and insert entries without
        // extra locking.
        transformCache = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Package-private, so outside code builds instances through the static factories. It leaves
     * both type fields at their defaults.
     */
    BaseGeometry(Geometry ogrGeometry) {
        this.ogrGeometry = ogrGeometry;
    }

    /**
     * Subclasses override this to build the geometry on demand. Methods call it for their null
     * check and then read the field directly, which relies on the override storing what it builds.
     */
    protected Geometry getOgrGeometry() {
        return this.ogrGeometry;
    }

    /**
     * Parses WKB with OGR and classifies the result with fromOgr; a null returned by parsing
     * becomes a null result.
     */
    public static IGeometry createGeometry(byte[] wkb) {

        return fromOgr(Geometry.CreateFromWkb(wkb));
    }

    /**
     * Same as the WKB factory, but parses WKT text.
     */
    public static IGeometry createGeometry(String wkt) {
        return fromOgr(Geometry.CreateFromWkt(wkt));
    }

    /**
     * Null input gives null. Otherwise the OGR type code picks both enums: for example, wkbCurveZ
     * maps to LineString with Z, and wkbMultiSurfaceM maps to MultiPolygon with M.
     */
    public static IGeometry fromOgr(Geometry ogrGeometry) {
        if (ogrGeometry == null) return null;

        CoordinateType coordinateType = CoordinateType.XY;
        GeometryType geometryType;

        switch (ogrGeometry.GetGeometryType()) {
            case ogr.wkbPoint:
                geometryType = GeometryType.Point;
                coordinateType = CoordinateType.XY;
                break;
            case ogr.wkbPoint25D:
                geometryType = GeometryType.Point;
                coordinateType = CoordinateType.Z;
                break;
            case ogr.wkbPointM:
                geometryType = GeometryType.Point;
                coordinateType = CoordinateType.M;
                break;
            case ogr.wkbPointZM:
                geometryType = GeometryType.Point;
                coordinateType = CoordinateType.ZM;
                break;

            case ogr.wkbMultiPoint:
                geometryType = GeometryType.MultiPoint;
                coordinateType = CoordinateType.XY;
                break;
            case ogr.wkbMultiPoint25D:
                geometryType = GeometryType.MultiPoint;
                coordinateType = CoordinateType.Z;
                break;
            case ogr.wkbMultiPointM:
                geometryType = GeometryType.MultiPoint;
                coordinateType = CoordinateType.M;
                break;
            case ogr.wkbMultiPointZM:
                geometryType = GeometryType.MultiPoint;
                coordinateType = CoordinateType.ZM;
                break;

            // Generic curve codes are filed with line strings.
            case ogr.wkbLineString:
            case ogr.wkbCurve:
                geometryType = GeometryType.LineString;
                coordinateType = CoordinateType.XY;
                break;
            case ogr.wkbLineString25D:
            case ogr.wkbCurveZ:
                geometryType = GeometryType.LineString;
                coordinateType = CoordinateType.Z;
                break;
            case ogr.wkbLineStringM:
            case ogr.wkbCurveM:
                geometryType = GeometryType.LineString;
                coordinateType = CoordinateType.M;
                break;
            case ogr.wkbLineStringZM:
            case ogr.wkbCurveZM:
                geometryType = GeometryType.LineString;
                coordinateType = CoordinateType.ZM;
                break;

            // Circular strings are classed as LinearRing, not LineString.
            case ogr.wkbLinearRing:
            case ogr.wkbCircularString:
                geometryType = GeometryType.LinearRing;
                coordinateType = CoordinateType.XY;
                break;
            case ogr.wkbCircularStringZ:
                geometryType = GeometryType.LinearRing;
                coordinateType = CoordinateType.Z;
                break;
            case ogr.wkbCircularStringM:
                geometryType = GeometryType.LinearRing;
                coordinateType = CoordinateType.M;
                break;
            case ogr.wkbCircularStringZM:
                geometryType = GeometryType.LinearRing;
                coordinateType = CoordinateType.ZM;
                break;

            // Curve polygons, surfaces and triangles all count as Polygon.
            case ogr.wkbPolygon:
            case ogr.wkbCurvePolygon:
            case ogr.wkbSurface:
            case ogr.wkbTriangle:
                geometryType = GeometryType.Polygon;
                coordinateType = CoordinateType.XY;
                break;
            case ogr.wkbPolygon25D:
            case ogr.wkbCurvePolygonZ:
            case ogr.wkbSurfaceZ:
            case ogr.wkbTriangleZ:
                geometryType = GeometryType.Polygon;
                coordinateType = CoordinateType.Z;
                break;
            case ogr.wkbPolygonM:
            case ogr.wkbCurvePolygonM:
            case ogr.wkbSurfaceM:
            case ogr.wkbTriangleM:
                geometryType = GeometryType.Polygon;
                coordinateType = CoordinateType.M;
                break;
            case ogr.wkbPolygonZM:
            case ogr.wkbCurvePolygonZM:
            case ogr.wkbSurfaceZM:
            case ogr.wkbTriangleZM:
                geometryType = GeometryType.Polygon;
                coordinateType = CoordinateType.ZM;
                break;

            // Multi-line and multi-curve codes become Polyline, the multi-part line type.
            case ogr.wkbMultiLineString:
            case ogr.wkbMultiCurve:
                geometryType = GeometryType.Polyline;
                coordinateType = CoordinateType.XY;
                break;
            case ogr.wkbMultiLineString25D:
            case ogr.wkbMultiCurveZ:
                geometryType = GeometryType.Polyline;
                coordinateType = CoordinateType.Z;
                break;
            case ogr.wkbMultiLineStringM:
            case ogr.wkbMultiCurveM:
                geometryType = GeometryType.Polyline;
                coordinateType = CoordinateType.M;
                break;
            case ogr.wkbMultiLineStringZM:
            case ogr.wkbMultiCurveZM:
                geometryType = GeometryType.Polyline;
                coordinateType = CoordinateType.ZM;
                break;

            // Multi-surfaces and polyhedral surfaces count as MultiPolygon.
            case ogr.wkbMultiPolygon:
            case ogr.wkbMultiSurface:
            case ogr.wkbPolyhedralSurface:
                geometryType = GeometryType.MultiPolygon;
                coordinateType = CoordinateType.XY;
                break;
            case ogr.wkbMultiPolygon25D:
            case ogr.wkbMultiSurfaceZ:
            case ogr.wkbPolyhedralSurfaceZ:
                geometryType = GeometryType.MultiPolygon;
                coordinateType = CoordinateType.Z;
                break;
            case ogr.wkbMultiPolygonM:
            case ogr.wkbMultiSurfaceM:
            case ogr.wkbPolyhedralSurfaceM:
                geometryType = GeometryType.MultiPolygon;
                coordinateType = CoordinateType.M;
                break;
            case ogr.wkbMultiPolygonZM:
            case ogr.wkbMultiSurfaceZM:
            case ogr.wkbPolyhedralSurfaceZM:
                geometryType = GeometryType.MultiPolygon;
                coordinateType = CoordinateType.ZM;
                break;

            // Any other code, such as a geometry collection, is logged and tagged Unknown, and its
            // coordinate type stays XY.
            default:
                System.out.println("未处理的几何类型：" + ogrGeometry.GetGeometryType());
                geometryType = GeometryType.Unknown;
        }

        // A plain BaseGeometry is always built here, so fromOgr never yields the Envelope type.
        BaseGeometry res = new BaseGeometry(ogrGeometry);

        res.geometryType = geometryType;
        res.coordinateType = coordinateType;
        return res;
    }

    /**
     * Combines a list into one multi-part geometry whose kind and coordinate type come from the
     * first element only. Null or empty input gives null, and a first element of any other type
     * throws. Example: a Point plus a MultiPoint of three parts, both XY, give a MultiPoint of
     * four points.
     */
    public static IGeometry mergeGeometrys(List<IGeometry> geometryList) {
        if (geometryList == null || geometryList.size() == 0) {
            return null;
        }

        Geometry mergeGeo = null;

        IGeometry firstGeo = geometryList.get(0);
        switch (firstGeo.getType()) {
            case Point:
            case MultiPoint:
                switch (firstGeo.getCoordinateType()) {
                    case XY:
                        mergeGeo = new Geometry(ogr.wkbMultiPoint);
                        break;
                    case Z:
                        mergeGeo = new Geometry(ogr.wkbMultiPoint25D);
                        break;
                    case M:
                        mergeGeo = new Geometry(ogr.wkbMultiPointM);
                        break;
                    case ZM:
                        mergeGeo = new Geometry(ogr.wkbMultiPointZM);
                        break;
                }

                for (IGeometry geom : geometryList) {
                    Geometry ogrGeom = (Geometry) geom.getObject();
                    // A single point is copied into the merged result, as are the parts of a
                    // multi-point.
                    if (ogrGeom.GetGeometryCount() == 0) {
                        // AddGeometry adds a copy, so the input geometries are not taken over by
                        // the result.
                        mergeGeo.AddGeometry(ogrGeom);
                    } else {
                        for (int i = 0; i < ogrGeom.GetGeometryCount(); i++) {
                            mergeGeo.AddGeometry(ogrGeom.GetGeometryRef(i));
                        }
                    }
                }
                break;
            case LineString:
            case Polyline:
            case LinearRing:
                switch (firstGeo.getCoordinateType()) {
                    case XY:
                        mergeGeo = new Geometry(ogr.wkbMultiLineString);
                        break;
                    case Z:
                        mergeGeo = new Geometry(ogr.wkbMultiLineString25D);
                        break;
                    case M:
                        mergeGeo = new Geometry(ogr.wkbMultiLineStringM);
                        break;
                    case ZM:
                        mergeGeo = new Geometry(ogr.wkbMultiLineStringZM);
                        break;
                }

                // Lines follow the same rule: a childless geometry is forced to a line string and
                // added, otherwise each child is. The parts of a multi-line are therefore
                // flattened into the result.
                for (IGeometry geom : geometryList) {
                    Geometry ogrGeom = (Geometry) geom.getObject();
                    if (ogrGeom.GetGeometryCount() == 0) {
                        mergeGeo.AddGeometryDirectly(ogr.ForceToLineString(ogrGeom));
                    } else {
                        for (int i = 0; i < ogrGeom.GetGeometryCount(); i++) {
                            mergeGeo.AddGeometryDirectly(ogr.ForceToLineString(ogrGeom.GetGeometryRef(i)));
                        }
                    }
                }
                break;
            case Polygon:
            case MultiPolygon:
            // Envelope inputs supply their polygon through getObject, which calls the overridable
            // getOgrGeometry.
            case Envelope:
                switch (firstGeo.getCoordinateType()) {
                    case XY:
                        mergeGeo = new Geometry(ogr.wkbMultiPolygon);
                        break;
                    case Z:
                        mergeGeo = new Geometry(ogr.wkbMultiPolygon25D);
                        break;
                    case M:
                        mergeGeo = new Geometry(ogr.wkbMultiPolygonM);
                        break;
                    case ZM:
                        mergeGeo = new Geometry(ogr.wkbMultiPolygonZM);
                        break;
                }

                // A single polygon is forced to a polygon whole; otherwise every child of the input
                // is forced to a polygon and added.
                for (IGeometry geom : geometryList) {
                    Geometry ogrGeom = (Geometry) geom.getObject();
                    if (geom.getType() == GeometryType.Polygon || geom.getType() == GeometryType.Envelope) {
                        mergeGeo.AddGeometryDirectly(ogr.ForceToPolygon(ogrGeom));
                        continue;
                    }
                    for (int i = 0; i < ogrGeom.GetGeometryCount(); i++) {
                        mergeGeo.AddGeometryDirectly(ogr.ForceToPolygon(ogrGeom.GetGeometryRef(i)));
                    }
                }
                break;
            default:
                // Any other type of first element ends the merge with an exception.
                throw new RuntimeException("不支持的几何类型：" + firstGeo.getType());
        }

        // fromOgr reclassifies the result, giving MultiPoint, Polyline or MultiPolygon.
        if (mergeGeo != null) {
            return fromOgr(mergeGeo);
        }

        return null;
    }

    /**
     * Exposes the raw OGR Geometry; mergeGeometrys casts it back.
     */
    public Object getObject() {
        return getOgrGeometry();
    }

    public GeometryType getType() {
        return geometryType;
    }

    public CoordinateType getCoordinateType() {
        return coordinateType;
    }

    /**
     * The recorded type changes only when a geometry is present. M uses dimension 3, the same
     * count as Z.
     */
    public void changeDimension(CoordinateType coordinateType) {
        if (getOgrGeometry() != null) {
            this.coordinateType = coordinateType;
            switch (coordinateType) {
                case XY:
                    ogrGeometry.SetCoordinateDimension(2);
                    break;
                case Z:
                    ogrGeometry.SetCoordinateDimension(3);
                    break;
                case M:
                    ogrGeometry.SetCoordinateDimension(3);
                    break;
                case ZM:
                    ogrGeometry.SetCoordinateDimension(4);
                    break;
            }
        }
    }

    /**
     * GetEnvelope3D fills minX, maxX, minY, maxY, minZ and maxZ in that order. Only the XY bounds
     * are kept, so the envelope's Z range stays 0. Example: a line from (1,2) to (4,6) gives xMin
     * 1, yMin 2, xMax 4 and yMax 6.
     */
    public IEnvelope getEnvelope() {
        if (getOgrGeometry() == null) return null;

        double[] extent = new double[6];
        ogrGeometry.GetEnvelope3D(extent);
        double xMin = extent[0], xMax = extent[1], yMin = extent[2], yMax = extent[3];

        return EnvelopeGeometry.createEnvelope(xMin, yMin, xMax, yMax);
    }

    public String toWkt() {
        if (getOgrGeometry() == null) return null;

        return ogrGeometry.ExportToWkt();
    }

    @Override
    public String toEWkt(int srid) {
        if (getOgrGeometry() == null) return null;

        // Adds the EWKT prefix; for example, srid 4326 and POINT (1 2) give SRID=4326;POINT (1 2).
        return "SRID=" + srid + ";" + ogrGeometry.ExportToWkt();
    }

    public byte[] toWkb() {
        if (getOgrGeometry() == null) return null;

        // Exports ISO WKB in the byte order that GeometryFunc.littleEndian selects, so Z and M
        // geometries carry ISO type codes.
        return ogrGeometry.ExportToIsoWkb(GeometryFunc.littleEndian);
    }

    @Override
    public byte[] toEWkb(int srid) {
        byte[] wkb = toWkb();
        // A missing geometry or empty bytes give null before GeometryFunc.withSrid applies the
        // SRID.
        if (wkb == null || wkb.length < 1) return null;

        return GeometryFunc.withSrid(wkb, srid);
    }

    public boolean isEmpty() {
        if (getOgrGeometry() == null) return true;

        return ogrGeometry.IsEmpty();
    }

    /**
     * Copies the OGR geometry and reclassifies the copy through fromOgr instead of copying the
     * type fields.
     */
    public IGeometry clone() {
        if (getOgrGeometry() == null) return null;

        return BaseGeometry.fromOgr(ogrGeometry.Clone());
    }

    public boolean isValid() {
        if (getOgrGeometry() == null) return false;

        return ogrGeometry.IsValid();
    }

    /**
     * This method and the derived operations below wrap a new OGR geometry through fromOgr and
     * leave this one unchanged.
     */
    public IGeometry makeValid() {
        if (getOgrGeometry() == null) return null;

        return BaseGeometry.fromOgr(ogrGeometry.MakeValid());
    }

    public IGeometry simplify(double dTolerance) {
        if (getOgrGeometry() == null) return null;

        return BaseGeometry.fromOgr(ogrGeometry.Simplify(dTolerance));
    }

    @Override
    public IGeometry buffer(double distance) {
        if (getOgrGeometry() == null) return null;

        // The second argument asks for 30 segments per quarter circle on the buffer's rounded
        // parts.
        return BaseGeometry.fromOgr(ogrGeometry.Buffer(distance, 30));
    }

    /**
     * The other geometry must be a BaseGeometry, or the cast throws ClassCastException. Its field
     * is read directly rather than through getOgrGeometry, so an envelope passed here must already
     * have its polygon built.
     */
    public IGeometry difference(IGeometry otherGeo) {
        if (getOgrGeometry() == null) return null;

        return BaseGeometry.fromOgr(ogrGeometry.Difference(((BaseGeometry) otherGeo).ogrGeometry));
    }

    public IGeometry intersection(IGeometry otherGeo) {
        if (getOgrGeometry() == null) return null;

        return BaseGeometry.fromOgr(ogrGeometry.Intersection(((BaseGeometry) otherGeo).ogrGeometry));
    }

    public IGeometry union(IGeometry otherGeo) {
        if (getOgrGeometry() == null) return null;

        return BaseGeometry.fromOgr(ogrGeometry.Union(((BaseGeometry) otherGeo).ogrGeometry));
    }

    /**
     * Synchronized on this instance only; putIfAbsent keeps the first transformation stored for a
     * key.
     */
    private synchronized void cacheTransform (String key, CoordinateTransformation coordinateTrans) {
        transformCache.putIfAbsent(key, coordinateTrans);
    }

    /**
     * Transforms a clone, so this geometry is unchanged; returns null when the transformation
     * fails.
     */
    public IGeometry projectToCopy(ISpatialReferenceSystem srcSystem,
                                   ISpatialReferenceSystem tarSystem) {
        if(getOgrGeometry() == null) return null;

        Geometry geometry = ogrGeometry.Clone();
        if (transformGeometry(srcSystem, tarSystem, geometry)) {
            return BaseGeometry.fromOgr(geometry);
        }

        return null;
    }

    /**
     * Transforms the wrapped geometry in place and keeps the recorded type fields.
     */
    @Override
    public boolean project(ISpatialReferenceSystem srcSystem, ISpatialReferenceSystem tarSystem) {
        if(getOgrGeometry() == null) return false;

        if (transformGeometry(srcSystem, tarSystem, ogrGeometry)) return true;

        return false;
    }

    /**
     * Returns true without touching the geometry when either system, or the reference loaded from
     * it, is null. Otherwise it looks up or builds the cached transformation and returns false
     * when OGR's Transform returns a nonzero error code.
     */
    private boolean transformGeometry(ISpatialReferenceSystem srcSystem,
                                      ISpatialReferenceSystem tarSystem, Geometry newGeo) {
        SpatialReference srcReference = srcSystem == null ? null : ((SpatialReferenceSystem) srcSystem).loadOgr();
        SpatialReference tarReference = tarSystem == null ? null : ((SpatialReferenceSystem) tarSystem).loadOgr();

        if (srcReference != null && tarReference != null) {

            // The key joins the two systems' hashCode values, for example "12_34".
            String key = srcSystem.hashCode() + "_" + tarSystem.hashCode();
            CoordinateTransformation coordinateTransformation =
                    transformCache.getOrDefault(key, null);

            // If two threads miss at once, each builds a transformation and uses it for its own
            // call, while putIfAbsent keeps only the first in the cache.
            if (coordinateTransformation == null) {

                coordinateTransformation = CoordinateTransformation.CreateCoordinateTransformation(
                        srcReference, tarReference);
                cacheTransform(key, coordinateTransformation);
            }

            if (newGeo.Transform(coordinateTransformation) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The spatial predicates throw when this geometry is null and require the argument to be a
     * BaseGeometry.
     */
    @Override
    public boolean contains(IGeometry otherGeo) {
        if (getOgrGeometry() == null) throw new RuntimeException("几何图形为空");

        return ogrGeometry.Contains(((BaseGeometry) otherGeo).ogrGeometry);
    }

    @Override
    public boolean intersects(IGeometry otherGeo) {
        if (getOgrGeometry() == null) throw new RuntimeException("几何图形为空");

        return ogrGeometry.Intersects(((BaseGeometry) otherGeo).ogrGeometry);
    }

    @Override
    public boolean crosses(IGeometry otherGeo) {
        if (getOgrGeometry() == null) throw new RuntimeException("几何图形为空");

        return ogrGeometry.Crosses(((BaseGeometry) otherGeo).ogrGeometry);
    }

    @Override
    public boolean disjoint(IGeometry otherGeo) {
        if (getOgrGeometry() == null) throw new RuntimeException("几何图形为空");

        return ogrGeometry.Disjoint(((BaseGeometry) otherGeo).ogrGeometry);
    }

    /**
     * Delegates to the OGR object's equals method with the other's wrapped geometry.
     */
    @Override
    public boolean equals(IGeometry otherGeo) {
        if (getOgrGeometry() == null) throw new RuntimeException("几何图形为空");

        return ogrGeometry.equals(((BaseGeometry) otherGeo).ogrGeometry);
    }

    @Override
    public boolean overlaps(IGeometry otherGeo) {
        if (getOgrGeometry() == null) throw new RuntimeException("几何图形为空");

        return ogrGeometry.Overlaps(((BaseGeometry) otherGeo).ogrGeometry);
    }

    @Override
    public boolean touches(IGeometry otherGeo) {
        if (getOgrGeometry() == null) throw new RuntimeException("几何图形为空");

        return ogrGeometry.Touches(((BaseGeometry) otherGeo).ogrGeometry);
    }

    @Override
    public boolean within(IGeometry otherGeo) {
        if (getOgrGeometry() == null) throw new RuntimeException("几何图形为空");

        return ogrGeometry.Within(((BaseGeometry) otherGeo).ogrGeometry);
    }

}
