/*
 * Serializable timeline keyed by _id; a missing list decodes as empty.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class RawTimeline(
    val _id: String,
    val list: List<Cycle> = listOf())
