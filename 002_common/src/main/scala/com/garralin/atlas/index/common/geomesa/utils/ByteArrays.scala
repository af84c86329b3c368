package com.garralin.atlas.index.common.geomesa.utils

/**
	* Utility methods for dealing with byte arrays
	*/
object ByteArrays {

	val ZeroByte: Byte = 0x00.toByte

	/**
		* Writes a long as 8 bytes, big-endian
		*
		* @param long   the long
		* @param bytes  array to insert into
		* @param offset offset in the array to write to
		*/
	def writeLong(long: Long, bytes: Array[Byte], offset: Int = 0): Unit = {
		// Writes most significant byte first, so 0x0102030405060708L becomes 01..08 at
		// offset..offset+7. The array must have offset+8 bytes.
		bytes(offset) = (long >> 56 & 0xff).toByte
		bytes(offset + 1) = (long >> 48 & 0xff).toByte
		bytes(offset + 2) = (long >> 40 & 0xff).toByte
		bytes(offset + 3) = (long >> 32 & 0xff).toByte
		bytes(offset + 4) = (long >> 24 & 0xff).toByte
		bytes(offset + 5) = (long >> 16 & 0xff).toByte
		bytes(offset + 6) = (long >> 8 & 0xff).toByte
		bytes(offset + 7) = (long & 0xff).toByte
	}

	/**
		* Returns the next row key. Can be used to fill in the 'stopRow' in a scan
		*
		* @see org.apache.accumulo.core.Constants#ZERO_BYTE
		* @param row starting row
		* @return
		*/
	def rowFollowingRow(row: Array[Byte]): Array[Byte] = {
		// Appending one zero byte gives the smallest key that sorts after row, e.g. [61] becomes
		// [61, 00].
		val following = Array.ofDim[Byte](row.length + 1)
		System.arraycopy(row, 0, following, 0, row.length)
		following(row.length) = ZeroByte
		following
	}

	/**
		* Helper to create printable byte strings. Non-printable bytes will be replaced
		* with %NN where NN is the hex representation of the byte
		*
		* @param b byte
		* @return printable string representation of the byte
		*/
	def printable(b: Byte): String = {
		// The mask turns the signed byte into 0..255, so -1 becomes 255.
		val c = 0xFF & b
		// Non-printable bytes are written as percent, two hex digits and a semicolon, e.g. 10
		// becomes "%0a;".
		if (32 <= c && c <= 126) Character.toString(c.asInstanceOf[Char]) else f"%%$c%02x;"
	}

	/**
		* Helper to create printable byte strings. Non-printable bytes will be replaced
		* with %NN where NN is the hex representation of the byte
		*
		* @param bytes byte array
		* @return printable string representation of the byte array
		*/
	def printable(bytes: Array[Byte]): String = if (bytes == null) "null" else bytes.map(printable).mkString("")
}
