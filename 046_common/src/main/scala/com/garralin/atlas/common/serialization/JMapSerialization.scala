/*
 * Writes a java.util.Map to a DataOutputStream as an int entry count, then each key and its value,
 * each preceded by a one-byte type tag, and reads it back into a HashMap. write and read must
 * agree on every tag number and on each tag's byte layout, because the stream carries no other
 * type information. Strings whose modified UTF-8 length exceeds writeUTF's 65535-byte limit, and
 * any other Serializable value, go through Java object serialization behind a length prefix.
 */
package com.garralin.atlas.common.serialization

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, DataInputStream, DataOutputStream, ObjectInputStream, ObjectOutputStream}
import java.util

import com.garralin.atlas.common.error.NotSupportException

/**
 * java.util.Map 的序列化: 条目数, 然后每个键和值各写一个类型标记和值.
 * Keys and values are written by their runtime type, so maps holding non-String keys round-trip.
 */
object JMapSerialization {

  /**
   * The tag numbers are part of the stream format, so changing one makes earlier bytes unreadable.
   */
  private val NULL: Byte = 0
  private val STRING: Byte = 1
  private val INT: Byte = 2
  private val LONG: Byte = 3
  private val DOUBLE: Byte = 4
  private val FLOAT: Byte = 5
  private val SHORT: Byte = 6
  private val BYTE: Byte = 7
  private val BOOLEAN: Byte = 8
  private val BYTES: Byte = 9
  private val DATE: Byte = 10
  private val SERIALIZABLE: Byte = 11

  def serialize(out: DataOutputStream, map: util.Map[String, Object]): Unit = {
    out.writeInt(map.size())
    // The cast lets non-String keys pass through despite the declared key type.
    val iterator = map.asInstanceOf[util.Map[Object, Object]].entrySet().iterator()
    while (iterator.hasNext) {
      val entry = iterator.next()
      write(out, entry.getKey)
      write(out, entry.getValue)
    }
    // Flushes so buffered bytes reach the underlying stream; closing it stays with the caller.
    out.flush()
  }

  def deserialize(in: DataInputStream): util.Map[String, Object] = {
    val size = in.readInt()
    // If the stream holds the same key twice, the later value wins.
    val map = new util.HashMap[Object, Object](size)
    for (_ <- 0 until size) {
      // The key is read first because each entry's key precedes its value in the stream.
      val key = read(in)
      map.put(key, read(in))
    }
    map.asInstanceOf[util.Map[String, Object]]
  }

  private def write(out: DataOutputStream, value: Object): Unit = value match {
    case null => out.writeByte(NULL)
    // Longer strings fail this guard and fall to the Serializable case, since String is
    // Serializable; for example, 70000 ASCII characters measure 70000 bytes and are written with
    // the SERIALIZABLE tag.
    case v: String if utfLength(v) <= 65535 => out.writeByte(STRING); out.writeUTF(v)
    case v: java.lang.Integer => out.writeByte(INT); out.writeInt(v)
    case v: java.lang.Long => out.writeByte(LONG); out.writeLong(v)
    case v: java.lang.Double => out.writeByte(DOUBLE); out.writeDouble(v)
    case v: java.lang.Float => out.writeByte(FLOAT); out.writeFloat(v)
    // writeShort and writeByte take an int and keep its low 16 or 8 bits, so values that came from
    // a Short or Byte come back unchanged.
    case v: java.lang.Short => out.writeByte(SHORT); out.writeShort(v.intValue())
    case v: java.lang.Byte => out.writeByte(BYTE); out.writeByte(v.intValue())
    case v: java.lang.Boolean => out.writeByte(BOOLEAN); out.writeBoolean(v)
    case v: Array[Byte] => out.writeByte(BYTES); out.writeInt(v.length); out.write(v)
    // Only the epoch milliseconds are stored, so a Date subclass comes back as a plain Date.
    case v: util.Date => out.writeByte(DATE); out.writeLong(v.getTime)
    case v: java.io.Serializable =>
      // The object is serialized into memory first so that its byte length can be written before
      // it.
      val bytes = new ByteArrayOutputStream()
      val oos = new ObjectOutputStream(bytes)
      oos.writeObject(v)
      oos.close()
      out.writeByte(SERIALIZABLE)
      out.writeInt(bytes.size())
      out.write(bytes.toByteArray)
    case v => throw NotSupportException(s"不支持序列化的类型:${v.getClass.getName}")
  }

  /**
   * Counts bytes the way writeUTF encodes them: 1 for 0x0001 to 0x007F, 2 for U+0000 and up to
   * 0x07FF, and 3 otherwise. For example, "aé€" gives 1 + 2 + 3 = 6.
   */
  private def utfLength(s: String): Long = {
    var len = 0L
    for (i <- 0 until s.length) {
      val c = s.charAt(i)
      len += (if (c >= 0x0001 && c <= 0x007F) 1 else if (c <= 0x07FF) 2 else 3)
    }
    len
  }

  /**
   * An unknown tag throws NotSupportException rather than misreading the bytes that follow.
   */
  private def read(in: DataInputStream): Object = in.readByte() match {
    case NULL => null
    case STRING => in.readUTF()
    case INT => Int.box(in.readInt())
    case LONG => Long.box(in.readLong())
    case DOUBLE => Double.box(in.readDouble())
    case FLOAT => Float.box(in.readFloat())
    case SHORT => Short.box(in.readShort())
    case BYTE => Byte.box(in.readByte())
    case BOOLEAN => Boolean.box(in.readBoolean())
    case BYTES =>
      // readFully blocks until the whole length has arrived, or throws EOFException if the stream
      // ends first.
      val bytes = new Array[Byte](in.readInt())
      in.readFully(bytes)
      bytes
    case DATE => new util.Date(in.readLong())
    case SERIALIZABLE =>
      val bytes = new Array[Byte](in.readInt())
      in.readFully(bytes)
      val ois = new ObjectInputStream(new ByteArrayInputStream(bytes))
      try ois.readObject() finally ois.close()
    case tag => throw NotSupportException(s"不支持反序列化的类型标记:$tag")
  }
}
