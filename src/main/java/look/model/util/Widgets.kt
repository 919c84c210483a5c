/*
 * Extension functions that walk widgets to gather the actions, widgets and download items they
 * reference, and test whether a widget uses a given graphic or font id. The collection-level items
 * overloads run the per-widget overload on each widget in iteration order, appending to one shared
 * list. As a result, the output order follows widget order, and within a button it is font, then
 * image, then whatever its action adds. The actions and widgets functions fill caller-owned maps
 * keyed by id.
 */
package look.model.util

import look.model.BaseAction
import look.model.BaseWidget
import look.model.WidgetButton
import look.model.WidgetLogo
import look.model.WidgetText
import look.model.WidgetTicker
import look.utils.items.DownloadItem

/**
 * Only buttons with a non-null action contribute, and a later action with the same id replaces an
 * earlier one in the map.
 */
fun Collection<BaseWidget>.actions(actionsMap : MutableMap<String, BaseAction>){
    forEach { widget ->
        if(widget is WidgetButton){
            widget.action?.let { action -> actionsMap[action.id] = action }
        }
    }
}
fun Collection<BaseWidget>.widgets(widgetsMap : MutableMap<String, BaseWidget>){
    // When two widgets share an id, the one iterated last is the one left in the map.
    forEach { widget -> widgetsMap[widget.id] = widget }
}

fun Collection<BaseWidget>.items(
    provider: NestedCollections,
    order : MutableList<DownloadItem>,
    predicate : (DownloadItem) -> Boolean,
    expanded : Boolean = false
) = forEach { widget -> widget.items(provider, order, predicate, expanded) }

/**
 * Starts from a fresh list and fills it through the appending overload, so the result holds only
 * this call's matches.
 */
fun Collection<BaseWidget>.items(provider: NestedCollections, predicate : (DownloadItem) -> Boolean, expanded : Boolean = false) : List<DownloadItem> {
    val order = mutableListOf<DownloadItem>()
    items(provider, order, predicate, expanded)
    return order
}

fun BaseWidget.items(provider: NestedCollections, predicate : (DownloadItem) -> Boolean = {true}, expanded : Boolean = false) : List<DownloadItem> {
    val order = mutableListOf<DownloadItem>()
    items(provider, order, predicate, expanded)
    return order
}

/**
 * Appends to the caller's list instead of returning one, so nested calls through a button's action
 * share the same list. The expanded flag is only passed on to the action, and widget types other
 * than these four add nothing.
 */
fun BaseWidget.items(
    provider: NestedCollections,
    items: MutableList<DownloadItem>,
    predicate: (DownloadItem) -> Boolean = {true},
    expanded: Boolean = false
) {
    when(this){
        is WidgetButton -> {
            // A null font or image is skipped without calling the predicate.
            font?.takeIf { predicate(it) }?.let(items::add)
            image?.takeIf { predicate(it) }?.let(items::add)
            action?.let { action -> action.items(provider, items, predicate, expanded) }
        }
        is WidgetLogo -> image.takeIf { predicate(it) }?.let(items::add)
        is WidgetText -> font?.takeIf { predicate(it) }?.let(items::add)
        is WidgetTicker -> font?.takeIf { predicate(it) }?.let(items::add)
        else -> Unit
    }
}

/**
 * Only a button with an action yields content; every other widget gives null.
 */
fun BaseWidget.getContent() = if(this is WidgetButton) action?.getContent() else null

// A button matches by its own image or by the close image of its action
fun BaseWidget.hasGraphic(id : String) = when(this){
    is WidgetButton -> {
        // The button's own image is matched through id(), while its action's close image is
        // matched through graphicId.
        val image = image?.id() == id
        val action = action
        val closeImage = action?.closeImage
        val cImg = closeImage?.image
        val ca = if(action == null || closeImage == null || cImg == null) false else cImg.graphicId == id
        image || ca
    }
    is WidgetLogo -> image.id() == id
    else -> false
}

/**
 * Only button, text and ticker widgets carry a font, and a null font never matches.
 */
fun BaseWidget.hasFont(id: String) = when(this){
    is WidgetButton -> font?.id() == id
    is WidgetText -> font?.id() == id
    is WidgetTicker -> font?.id() == id
    else -> false
}
