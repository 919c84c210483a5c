/*
 * Appends byte arrays to a file, creating parent directories and the file on construction, and
 * counts bytes this instance appended against an optional limit.
 */
package look.utils

import java.io.File

class FileWriter(
    path: String,
    val sizeLimit: Long = -1
) {
    val file = File(path)
    var bytesWritten: Long = 0

    init {
        file.parentFile.mkdirs()
        file.createNewFile()
    }

    fun writeToFile(value: ByteArray) {
        file.appendBytes(value)
        bytesWritten += value.size
    }

    fun isLimitExceed(): Boolean {
        // -1 means unlimited; the check is strictly greater, so exactly sizeLimit bytes is not
        // over.
        return sizeLimit != -1.toLong() && bytesWritten > sizeLimit
    }
}
