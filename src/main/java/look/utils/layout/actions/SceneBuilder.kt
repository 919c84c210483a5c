/*
 * Declares how scenes and their parts are assembled: scene data found by ID or built as the main
 * or FS scene, widget and content data providers, and content sources. It also declares how a
 * close button is added to or removed from a scene for a CloseableBaseAction.
 */
package look.utils.layout.actions

import look.model.BaseWidget
import look.model.CloseableBaseAction
import look.model.ContentData
import look.utils.layout.LayerData
import look.utils.layout.SceneData
import look.utils.layout.content.ContentDataProvider
import look.utils.layout.content.Source
import look.utils.layout.widget.WidgetDataProvider

interface SceneBuilder {
    fun buildNextScene(id: String): SceneData
    fun buildSceneByID(id: String?): SceneData
    /**
     * Unlike buildSceneByID, this returns a nullable SceneData, and its id parameter cannot be
     * null.
     */
    fun buildSceneByIdOrNull(id: String): SceneData?
    fun buildWDP(data: BaseWidget): WidgetDataProvider
    fun buildMainSource(): Source?
    fun buildDefaultSource(): Source?
    fun buildFSScene(): SceneData
    fun buildCDP(
        layerData: LayerData,
        isMain: Boolean = false,
        updateSource: Boolean = true,
        state: ContentDataProvider.State? = null,
        type: ContentDataProvider.TYPE = ContentDataProvider.TYPE.SCHEDULE
    ): ContentDataProvider?

    fun buildSource(content: ContentData): Source
    fun buildMainScene(): SceneData
    fun addCloseButton(scene: SceneData, action: CloseableBaseAction): WidgetDataProvider?
    fun removeCloseButton(scene: SceneData, action: CloseableBaseAction)
    /**
     * Unlike the LayerData overload, this one always returns a non-null provider, and its type
     * defaults to ACTION rather than SCHEDULE.
     */
    fun buildCDP(
        id: String, content: ContentData,
        isMain: Boolean = false,
        type: ContentDataProvider.TYPE = ContentDataProvider.TYPE.ACTION
    ): ContentDataProvider
}
