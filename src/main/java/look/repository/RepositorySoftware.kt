package look.repository

import look.model.SoftwareVersion

/**
 * Holds the latest known software version; clear drops it.
 */
interface RepositorySoftware {
    fun updateLatestSoftwareVersion(software: SoftwareVersion)
    fun getLatestSoftwareVersion(): SoftwareVersion

    fun clear()
}
