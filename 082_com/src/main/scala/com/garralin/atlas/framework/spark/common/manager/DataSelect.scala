/*
 * Declares an empty marker trait with no members.
 */
package com.garralin.atlas.framework.spark.common.manager

trait DataSelect {
}
