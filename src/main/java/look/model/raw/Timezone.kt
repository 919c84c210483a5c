/*
 * Serializable timezone holding a name and an offset, both kept as strings.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class Timezone(
    val name: String,
    val offset: String
)
