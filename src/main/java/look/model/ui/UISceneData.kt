/*
 * Holds a scene's top-level layers and scene-wide widgets, and routes content and widget updates
 * to layers by id.
 */
package look.model.ui

data class UISceneData(
    val layers: List<UILayerData> = listOf(),
    var widgets: List<UIWidget> = listOf(),
) {
    fun updateContent(layerId: String, content: UIContentData?) {
        layers.updateContent(layerId, content)
    }

    fun updateWidgets(layerId: String?, widgets: List<UIWidget>) {
        // A null layerId targets the scene itself.
        if (layerId == null) {
            this.widgets = widgets
        } else {
            layers.updateWidgets(layerId, widgets)
        }
    }
}
