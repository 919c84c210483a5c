/*
 * Computes a file digest by streaming it through MessageDigest in fixed-size chunks and returning
 * toHexString of the result; use closes the stream even on failure.
 */
package look.utils

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

fun File.calcHash(algorithm: String = "MD5", bufferSize: Int = 1024): String {
    return FileInputStream(this).use { fileInputStream ->
        val buffer = ByteArray(bufferSize)
        val messageDigest = MessageDigest.getInstance(algorithm)

        while (true) {
            val bytesRead = fileInputStream.read(buffer)

            if (bytesRead == -1) break

            // Only the bytesRead prefix is fed, since the final chunk may not fill the buffer.
            messageDigest.update(buffer, 0, bytesRead)
        }

        val digest = messageDigest.digest()
        return@use digest.toHexString()
    }
}
