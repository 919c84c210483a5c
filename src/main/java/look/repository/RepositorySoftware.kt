package look.repository

import look.model.SoftwareVersion

/**
 * Contract for holding the latest known SoftwareVersion, which may be null.
 */
interface RepositorySoftware {
    fun updateLatestSoftwareVersion(software: SoftwareVersion?)
    val latestSoftwareVersion: SoftwareVersion?

    fun clear()
}
