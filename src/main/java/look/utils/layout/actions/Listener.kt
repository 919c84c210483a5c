/*
 * Declares the callbacks through which scenes and content or widget data providers are pushed to
 * an implementer, layout, update and change actions are validated, and layout-as-content mode is
 * set and ended.
 */
package look.utils.layout.actions

import look.model.raw.SceneRotation
import look.utils.layout.LayoutData
import look.utils.layout.SceneData
import look.utils.layout.content.ContentDataProvider
import look.utils.layout.widget.WidgetDataProvider

interface Listener {
    fun updateScene(scene: SceneData)
    fun updateSceneAfterNextCDPContent(scene: SceneData, provider: ContentDataProvider?)
    fun updateWDP(layerID: String?, provider: WidgetDataProvider?)
    fun updateCDP(layerID: String, provider: ContentDataProvider?)
    fun isValidLayoutAction(action: LayoutAction): Boolean
    fun isValidUpdateAction(action: UpdateSceneAction): Boolean
    fun isValidChangeAction(action: ChangeSceneAction): Boolean
    fun endLayoutAsContent(state: LayoutData.State)
    fun setLayoutAsContent()
    fun getSceneRotationOption(): SceneRotation
}
