/*
 * Converts between byte arrays and two-character lowercase hex strings.
 */
@file:JvmName("SHA256UtilsKt")

package look.utils

fun ByteArray.toHexString(): String {
	val hexChars = StringBuilder()
	forEach {
		// Masking makes bytes unsigned, so -1 becomes 255, printed as "ff".
		val x = it.toInt() and 0xff
		val str = Integer.toHexString(x)
		hexChars.append(if (str.length < 2) "0$str" else str)

	}
	return hexChars.toString()
}

fun String.byteArrayFromHexString(): ByteArray {
	// A pair that is not valid hex throws NumberFormatException.
	return this.chunked(2)
		.map { it.toInt(16).toByte() }
		.toByteArray()
}
