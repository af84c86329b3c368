package com.garralin.atlas.common.utils

object ByteUtils {

  /**
   * Reads four bytes from offset as a big-endian int.
   */
  def toInt(bytes: Array[Byte], offset: Int): Int = {
    (bytes(offset) & 0xFF) << 24 | (bytes(offset + 1) & 0xFF) << 16 |
      (bytes(offset + 2) & 0xFF) << 8 | (bytes(offset + 3) & 0xFF)
  }
}
