/*
 * Serializable record pairing a required timeline tag with an optional id that defaults to null.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class RawTimeLineMark(
    val timelineId: String? = null,
    val timelineTag: String)
