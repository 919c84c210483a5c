/*
 * Holds one scene's runtime pieces: the scene model, its layers indexed by id, its widgets, and
 * content and widget data providers keyed by string id. Lifecycle calls such as release and pause
 * fan out to every provider in both maps. Lookups for the main layer or provider scan map values
 * and return the first match. getState snapshots the providers' states into the serializable
 * State.
 */
package look.utils.layout

import kotlinx.serialization.Serializable
import look.model.BaseWidget
import look.model.Scene
import look.utils.layout.actions.UpdateSceneAction
import look.utils.layout.content.ContentDataProvider
import look.utils.layout.widget.WidgetDataProvider

class SceneData(
    val data: Scene = Scene(),
    val layers: List<LayerData> = emptyList(),
    val layersMap: Map<String, LayerData> = emptyMap(),
    val sceneWidgets: MutableList<BaseWidget> = mutableListOf(),
    val actionWidgets: MutableList<BaseWidget> = mutableListOf(),
    val widgetsMap: MutableMap<String, BaseWidget> = mutableMapOf(),
    val cdpMap: MutableMap<String, ContentDataProvider> = mutableMapOf(),
    val wdpMap: MutableMap<String, WidgetDataProvider> = mutableMapOf()
) {

    fun id() = data.id

    fun isMain() = data.isMain

    /**
     * Default and fullscreen scenes are recognized only by these fixed ids, not by a flag in the
     * scene model.
     */
    fun isDefault() = data.id == "SceneDefaultID"
    fun isFS() = data.id == "SceneFullscreenID"

    fun release() {
        // Releases every provider but leaves them in both maps, unlike removeCDP, which removes
        // the provider and then releases it.
        cdpMap.forEach { it.value.release() }
        wdpMap.forEach { it.value.release() }
    }

    fun pause() {
        cdpMap.values.forEach { it.pause() }
        wdpMap.values.forEach { it.pause() }
    }

    fun getCDP(id: String): ContentDataProvider? {
        return cdpMap[id]
    }

    fun removeCDP(id: String) {
        // For an unknown id, remove returns null, so nothing is released.
        cdpMap.remove(id)?.release()
    }

    fun removeMainCDP() {
        getMainLayer()?.let { layer ->
            removeCDP(layer.id())
            // Removes the provider keyed by the main layer's id, then stores a copy with isMain
            // false, so getMainLayer no longer returns this layer.
            layer.data = layer.data.copy(isMain = false)
        }
    }

    /**
     * Get main CDP from scene
     */
    fun getMainCDP(): ContentDataProvider? {
        // If several providers are flagged main, the first in map iteration order is returned.
        return cdpMap.firstNotNullOfOrNull {
            if (it.value.isMain) it.value
            else null
        }
    }

    /**
     * Get main layer from scene
     */
    fun getMainLayer(): LayerData? {
        return layersMap.firstNotNullOfOrNull {
            if (it.value.isMain()) it.value
            else null
        }
    }

    fun getLayerByWidget(widgetId: String): LayerData? {
        return layersMap.firstNotNullOfOrNull {
            if (it.value.widgets.any { w -> w.id == widgetId }) it.value
            else null
        }
    }

    fun getLayerByID(layerID: String): LayerData? {
        return layersMap[layerID]
    }

    fun getLayoutAsContent(): ContentDataProvider? {
        // Prefers the main provider when it serves layout as content; otherwise it falls back to
        // the first such provider in the map.
        return getMainCDP()?.takeIf { it.isLayoutAsContent() }
            ?: cdpMap.firstNotNullOfOrNull { if (it.value.isLayoutAsContent()) it.value else null }
    }

    fun getState(
        updateSceneActions: MutableMap<String, UpdateSceneAction> = mutableMapOf()
    ): State {
        // The state maps keep the provider maps' keys. actionWidgets is copied into a new list,
        // while updateSceneActions is stored as passed.
        return State(
            id = id(),
            cdpStates = cdpMap.mapValues { it.value.state },
            wdpStates = wdpMap.mapValues { it.value.state }.toMutableMap(),
            actionWidgets = actionWidgets.toMutableList(),
            updateSceneActions = updateSceneActions
        )
    }

    @Serializable
    data class State(
        val id: String = "",
        val cdpStates: Map<String, ContentDataProvider.State> = emptyMap(),
        val wdpStates: MutableMap<String, WidgetDataProvider.State> = mutableMapOf(),
        val actionWidgets: MutableList<BaseWidget> = mutableListOf(),
        val updateSceneActions: MutableMap<String, UpdateSceneAction> = mutableMapOf()
    ) {
        fun getMainCDPState(): ContentDataProvider.State? {
            return cdpStates.firstNotNullOfOrNull { if (it.value.isMain) it.value else null }
        }
    }
}
