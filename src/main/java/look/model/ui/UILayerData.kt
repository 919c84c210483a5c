/*
 * Describes one scene layer: geometry, styling, optional content, widgets and nested child layers;
 * content and widgets can be replaced by layer id.
 */
package look.model.ui

import look.model.Border
import look.model.Shadow

data class UILayerData(
    val id: String,
    val title: String,
    val enabled: Boolean,
    val isMain: Boolean,
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val radius: Int = 0,
    val rotationAngle: Int = 0,
    val bgColor: String,
    val bgTransparency: Int,
    var content: UIContentData? = null,
    val layers: List<UILayerData> = emptyList(),
    var widgets: List<UIWidget> = emptyList(),
    val muteEnabled: Boolean = false,
    val border: Border? = null,
    val shadow: Shadow? = null,
) {
    fun updateContent(layerId: String, content: UIContentData?) {
        // A different id passes the request to the child list's updateContent; a matching id
        // overwrites this layer's content, null included.
        if (this.id != layerId) {
            this.layers.updateContent(layerId, content)
        } else {
            // Since content is a constructor var, this changes the layer's equals and hashCode.
            this.content = content
        }
    }
    fun updateWidgets(layerId: String, widgets: List<UIWidget>) {
        if (this.id != layerId) {
            layers.updateWidgets(layerId, widgets)
        } else {
            this.widgets = widgets
        }
    }
}
