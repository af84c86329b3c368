/*
 * Pairs upstream and downstream tags with the optional relation between them.
 */
package com.garralin.atlas.dataset.common.manager

case class AtlasDataTagPair(tagU: AtlasDataTag, tagV: AtlasDataTag, relation: Option[Map[String, String]])
