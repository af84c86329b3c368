/*
 * Holds a rectangle as four BigDecimal bounds and derives its width and height by exact BigDecimal
 * subtraction, with no rounding.
 */
package com.garralin.adf.gis.tile.meta;

import java.math.BigDecimal;

public class MapExtent {
    private BigDecimal minX;
    private BigDecimal maxX;
    private BigDecimal minY;
    private BigDecimal maxY;

    public MapExtent() {}

    /**
     * Arguments come as minX, minY, maxX, maxY, which is not the field order, so passing them in
     * field order silently stores the wrong bounds.
     */
    public MapExtent(BigDecimal minX, BigDecimal minY, BigDecimal maxX, BigDecimal maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public BigDecimal getMinX() {
        return minX;
    }

    public void setMinX(BigDecimal minX) {
        this.minX = minX;
    }

    public BigDecimal getMaxX() {
        return maxX;
    }

    public void setMaxX(BigDecimal maxX) {
        this.maxX = maxX;
    }

    public BigDecimal getMinY() {
        return minY;
    }

    public void setMinY(BigDecimal minY) {
        this.minY = minY;
    }

    public BigDecimal getMaxY() {
        return maxY;
    }

    public void setMaxY(BigDecimal maxY) {
        this.maxY = maxY;
    }

    /**
     * Width and height throw NullPointerException if a bound is unset, as after the no-arg
     * constructor; inverted bounds give a negative size, e.g. minX 10 and maxX 4 give -6.
     */
    public BigDecimal getWidth() {
        return maxX.subtract(minX);
    }

    public BigDecimal getHeight() {
        return maxY.subtract(minY);
    }
}
