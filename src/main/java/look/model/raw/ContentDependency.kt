package look.model.raw

import kotlinx.serialization.Serializable

/**
 * A dependency of a content.
 *
 * [contentId], the id of the dependency.
 * [required], indicates if the dependency is required or not.
 * [contentTag], a tag of the dependency.
 */
@Serializable
data class ContentDependency(
    val contentId: String = "",
    val required: Boolean = false,
    val contentTag: String = "",
)
