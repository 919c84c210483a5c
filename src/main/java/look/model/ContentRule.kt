/*
 * Serializable rule pairing an integer action code, such as actionUse (0) or actionDontUse (1),
 * with tags that default to empty.
 */
package look.model

import kotlinx.serialization.Serializable

const val actionUse = 0
const val actionDontUse = 1

@Serializable
public data class ContentRule(
    val action: Int,
    val tags: List<String> = emptyList()
)
