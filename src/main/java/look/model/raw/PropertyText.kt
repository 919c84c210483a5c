/*
 * Same shape as PropertyGraphicID: a use flag plus a String default, decodable even when either
 * key is absent.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class PropertyText (
    val use: Boolean = false,
    val default: String = ""
)
