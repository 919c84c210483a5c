/*
 * Holds an app's version and package name, both nullable, and reports each as "unknown" when it is
 * absent.
 */
package look.utils

data class AppInfo(
    private var versionName: String? = null,
    private var packageName: String? = null
) {
    fun getVersionString(): String {
        return versionName ?: UNKNOWN
    }

    fun getPackageString(): String {
        return packageName ?: UNKNOWN
    }

    companion object {
        private const val UNKNOWN = "unknown"
    }
}
