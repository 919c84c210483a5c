/*
 * Models a closed, serializable set of statuses, each pointing at one item by id, so `when`
 * expressions over Status can cover every case.
 */
package look.utils.items

import kotlinx.serialization.Serializable

@Serializable
sealed class Status {

    @Serializable
    data class ContentStatus(val contentId: String): Status()

    @Serializable
    data class CycleStatus(val cycleId: String): Status()

    @Serializable
    data class GraphicStatus(val graphicId: String): Status()

    /**
     * A font status needs both ids, because it refers to one variant within a font.
     */
    @Serializable
    data class FontStatus(val fontId: String, val variantId: String): Status()

    @Serializable
    data class ScriptStatus(val scriptId: String): Status()

}
