/*
 * Contract for replacing and reading the current ConfigData, typed as non-null.
 */
package look.repository

import look.model.ConfigData

interface RepositoryConfig {
    fun updateData(data: ConfigData)
    val data: ConfigData
}
