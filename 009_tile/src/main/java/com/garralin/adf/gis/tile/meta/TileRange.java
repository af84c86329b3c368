/*
 * Immutable window of tile columns and rows. The loops that use it read it as half-open, covering
 * columns firstCol up to, but not including, firstCol + colCount, and rows in the same way.
 */
package com.garralin.adf.gis.tile.meta;

/**
 * 瓦片行列号范围：起始列、起始行与列数、行数
 */
public class TileRange {
    private int firstCol;
    private int firstRow;
    private int colCount;
    private int rowCount;

    public TileRange(int firstCol, int firstRow, int colCount, int rowCount) {
        this.firstCol = firstCol;
        this.firstRow = firstRow;
        this.colCount = colCount;
        this.rowCount = rowCount;
    }

    public int getFirstCol() {
        return firstCol;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getColCount() {
        return colCount;
    }

    public int getRowCount() {
        return rowCount;
    }
}
