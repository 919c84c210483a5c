/*
 * Serializable pair of status flags, each false unless the decoded input sets it.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class AppState(
    val noMoney: Boolean = false,
    val deviceBlocked: Boolean = false,
)
