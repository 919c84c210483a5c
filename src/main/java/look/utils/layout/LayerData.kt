/*
 * Wraps a Layer with its child layers and widgets; the fill methods walk this tree depth-first,
 * indexing layers or widgets by id.
 */
package look.utils.layout

import look.model.BaseWidget
import look.model.ContentMode
import look.model.Layer

class LayerData(
        var data: Layer = Layer(),
        var layers: List<LayerData> = listOf(),
        var widgets: List<BaseWidget> = listOf()
) {
    fun id() = data.id()
    fun isMain() = data.isMain
    val contentMode: ContentMode
        get() = ContentMode.get(data.contentMode)

    fun fillLayersMap(map: MutableMap<String, LayerData>) {
        // The parent is put before its children, so a child with the same id overwrites it.
        map.put(data.id(), this)
        layers.forEach { it.fillLayersMap(map) }
    }

    fun fillWidgetsMap(map: MutableMap<String, BaseWidget>) {
        widgets.forEach { map.put(it.id, it) }
        layers.forEach { it.fillWidgetsMap(map) }
    }
}
