/*
 * Represents an axis-aligned 2D box as a geometry, keeping its bounds in fields and building the
 * matching rectangle polygon only when it is needed. getOgrGeometry creates the polygon from the
 * current bounds on first use, and each XY setter discards it so the next use rebuilds it. Z and M
 * ranges are stored alongside but never enter the polygon. Inherited geometry operations therefore
 * see the rectangle, while width, height and expand work on the raw numbers.
 */
package com.garralin.adf.gis.basic.a;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;

import java.text.MessageFormat;

import org.gdal.ogr.Geometry;

/**
 * 2d envelope to ogr polygon
 */
public class EnvelopeGeometry extends BaseGeometry implements IEnvelope {
    /**
     * XY bounds define the polygon; Z and M ranges are only stored.
     */
    double xMin, yMin, xMax, yMax, zMin, zMax, mMin, mMax;

    /**
     * Wraps a given polygon; the bounds stay 0 and the type stays Unknown.
     */
    EnvelopeGeometry(Geometry ogrGeometry) {
        super(ogrGeometry);
    }

    /**
     * No polygon exists yet; it is built lazily from these bounds.
     */
    EnvelopeGeometry(double xmin, double ymin, double xmax, double ymax) {
        super(null);
        this.xMin = xmin;
        this.yMin = ymin;
        this.xMax = xmax;
        this.yMax = ymax;
        this.coordinateType = CoordinateType.XY;
        this.geometryType = GeometryType.Envelope;
    }

    /**
     * Returns the cached polygon, or builds it from the bounds. If either axis is inverted, no
     * polygon is built and null is returned. Example: bounds 0,0,10,5 give POLYGON((0.0 0.0,0.0
     * 5.0,10.0 5.0,10.0 0.0,0.0 0.0)).
     */
    @Override
    protected Geometry getOgrGeometry() {
        if (ogrGeometry != null) return ogrGeometry;

        if (!(xMin <= xMax && yMin <= yMax)) return ogrGeometry;

        // {0}=xMin, {1}=yMin, {2}=yMax, {3}=xMax
        ogrGeometry = Geometry.CreateFromWkt(MessageFormat.format("POLYGON(({0} {1},{0} {2},{3} {2},{3} {1},{0} {1}))",
                String.valueOf(xMin), String.valueOf(yMin), String.valueOf(yMax), String.valueOf(xMax)));
        return ogrGeometry;
    }

    @Override
    public String toString() {
        return String.format("%s,%s,%s,%s", xMin, yMin, xMax, yMax);
    }

    public double getXMin() {
        return xMin;
    }

    /**
     * Each XY setter clears the polygon, so the next getOgrGeometry call rebuilds it from the new
     * bounds.
     */
    public void setXMin(double xMin) {
        this.xMin = xMin;
        ogrGeometry = null;
    }

    public double getYMin() {
        return yMin;
    }

    public void setYMin(double yMin) {
        this.yMin = yMin;
        ogrGeometry = null;
    }

    public double getXMax() {
        return xMax;
    }

    public void setXMax(double xMax) {
        this.xMax = xMax;
        ogrGeometry = null;
    }

    public double getYMax() {
        return yMax;
    }

    public void setYMax(double yMax) {
        this.yMax = yMax;
        ogrGeometry = null;
    }

    public void setRange(double xMin, double yMin, double xMax, double yMax) {
        ogrGeometry = null;
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    @Override
    public double getZMin() {
        return zMin;
    }

    /**
     * The Z and M setters leave the polygon alone because it holds XY only.
     */
    @Override
    public void setZMin(double zMin) {
        this.zMin = zMin;
    }

    @Override
    public double getZMax() {
        return zMax;
    }

    @Override
    public void setZMax(double zMax) {
        this.zMax = zMax;
    }

    @Override
    public double getMMin() {
        return mMin;
    }

    @Override
    public void setMMin(double mMin) {
        this.mMin = mMin;
    }

    @Override
    public double getMMax() {
        return mMax;
    }

    @Override
    public void setMMax(double mMax) {
        this.mMax = mMax;
    }

    @Override
    public double getWidth() {
        return xMax - xMin;
    }

    @Override
    public double getHeight() {
        return yMax - yMin;
    }

    /**
     * With asRatio, the factors become per-side margins: dx 1.2 on a width of 10 gives 2, so xMin
     * drops by 2, xMax rises by 2, and the width becomes 14. Without asRatio, dx and dy are
     * applied to each side directly, and negative values shrink the box.
     */
    @Override
    public void expand(double dx, double dy, boolean asRatio) {

        if (asRatio) {
            dx = (dx - 1) * getWidth();
            dy = (dy - 1) * getHeight();
        }

        xMin -= dx;
        yMin -= dy;

        xMax += dx;
        yMax += dy;

        // The polygon is rebuilt only when the expanded bounds are still ordered; otherwise it is dropped.
        ogrGeometry = null;
        if (!(this.xMin <= this.xMax && this.yMin <= this.yMax)) return;

        ogrGeometry = Geometry.CreateFromWkt(MessageFormat.format("POLYGON(({0} {1},{0} {2},{3} {2},{3} {1},{0} {1}))",
                String.valueOf(xMin), String.valueOf(yMin), String.valueOf(yMax), String.valueOf(xMax)));
    }

    @Override
    public boolean isEmpty() {
        // With no polygon, the envelope counts as empty when either axis is inverted.
        if (getOgrGeometry() == null) {
            return xMin > xMax || yMin > yMax;
        }

        return getOgrGeometry().IsEmpty();
    }

    @Override
    public IGeometry clone() {
        // The clone is an envelope with the same bounds and Z and M ranges; a polygon, when there is
        // one, is copied with its dimension.
        EnvelopeGeometry res = new EnvelopeGeometry(xMin, yMin, xMax, yMax);
        res.zMin = zMin;
        res.zMax = zMax;
        res.mMin = mMin;
        res.mMax = mMax;
        if (getOgrGeometry() != null) {
            res.ogrGeometry = getOgrGeometry().Clone();
            res.coordinateType = coordinateType;
        }

        return res;
    }

    /**
     * Stores the bounds as given, without reordering them; inverted values make an envelope with
     * no polygon, which isEmpty reports as empty.
     */
    public static IEnvelope createEnvelope(double xmin, double ymin, double xmax, double ymax) {
        return new EnvelopeGeometry(xmin, ymin, xmax, ymax);
    }
}
