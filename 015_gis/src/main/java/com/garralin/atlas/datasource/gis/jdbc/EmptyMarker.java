/*
 * Declares an empty, package-private final class with no members.
 */
package com.garralin.atlas.datasource.gis.jdbc;

final class EmptyMarker {
}
