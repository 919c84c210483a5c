/*
 * Serializable record of a dependency: id, url, type and a required flag.
 */
package look.model.ui

import kotlinx.serialization.Serializable

@Serializable
data class UIContentDependency(
    val id: String,
    val url: String,
    val type: String,
    val required: Boolean
)
