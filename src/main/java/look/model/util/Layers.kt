/*
 * Walks a layer tree through the NestedCollections provider, filling caller-supplied containers
 * with actions, widgets or download items. Each Layer asks the provider for the widgets and layers
 * stored under its layerId, hands the widgets to their own collectors and recurses into the child
 * layers; the list versions just loop over their elements. All results build up in the one shared
 * map or list, so callers should create it before the walk and read it afterwards.
 */
package look.model.util

import look.model.BaseAction
import look.model.BaseWidget
import look.model.Layer
import look.utils.items.DownloadItem

fun List<Layer>.actions(provider: NestedCollections, actionsMap: MutableMap<String, BaseAction>) {
    for (sub in this)
        sub.actions(provider, actionsMap)
}

fun Layer.actions(provider: NestedCollections, actionsMap: MutableMap<String, BaseAction>) {
    // A null lookup means nothing is nested under this layer, so that branch is skipped rather
    // than failing.
    provider.getNestedWidgets(layerId)?.actions(actionsMap)
    provider.getNestedLayers(layerId)?.actions(provider, actionsMap)
}

fun List<Layer>.widgets(provider: NestedCollections, widgetsMap: MutableMap<String, BaseWidget>) {
    for (sub in this)
        sub.widgets(provider, widgetsMap)
}

fun Layer.widgets(provider: NestedCollections, widgetsMap: MutableMap<String, BaseWidget>) {
    provider.getNestedWidgets(layerId)?.widgets(widgetsMap)
    provider.getNestedLayers(layerId)?.widgets(provider, widgetsMap)
}

fun Collection<Layer>.items(provider: NestedCollections,
                             order:MutableList<DownloadItem>,
                             predicate : (DownloadItem) -> Boolean,
                             expanded: Boolean = false) {
    for (layer in this)
        layer.items(provider, order, predicate, expanded)
}

fun Layer.items(provider: NestedCollections,
                 order:MutableList<DownloadItem>,
                 predicate : (DownloadItem) -> Boolean,
                 expanded: Boolean = false) {
    // The layer's own content is visited before its nested widgets and layers, so its items come
    // first in the order list.
    content?.items(provider, predicate, order, expanded)
    provider.getNestedWidgets(layerId)?.items(provider, order, predicate, expanded)
    provider.getNestedLayers(layerId)?.items(provider, order, predicate, expanded)
}
