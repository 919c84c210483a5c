/*
 * Serializable rotation settings; delayMSec multiplies delay by 1000, so 5 gives 5000.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class SceneRotation(
    val enabled: Boolean = false,
    val delay: Int = 0
) {
    fun delayMSec(): Long {
        return (delay * 1000).toLong()
    }
}
