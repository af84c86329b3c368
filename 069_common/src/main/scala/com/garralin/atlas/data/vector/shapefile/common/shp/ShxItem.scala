/*
 * Immutable value pairing an offset with a size, compared by both fields.
 */
package com.garralin.atlas.data.vector.shapefile.common.shp

case class ShxItem(offset: Int,
                   size: Int) {
}
