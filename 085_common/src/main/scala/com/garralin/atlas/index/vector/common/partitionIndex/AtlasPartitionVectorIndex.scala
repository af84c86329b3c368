/*
 * Specializes the generic partition index to JTS Envelope keys, leaving the stored value type R
 * open.
 */
package com.garralin.atlas.index.vector.common.partitionIndex

import com.garralin.atlas.index.common.partitionIndex.AtlasPartitionIndex
import org.locationtech.jts.geom.Envelope

abstract class AtlasPartitionVectorIndex[R] extends AtlasPartitionIndex[Envelope, R]
