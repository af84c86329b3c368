/*
 * Adds binary read and write helpers as implicit extensions. StandardInput gains fixed-width
 * integer, floating-point, UTF-16 and variable-length integer readers, ByteBuffer gains the
 * variable-length readers and unsigned byte arrays, and StandardOutput gains fixed-width writers,
 * UTF-8 strings and zero padding. Most fixed-width readers pull an exact byte count with
 * readByteArray, then decode it by hand shifts or through a ByteBuffer set to the requested order,
 * which defaults to the platform's native order. The varint decoders share bit masks from getNFF
 * and getN1, cached in the package-level concurrent maps.
 */
package com.garralin.atlas.common

import java.nio.charset.StandardCharsets
import java.nio.{ByteBuffer, ByteOrder}
import java.util.concurrent.{ConcurrentHashMap, ConcurrentMap}

import com.garralin.atlas.common.error.IoException

/**
 * IO 辅助类
 */
package object io {

  /**
   * Cache from a byte count to a mask with that many low bytes set, filled lazily by getNFF.
   */
  val numFMap:ConcurrentMap[Int,Long] = new ConcurrentHashMap()
  /**
   * Cache from a bit count to a mask with that many low bits set, filled lazily by getN1.
   */
  val num1Map:ConcurrentMap[Int,Long] = new ConcurrentHashMap()

  /**
   * Builds the mask by parsing n "FF" pairs as hex, so n = 2 gives 0xFFFF; any n of 8 or more
   * stores -1, which has all 64 bits set. The check and the put are not one atomic step, so two
   * threads may both compute an entry, but both store the same value.
   */
  def getNFF(n:Int):Long = {
    if(!numFMap.containsKey(n)) {
      if(n < 8) {
        val sb = new StringBuilder()
        for (index <- 0 until n) {
          sb.append("FF")
        }
        numFMap.put(n,java.lang.Long.valueOf(sb.toString(),16))
      } else {
        numFMap.put(n,-1)
      }
    }
    numFMap.get(n)
  }

  /**
   * Bit-level counterpart of getNFF: n = 3 parses "111" in base 2 and gives 7, while any n of 64
   * or more stores -1.
   */
  def getN1(n:Int):Long = {
    if(!num1Map.containsKey(n)) {
      if(n < 64) {
        val sb = new StringBuilder()
        for (index <- 0 until n) {
          sb.append("1")
        }
        num1Map.put(n,java.lang.Long.valueOf(sb.toString(),2))
      } else {
        num1Map.put(n,-1)
      }
    }
    num1Map.get(n)
  }

  /**
   * Returns whatever close threw, wrapped in Some, instead of propagating it; None means close
   * returned normally. It catches every Throwable, not just exceptions.
   */
  object CloseQuietly extends SafeClose {
    override def apply(c: AutoCloseable): Option[Throwable] =
      try {
        c.close()
        None
      } catch {
        case t: Throwable => Some(t)
      }
  }

  implicit class RichStandardInput(standardInput: StandardInput) {

    /**
     * Wraps the same array that was read into, so the buffer starts at position 0 with limit
     * length, ready for get calls in byteOrder.
     */
    def getByteBuffer(length: Int, byteOrder: ByteOrder = ByteOrder.nativeOrder()): ByteBuffer = {
      val array = new Array[Byte](length)
      standardInput.read(array)
      ByteBuffer.wrap(array).order(byteOrder)
    }

    def readInt(byteOrder: ByteOrder = ByteOrder.nativeOrder()) : Int = {
      val cacheBytes: Array[Byte] = readByteArray(4)
      parseIntArray(cacheBytes,byteOrder)(0)
    }

    /**
     * Builds one Int from each group of four bytes and ignores a trailing remainder shorter than
     * four. Little-endian shifts byte k left by 8k and big-endian by 8(3-k), so bytes 01 02 03 04
     * give 0x04030201 or 0x01020304. Masking with 0xFF first stops a negative byte from
     * sign-extending over the other bytes' bits.
     */
    def parseIntArray(cacheBytes: Array[Byte],byteOrder: ByteOrder): Array[Int] = {
      val intLength = cacheBytes.length / 4
      val intArray = Array.fill(intLength)(0)
      for (index <- 0 until intLength) {
        for (index1 <- 0 until 4) {
          val byteValue = cacheBytes(index * 4 + index1)
          val currentValue = byteOrder match {
            case ByteOrder.LITTLE_ENDIAN => (byteValue & 0x000000FF) << (index1 * 8) & getNFF(index1 + 1).toInt
            case ByteOrder.BIG_ENDIAN => (byteValue & 0x000000FF) << ((3 - index1) * 8) & getNFF(4 - index1).toInt
          }
          intArray(index) = intArray(index) | currentValue
        }
      }
      intArray
    }

    def readIntArray(length: Int, byteOrder: ByteOrder = ByteOrder.nativeOrder()): Array[Int] = {
      val bytes = readByteArray(length * 4)
      parseIntArray(bytes,byteOrder)
    }

    /**
     * Widens to Long and keeps the low 32 bits, so a stored -1 reads as 4294967295.
     */
    def readUnsignedInt(byteOrder: ByteOrder = ByteOrder.nativeOrder()) : Long = {
      readInt(byteOrder) & 0xFFFFFFFFL
    }

    /**
     * Walks the n bytes from last to first and ORs each into place; the first pass assigns instead
     * of ORing. With n = 3 and bytes 01 02 03, little-endian gives 0x030201 and big-endian gives
     * 0x010203.
     */
    def readUnsignedIntN(n:Int,byteOrder: ByteOrder = ByteOrder.nativeOrder()) : Long = {
      val bytes: Array[Byte] = readByteArray(n)
      var result:Long = 0L
      for(index <- (n-1) to 0 by -1){
        val byteValue = bytes(index)
        val currentValue = byteOrder match {
          case ByteOrder.LITTLE_ENDIAN => (byteValue & 0xFF) << (index * 8) & getNFF(index + 1)
          case ByteOrder.BIG_ENDIAN => (byteValue & 0xFF) << ((n - 1 - index) * 8) & getNFF(n- index)
        }
        if(index == (n-1)) result = currentValue
        else result = result | currentValue
      }
      result
    }

    def readByte(byteOrder: ByteOrder = ByteOrder.nativeOrder()) : Byte = {
      val bytes = new Array[Byte](1)
      standardInput.read(bytes)
      bytes(0)
    }

    def readByteArray(length: Int) : Array[Byte] = {
      val bytes = new Array[Byte](length)
      standardInput.read(bytes)
      bytes
    }

    /**
     * Masking maps a signed byte to 0..255, so -1 reads as 255.
     */
    def readUnsignedByte(byteOrder: ByteOrder = ByteOrder.nativeOrder()) : Int = {
      readByte(byteOrder) & 0xFF
    }

    /**
     * Each byte carries seven value bits, lowest group first, and bit 7 flags that another byte
     * follows. Bytes AC 02 give 0x2C | (2 << 7) = 300. The byte is sign-extended into a Long, but
     * testing bit 7 works the same either way. The final mask getNFF(8) is -1, so it leaves the
     * value unchanged.
     */
    def readVarUInt(byteOrder: ByteOrder = ByteOrder.nativeOrder()) = {
      var nShift = 7
      var b :Long = readByte(byteOrder)
      var nVal = b & 0x7f
      var ret:Long = nVal

      while((b & 0x80) != 0){
        b = readByte(byteOrder)
        nVal = (b & 0x7f).toLong << nShift & getN1(nShift + 7)
        ret = nVal | ret
        nShift = nShift + 7
      }
      ret & getNFF(8)
    }

    /**
     * The first byte holds the continue flag in bit 7, the sign in bit 6 and six magnitude bits.
     * Each later byte adds seven bits, starting at shift 6. So 0x45 reads as -5, and bytes 81 01
     * read as 1 | (1 << 6) = 65.
     */
    def readVarInt(byteOrder: ByteOrder = ByteOrder.nativeOrder()) = {
      var nShift = 7;
      var b :Long = readByte(byteOrder)
      val bNeg:Boolean = (b & 0x40) != 0
      var nVal:Long = b & 0x3f
      var ret = nVal

      while((b & 0x80) != 0){
        b = readByte(byteOrder)
        nVal = (b & 0x7f).toLong << (nShift - 1) & getN1(nShift - 1 + 7)
        ret = nVal | ret
        nShift = nShift + 7
      }

      if (bNeg) -ret
      else ret & getNFF(8)
    }

    /**
     * Takes a first byte that was already read as a and decodes a signed varint with the same
     * layout as readVarInt. It then adds the value to nOutVal(0) or subtracts it, so repeated
     * calls accumulate deltas into a running value. For example, nOutVal(0) = 100 with a = 0x43
     * becomes 97.
     */
    def readVarIntAndAddNoCheck(a:Long,nOutVal:Array[Long],byteOrder: ByteOrder): Unit = {
      val b:Long = a
      var nVal = b & 0x3f
      val bNegative:Boolean = (b & 0x40) != 0
      if ((b & 0x80) == 0) { // single byte
        if (bNegative){
          nOutVal(0) -= nVal
        }
        else{
          nOutVal(0) += nVal
        }
      } else {
        // Continuation bits start at shift 6 because the first byte supplied only six magnitude
        // bits.
        var nShift = 6
        do {
          // --- Extract bytes into temp
          val b64:Long = readByte(ByteOrder.LITTLE_ENDIAN)
          nVal |= (b64 & 0x7F).toLong << nShift & getN1(nShift + 7)
          // Is the integer continued
          if(( b64 & 0x80) == 0){
            // End of int so return
            if (bNegative){
              nOutVal(0) -= nVal
            }
            else{
              nOutVal(0) += nVal
            }
            // EXIT POINT OF FUNCTION
            return
          }
          nShift += 7
        } while (nShift < 64)

        nOutVal(0) = nVal
      }

    }

    /**
     * Reads the leading byte from the stream, then hands it to the overload that takes it as a
     * parameter.
     */
    def readVarIntAndAddNoCheck(nOutVal:Array[Long],byteOrder: ByteOrder): Unit = {
      val b:Long = readByte(byteOrder)
      readVarIntAndAddNoCheck(b,nOutVal,byteOrder)
    }

    /**
     * length counts UTF-16 code units, so twice that many bytes are read. The match covers both
     * ByteOrder constants.
     */
    def readUTF16String(length: Int, byteOrder: ByteOrder = ByteOrder.nativeOrder()): String = {
      val bytes = readByteArray(length * 2)

      byteOrder match {
        case ByteOrder.BIG_ENDIAN => new String(bytes, "UTF-16BE")
        case ByteOrder.LITTLE_ENDIAN => new String(bytes, "UTF-16LE")
      }
    }

    def readShort(byteOrder: ByteOrder = ByteOrder.nativeOrder()): Short = {
      val bytes = readByteArray(2)
      ByteBuffer.wrap(bytes).order(byteOrder).getShort()
    }

    /**
     * Keeps the low 16 bits, so a stored 0xFFFF reads as 65535.
     */
    def readUnsignedShort(byteOrder: ByteOrder = ByteOrder.nativeOrder()): Int = readShort(byteOrder) & 0xFFFF

    def readDouble(byteOrder: ByteOrder = ByteOrder.nativeOrder()): Double = {
      val bytes = readByteArray(8)
      ByteBuffer.wrap(bytes).order(byteOrder).getDouble()
    }

    def readFloat(byteOrder: ByteOrder = ByteOrder.nativeOrder()): Float = {
      val bytes = readByteArray(4)
      ByteBuffer.wrap(bytes).order(byteOrder).getFloat()
    }

    /**
     * asDoubleBuffer keeps the buffer's order, so the bulk get decodes each 8-byte group in
     * byteOrder.
     */
    def readDoubleArray(length: Int, byteOrder: ByteOrder = ByteOrder.nativeOrder()) = {
      val bytes = readByteArray(8 * length)
      val doubleArray = new Array[Double](length)
      ByteBuffer.wrap(bytes).order(byteOrder).asDoubleBuffer().get(doubleArray)
      doubleArray
    }
  }

  implicit class RichByteBuffer(byteBuffer:ByteBuffer){
    /**
     * Same decoding as the stream readVarUInt, but it consumes bytes from the buffer's position.
     * ByteBuffer.get throws BufferUnderflowException if the bytes run out partway through a value.
     */
    def readVarUInt() = {
      var nShift = 7
      var b:Long = byteBuffer.get()
      var nVal = b & 0x7f
      var ret = nVal

      while((b & 0x80) != 0){
        b = byteBuffer.get()
        nVal = (b & 0x7f).toLong << nShift & getN1(nShift + 7)
        ret = nVal | ret
        nShift =  nShift + 7
      }
      ret & getNFF(8)
    }

    /**
     * A first byte with bit 7 clear returns at once as 0..127. Otherwise shifts 7, 14, …, 63 allow
     * nine continuation bytes. If none of them clears bit 7, it throws IoException, so at most ten
     * bytes are consumed.
     */
    def readVarUIntNoCheck():Long = {
      var ret:Long = 0
      var b = byteBuffer.get()
      if ((b & 0x80) == 0){
        ret = b & getNFF(1)
        return ret
      }

      var nShift = 7
      var nVal:Long = b & 0x7f

      do {
        // Extract byte
        b = byteBuffer.get()
        nVal |= (b & 0x7F).toLong << (nShift) & getN1(nShift + 7)
        if ((b & 0x80) == 0) {
          // The integer ends, so return
          ret = nVal & getNFF(8)
          return ret
        }
        nShift += 7;
      } while (nShift<64);

      val msg = "读取图斑类型错误!"
      throw new IoException(msg)
    }

    def readVarIntAndAddNoCheck(nOutVal:Array[Long]): Unit = {
      val b:Long = byteBuffer.get()
      readVarIntAndAddNoCheck(b,nOutVal)
    }

    /**
     * Buffer-based counterpart of the stream version, with the same first-byte layout. The
     * getNFF(1) mask on the single-byte path cannot change a six-bit magnitude.
     */
    def readVarIntAndAddNoCheck(a:Long,nOutVal:Array[Long]): Unit =  {
      val b:Long = a
      var nVal:Long = b & 0x3f
      val bNegative:Boolean = (b & 0x40) != 0
      if ((b & 0x80) == 0){
        if (bNegative){
          nOutVal(0) -= nVal & getNFF(1)
        }
        else{
          nOutVal(0) += nVal & getNFF(1)
        }
      } else {
        var nShift = 6;
        do {
          // --- Extract bytes into temp
          val b64:Long = byteBuffer.get()
          nVal = nVal | ((b64 & 0x7F).toLong << nShift & getN1(nShift+7))
          // Is the integer continued
          if( (b64 & 0x80) == 0 ){
            // End of int so return
            if (bNegative ){
              nOutVal(0) -= nVal & getNFF(8)
            }
            else{
              nOutVal(0) += nVal & getNFF(8)
            }
            return
          }
          nShift += 7
        } while (nShift<64);
        nOutVal(0) = nVal & getNFF(8)
      }
    }

    /**
     * Reads length bytes from the current position and maps each to 0..255.
     */
    def readUnsignedByteArray(length:Int):Array[Int] = {
      val resultArray:Array[Int] = new Array[Int](length)
      for (index <- 0 until length) {
        resultArray(index) = byteBuffer.get() & 0xFF
      }

      resultArray
    }
  }

  implicit class RichStandardOutput(standardOutput: StandardOutput) {

    /**
     * Writes the raw UTF-8 bytes with no length prefix or terminator, so a reader must learn the
     * length some other way.
     */
    def writeString(string: String): Unit = {
      standardOutput.write(string.getBytes(StandardCharsets.UTF_8))
    }

    /**
     * Encodes the value into a wrapped array in byteOrder. Reading it back with the matching
     * reader and the same order restores it, as with writeInt and readInt.
     */
    def writeLong(l: Long, byteOrder: ByteOrder = ByteOrder.nativeOrder()): Unit = {
      val byteArray = new Array[Byte](8)
      ByteBuffer.wrap(byteArray).order(byteOrder).putLong(l)
      standardOutput.write(byteArray, 0, 8)
    }

    def writeInt(int: Int, byteOrder: ByteOrder = ByteOrder.nativeOrder()): Unit = {
      val byteArray = new Array[Byte](4)
      ByteBuffer.wrap(byteArray).order(byteOrder).putInt(int)
      standardOutput.write(byteArray, 0, 4)
    }

    def writeDouble(double: Double, byteOrder: ByteOrder = ByteOrder.nativeOrder()): Unit = {
      val byteArray = new Array[Byte](8)
      ByteBuffer.wrap(byteArray).order(byteOrder).putDouble(double)
      standardOutput.write(byteArray, 0, 8)
    }

    def writeShort(short: Short, byteOrder: ByteOrder = ByteOrder.nativeOrder()): Unit = {
      val byteArray = new Array[Byte](2)
      ByteBuffer.wrap(byteArray).order(byteOrder).putShort(short)
      standardOutput.write(byteArray, 0, 2)
    }

    /**
     * Writes n zero bytes as padding; an n of zero or less builds an empty array.
     */
    def fileNull(n: Int): Unit = {
      val array = Array.fill[Byte](n)(0)
      standardOutput.write(array)
    }
  }

}
