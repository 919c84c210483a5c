/*
 * An item that can be downloaded, with an id, a file name and a partial-file name.
 */
package look.utils.items

interface DownloadItem {
    fun id(): String
    fun fileName(): String
    fun fileNamePart(): String { return fileName() + ".part" }
}
