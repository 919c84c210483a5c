/*
 * Passes one layer id with the same content or widget list to each layer, in list order; an empty
 * list does nothing.
 */
package look.model.ui

fun List<UILayerData>.updateContent(layerId: String, content: UIContentData?) {
  for (layer in this) {
    layer.updateContent(layerId, content)
  }
}

fun List<UILayerData>.updateWidgets(layerId: String, widgets: List<UIWidget>) {
  for (layer in this) {
    layer.updateWidgets(layerId, widgets)
  }
}
