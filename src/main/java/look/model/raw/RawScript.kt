/*
 * Holds a script in raw decoded form as a kotlinx.serialization data class; every property has a
 * default, so input that leaves out any key still decodes.
 */
package look.model.raw

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import look.model.ContentRule

/**
 * The key scriptId decodes into scriptID; areOrientationsLinked defaults to true, the other flags
 * to false.
 */
@Serializable
data class RawScript(
    @SerialName("scriptId") val scriptID: String = "",
    val title: String = "",
    val areOrientationsLinked: Boolean = true,
    val scenes: List<RawScene> = listOf(),
    val actions: List<Action> = listOf(),
    val autoRotation: SceneRotation = SceneRotation(),
    val blocked: Boolean = false,
    val rule: ContentRule? = null,
    val validateTime: Boolean = false,
    val validTill: Long? = null,
    val validFrom: Long? = null
)
