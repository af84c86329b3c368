/*
 * Round-trips maps through serialize and deserialize over in-memory streams and compares them by
 * HashMap equality. The cases cover non-String keys, boxed numbers and a string past the writeUTF
 * limit.
 */
package com.garralin.atlas.common.serialization

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, DataInputStream, DataOutputStream}
import java.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JMapSerializationTest {

  // Geometry user data holds Integer keys and Double values beside String entries.
  @Test
  def roundTripsMixedKeysAndValues(): Unit = {
    // Declared with Object keys so an Integer key can be put, then cast to the String-keyed type
    // that serialize accepts.
    val map = new util.HashMap[Object, Object]()
    map.put("name", "a")
    map.put(Int.box(0), Double.box(12.5))
    map.put("count", Long.box(3L))
    val bytes = new ByteArrayOutputStream()
    JMapSerialization.serialize(new DataOutputStream(bytes), map.asInstanceOf[util.Map[String, Object]])
    val result = JMapSerialization.deserialize(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray)))
    assertEquals(map, result)
  }

  // A long WKT or JSON attribute exceeds writeUTF's 65535-byte limit.
  @Test
  def roundTripsLongString(): Unit = {
    val map = new util.HashMap[String, Object]()
    // 70000 one-byte characters exceed 65535, so this value takes the Serializable path.
    map.put("wkt", "1" * 70000)
    val bytes = new ByteArrayOutputStream()
    JMapSerialization.serialize(new DataOutputStream(bytes), map)
    assertEquals(map, JMapSerialization.deserialize(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray))))
  }
}
