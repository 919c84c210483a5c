/*
 * Indexes widgets by id, starting from the given list and letting each layer add its own, and
 * picks landscape as the source orientation whenever a script links its orientations.
 */
package look.utils.layout.builder

import look.model.BaseWidget
import look.model.Orientation
import look.model.Script
import look.utils.layout.LayerData

fun widgetsMap(layers: List<LayerData>, widgets: List<BaseWidget>): MutableMap<String, BaseWidget> =
    widgets.associateBy { it.id }.toMutableMap().also { map -> layers.forEach { it.fillWidgetsMap(map) } }

fun Script.sourceOrientation(actual: Orientation) =
    if (areOrientationsLinked) Orientation.landscape else actual
