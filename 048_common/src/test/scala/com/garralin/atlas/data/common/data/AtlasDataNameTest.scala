package com.garralin.atlas.data.common.data

import com.garralin.atlas.common.error.NotSupportException
import org.junit.jupiter.api.Assertions.{assertEquals, assertThrows, assertTrue}
import org.junit.jupiter.api.Test

class AtlasDataNameTest {

  @Test
  def parsesSerializedNames(): Unit = {
    assertEquals(AtlasDataName("public", "roads"), AtlasDataName.deserializable("public:roads"))
    // Only the first colon splits, so a local name may hold colons.
    assertEquals(AtlasDataName("a", "b:c"), AtlasDataName.deserializable("a:b:c"))
    assertEquals(AtlasDataName("ns", null), AtlasDataName.deserializable("ns:"))

    // A temporary name has an empty name space and survives the round trip through its string form.
    val temp = AtlasDataName.getTempDataName()
    assertTrue(temp.toString.startsWith(":" + AtlasDataName.TEMP_LAYER_PREFIX))
    assertEquals(temp, AtlasDataName.deserializable(AtlasDataName.serializable(temp)))

    assertThrows(classOf[NotSupportException], () => AtlasDataName.deserializable("roads"))
  }
}
