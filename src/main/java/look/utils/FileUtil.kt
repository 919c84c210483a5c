/*
 * Wraps java.io.File for reading, sizing, listing, renaming and deleting paths; missing paths
 * yield null, 0 or an empty list rather than exceptions. remove and folderSize recurse through
 * directories, and getMD5 delegates to the calcHash extension.
 */
package look.utils

import java.io.File

class FileUtil {
    /**
     * @param path String
     * @return String
     */
    fun readFile(path: String): String? {
        val file = File(path)

        // readText decodes the whole file as UTF-8 into memory.
        if (file.exists()) {
            return file.readText()
        }

        return null
    }

    /**
     * @param path String
     * @return Boolean
     */
    fun isExist(path: String): Boolean {
        return File(path).exists()
    }

    /**
     * @param filename String
     */
    fun remove(filename: String) {
        val f = File(filename)
        // Children are removed first because File.delete fails on a non-empty directory; delete
        // results are ignored, so failures go unreported.
        if (f.isDirectory) {
            f.listFiles()?.forEach {
                remove(it.absolutePath)
            }
        }

        f.delete()
    }

    /**
     * @param filename String
     * @return Long
     */
    fun size(filename: String): Long {
        val f = File(filename)

        if (f.exists() && f.isFile) {
            return f.length()
        }

        // Directories and missing paths both report 0.
        return 0
    }

    /**
     * @param path String
     * @return Long
     */
    fun folderSize(path: String): Long {
        val f = File(path)

        if (f.isDirectory) {
            // A null listing (unreadable directory) counts as 0; a folder with a 10-byte file and
            // a subfolder holding 5 bytes totals 15.
            return f.listFiles()?.sumOf {
                if (it.isFile) it.length() else folderSize(it.path)
            } ?: 0
        } else {
            return size(f.path)
        }
    }

    /**
     * @param fileOld String
     * @param fileNew String
     */
    fun rename(fileOld: String, fileNew: String) {
        val f1 = File(fileOld)

        if (!f1.exists()) return

        val f2 = File(fileNew)

        // An existing target is deleted first, since renameTo's handling of an existing
        // destination depends on the platform.
        if (f2.exists()) {
            f2.delete()
        }

        f1.renameTo(f2)
    }

    fun checkImage(filename: String): Boolean {
        val file: File = File(filename)

        if (!file.exists()) {
            return false
        }

        return true
    }

    /**
     * @param folder String
     * @return List<String>
     */
    fun getListFileNames(folder: String): List<String> {
        val file = File(folder)
        // A null listing (not a directory or unreadable) becomes an empty list; order is whatever
        // the filesystem returns.
        val files = file.listFiles() ?: return emptyList()

        return files.map { it.name }.toList()
    }

    /**
     * @param folder String
     * @return List<String>
     */
    fun getListFileNamesSortedByModification(folder: String): List<String> {
        val file = File(folder)
        val files = file.listFiles() ?: return emptyList()

        if (files.size > 1) {
            // Ascending lastModified, so the oldest name comes first and the newest last.
            files.sortBy {
                it.lastModified()
            }
        }

        return files.map { it.name }.toList()
    }

    /**
     * @param path String
     */
    fun mkDir(path: String) {
        // Creates a single level only; mkdir fails when the parent is missing.
        if (!isExist(path)) {
            File(path).mkdir()
        }
    }

    /**
     * @param path String
     * @return ByteArray?
     */
    fun getBytes(path: String): ByteArray? {
        val file = File(path)
        // Loads the entire file into memory.
        if (file.exists()) return file.readBytes()

        return null
    }

    /**
     * @param path String
     * @return String?
     */
    fun getMD5(path: String): String? {
        val file = File(path)
        if (!file.exists()) return null

        return file.calcHash()
    }
}
