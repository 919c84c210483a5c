/*
 * Holds a font's id, variant id and file path as a serializable value.
 */
package look.model.ui

import kotlinx.serialization.Serializable

@Serializable
data class UIFont(
    val fontId: String,
    val variantId: String,
    val filePath: String,
)
