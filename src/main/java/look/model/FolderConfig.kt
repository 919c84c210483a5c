/*
 * Builds every working path from one root folder made of the storage path and the folder name, all
 * fixed at construction.
 */
package look.model

class FolderConfig(
    val rootPath: String = Constants.INTERNAL_STORAGE,
    folderName: String = DEFAULT_FOLDER_NAME,
) {
    val rootFolder = rootPath + "/" + folderName
    /**
     * Folder paths end with a slash so a file name can be appended directly; configPath names a
     * file and has none.
     */
    val contentFolder = "$rootFolder/content/"
    val graphicFolder = "$rootFolder/graphics/"
    val screenshotFolder = "$rootFolder/screenshot/"
    val labelFolder = "$rootFolder/label/"
    val fontFolder = "$rootFolder/fonts/"
    val upgradeFolder = "$rootFolder/upgrade/"
    val logsFolder = "$rootFolder/logs/"
    val configPath = "$rootFolder/cfg.json"

    companion object {
        const val DEFAULT_FOLDER_NAME = "look"
    }
}
