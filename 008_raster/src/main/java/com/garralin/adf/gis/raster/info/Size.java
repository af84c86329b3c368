/*
 * Mutable pair of pixel width and height, held in public fields.
 */
package com.garralin.adf.gis.raster.info;

/**
 * 像素尺寸（宽、高），如金字塔各级的大小
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
