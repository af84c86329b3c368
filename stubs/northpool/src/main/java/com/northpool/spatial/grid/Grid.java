/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.spatial.grid;

/**
 * A tile grid: an origin and one resolution (map units per pixel) per level, with 256-pixel tiles.
 */
public class Grid {

    public static final int TILE_SIZE = 256;

    private final double[] origin;
    private final double[] resolutions;

    /**
     * Null arguments give the geographic grid whose level 0 is two tiles of 180 degrees.
     */
    public Grid(int[] origin, double[] resolutions) {
        this.origin = origin == null ? new double[]{-180, 90} : new double[]{origin[0], origin[1]};
        if (resolutions == null) {
            resolutions = new double[22];
            for (int i = 0; i < resolutions.length; i++) {
                resolutions[i] = 180.0 / TILE_SIZE / Math.pow(2, i);
            }
        }
        this.resolutions = resolutions;
    }

    public double[] getOrigin() {
        return origin;
    }

    public double[] getResolutions() {
        return resolutions;
    }

    /**
     * The tile columns and rows covering an extent at a level: {minCol, minRow, maxCol, maxRow}.
     */
    public long[] tileRange(int level, double xmin, double ymin, double xmax, double ymax) {
        double span = resolutions[level] * TILE_SIZE;
        long minCol = (long) Math.floor((xmin - origin[0]) / span);
        long maxCol = (long) Math.floor((xmax - origin[0]) / span);
        long minRow = (long) Math.floor((origin[1] - ymax) / span);
        long maxRow = (long) Math.floor((origin[1] - ymin) / span);
        return new long[]{minCol, minRow, maxCol, maxRow};
    }
}
