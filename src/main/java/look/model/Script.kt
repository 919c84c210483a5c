package look.model

import kotlinx.serialization.Serializable
import look.model.raw.SceneRotation

/**
 * Serializable description of a script and its scenes.
 *
 * @property scriptID The ID of this script.
 * @property title The title of the script.
 * @property areOrientationsLinked Whether the scenes share one orientation.
 * @property scenes A List containing all scenes of the script.
 * @property actions A List containing global actions of the script.
 * @property autoRotation The auto rotation setting of the script.
 * @property blocked Whether the script is blocked.
 * @property lifetime Time interval during which the script is executed; null if none is set.
 * @property rule Content rule dictating whether this Script can be executed; null if none is set.
 */
@Serializable
class Script(
    val scriptID: String = "",
    val title: String = "",
    val areOrientationsLinked: Boolean = true,
    val scenes: List<Scene> = emptyList(),
    val actions: List<BaseAction> = emptyList(),
    val autoRotation: SceneRotation = SceneRotation(),
    val blocked: Boolean = false,
    val lifetime: DateTimeInterval? = null,
    val rule: ContentRule? = null
)
