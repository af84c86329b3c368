package com.garralin.atlas.algorithm.vector.overlay.geom

import java.util

import org.locationtech.jts.geom.{Geometry, PrecisionModel}
import org.locationtech.jts.operation.overlayng.{OverlayNG, OverlayNGRobust, UnaryUnionNG}

/**
 * Robust OverlayNG entry points that take a precision model, used by AtlasOverlayOp.
 *
 * A fixed precision model runs OverlayNG with snap-rounding in that model, which cannot fail on
 * robustness; a floating (or null) model goes through JTS's OverlayNGRobust, which tries floating
 * noding, then snapping, then snap-rounding. useArc is accepted for the callers' signature; JTS has
 * no arc-aware noding, so linear segments are always used.
 */
object AtlasOverlayNGRobust {

  def overlay(geom0: Geometry, geom1: Geometry, opCode: Int, useArc: Boolean, pm: PrecisionModel): Geometry = {
    if (pm == null || pm.isFloating) OverlayNGRobust.overlay(geom0, geom1, opCode)
    else OverlayNG.overlay(geom0, geom1, opCode, pm)
  }

  def unionNG(geometries: util.Collection[Geometry], pm: PrecisionModel, useArc: Boolean): Geometry = {
    if (pm == null || pm.isFloating || geometries.isEmpty) OverlayNGRobust.union(geometries)
    else {
      val gf = geometries.iterator().next().getFactory
      UnaryUnionNG.union(gf.buildGeometry(geometries), pm)
    }
  }
}
