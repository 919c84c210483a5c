/*
 * Packs files and folder trees into a zip archive and extracts an archive into a directory.
 * zipFolders opens one output stream and passes each existing source path to the recursive zipFile
 * helper, which names entries relative to that path's own name. unzip lists all entries first,
 * then writes each one under the destination directory, skipping any entry whose canonical path
 * lands outside it. Both public methods turn an IOException raised in their main work into a null
 * or false result.
 */
package look.utils

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

class ZipUtil{

    /**
     * Returns resultPath once every listed path has been written, or null if writing throws an
     * IOException. Source paths that do not exist are skipped.
     */
    fun zipFolders(folders: List<String>, resultPath: String, fName: String): String? {
        var res : String? = null
        val fos: FileOutputStream = FileOutputStream(resultPath)
        val zipOut: ZipOutputStream  = ZipOutputStream(fos)
        try {
            for (srcFile in folders) {
                val fileToZip: File = File(srcFile)
                if(fileToZip.exists()){
                    val fileName = fileToZip.name
                    zipFile(fileToZip, fileName, zipOut)
                }
            }
            res = resultPath
        } catch (e: IOException){

        } finally {
            // Closing zipOut finishes the archive and flushes its data into fos, so zipOut must be
            // closed before fos.
            zipOut.close()
            fos.close()
        }
        return res
    }

    /**
     * Returns false if the archive cannot be opened or any entry fails to extract. Entries written
     * before the failure stay on disk.
     */
    fun unzip(fileZip: String, filename : String) : Boolean {
        val zipFile : ZipFile
        val entries : MutableList<out ZipEntry>
        try {
            zipFile = ZipFile(fileZip)
            val destDir = File(filename) // output directory
            destDir.mkdirs()
            entries = Collections.list(zipFile.entries())
        } catch (e: IOException) {
            return false
        }
        try {
            // The trailing separator makes the prefix test exact. With the destination /out, an
            // entry that resolves to /outside/x fails the check instead of matching /out.
            val destPath = File(filename).canonicalPath + File.separator
            for(entry in entries){
                // skip entries that would resolve outside the output directory
                if (!File(filename, entry.name).canonicalPath.startsWith(destPath))
                    continue
                // A directory entry only creates folders. A file entry also creates its parent
                // folders, because an archive may not list them as separate entries.
                if (entry.isDirectory())
                    File(filename, entry.name).mkdirs()
                else {
                    zipFile.getInputStream(entry).buffered().use { input ->
                        val outFile = File(filename, entry.name)
                        outFile.parentFile?.mkdirs()
                        outFile.createNewFile()
                        // The use blocks close both streams even when copying throws.
                        BufferedOutputStream(FileOutputStream(outFile), 1024).use { output ->
                            input.copyTo(output)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            return false
        } finally {
            // Runs on every path once the archive was opened, including the early return from the
            // catch block.
            zipFile.close()
        }
        return true
    }

    /**
     * Hidden files and folders are left out. A folder becomes an entry ending in a slash, and its
     * children are added recursively under the folder's name. For example, folder a holding b.txt
     * gives the entries a/ and a/b.txt.
     */
    private fun zipFile(fileToZip: File, fileName: String, zipOut: ZipOutputStream) {
        if (fileToZip.isHidden()) {
            return
        }
        if (fileToZip.isDirectory()) {
            if (fileName.endsWith("/")) {
                zipOut.putNextEntry(ZipEntry(fileName))
            } else {
                zipOut.putNextEntry(ZipEntry("$fileName/"))
            }
            val children: Array<File> = fileToZip.listFiles()
            for (childFile in children) {
                zipFile(childFile, fileName + "/" + childFile.getName(), zipOut)
            }
            return
        }
        val fis: FileInputStream = FileInputStream(fileToZip)
        val zipEntry: ZipEntry = ZipEntry(fileName)
        zipOut.putNextEntry(zipEntry)
        // Copies the file in 1024-byte chunks until read returns -1 at end of file.
        val bytes: ByteArray = ByteArray(1024)
        var length: Int
        length = fis.read(bytes)
        while (length >= 0) {
            zipOut.write(bytes, 0, length)
            length = fis.read(bytes)
        }
        fis.close()
    }
}
