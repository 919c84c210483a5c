/*
 * Serializable reload-content payload whose optional `_id` defaults to null when absent.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class CommandReloadContentData(
    val _id: String? = null
)
