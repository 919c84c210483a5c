/*
 * Computes a SHA-256 digest over one or more hex-encoded inputs and returns it as lowercase hex.
 */
package look.utils

import java.security.MessageDigest

class SHA256Utils {

	fun encode(vararg params: String): String {
		val messageDigest = MessageDigest.getInstance("SHA-256")
		// Each argument is decoded from hex and fed in order, so the hash covers the bytes joined
		// together.
		for (arg in params) {
			val fromHexString = arg.byteArrayFromHexString()
			messageDigest.update(fromHexString)
		}
		return messageDigest.digest().toHexString()
	}
}
