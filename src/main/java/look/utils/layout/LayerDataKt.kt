/*
 * Flattens a list of layer trees into one id-to-LayerData map.
 */
@file:JvmName("LayerDataKt")

package look.utils.layout

fun List<LayerData>.map(): MutableMap<String, LayerData> {
    val map = mutableMapOf<String, LayerData>()
    forEach { it.fillLayersMap(map) }
    return map
}
