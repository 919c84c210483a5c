/*
 * Helpers for Script and Scene: turning a script into ContentData, collecting its actions, widgets
 * and download items, and choosing a scene's layers or widgets by orientation. Item collection
 * goes from script to scenes to widgets and layers, and reuses the layer walk for nesting. Actions
 * and widgets go into a shared map, while items are appended to a shared order list.
 */
package look.model.util

import look.model.BaseAction
import look.model.BaseWidget
import look.model.ContentData
import look.model.ContentType
import look.model.Orientation
import look.model.Scene
import look.model.Script
import look.utils.items.DownloadItem

/**
 * Builds Script-typed ContentData keyed by scriptID, carrying over blocked, lifetime and rule.
 */
fun Script.toContentData() = ContentData(scriptID, type= ContentType.Script,
        blocked = blocked, lifetime = lifetime, rule = rule)

fun Map<String, Script>.items(provider: NestedCollections,
                               order:MutableList<DownloadItem>,
                               predicate : (DownloadItem) -> Boolean = { true },
                               expanded: Boolean = false) {
    for (script in values)
        script.items(provider, order, predicate, expanded)
}

/**
 * Allocates a fresh list and fills it through the appending overload below.
 */
fun Script.items(provider: NestedCollections,
                 predicate : (DownloadItem) -> Boolean = { true },
                 expanded: Boolean = false): List<DownloadItem> =
        mutableListOf<DownloadItem>().apply { items(provider, this, predicate, expanded) }

fun Script.items(provider: NestedCollections,
                 order:MutableList<DownloadItem>,
                 predicate : (DownloadItem) -> Boolean = { true },
                 expanded: Boolean = false) {
    // Scene items are collected before the script's own actions, so they come earlier in the order
    // list.
    scenes.items(provider, order, predicate, expanded)
    actions.items(provider, order, predicate, expanded)
}

fun Script.actions(provider: NestedCollections, actionsMap: MutableMap<String, BaseAction>) {
    for (action in actions)
        // Keyed by id, so if two actions share an id, the later one replaces the earlier.
        actionsMap[action.id] = action
    for (scene in scenes) {
        // Both orientations are scanned, so actions that appear in only one layout are still
        // found.
        scene.portraitWidgets.actions(actionsMap)
        scene.landscapeWidgets.actions(actionsMap)
        scene.portraitLayers.actions(provider, actionsMap)
        scene.landscapeLayers.actions(provider, actionsMap)
    }
}

fun Script.widgets(provider: NestedCollections, widgetsMap: MutableMap<String, BaseWidget>) {
    // The loop variable named key holds a Scene.
    for (key in scenes) {
        key.portraitWidgets.widgets(widgetsMap)
        key.landscapeWidgets.widgets(widgetsMap)
        key.portraitLayers.widgets(provider, widgetsMap)
        key.landscapeLayers.widgets(provider, widgetsMap)
    }
}

fun Collection<Scene>.items(provider: NestedCollections,
                             order:MutableList<DownloadItem>,
                             predicate : (DownloadItem) -> Boolean = { true },
                             expanded: Boolean = false) {
    for (scene in this)
        scene.items(provider, order,  predicate, expanded)
}

/**
 * Landscape and portrait elements are combined by union into a set, so an element that is equal in
 * both orientations is visited only once. Landscape entries come first in the visiting order.
 */
fun Scene.items(provider: NestedCollections,
                             order:MutableList<DownloadItem>,
                             predicate : (DownloadItem) -> Boolean = { true },
                             expanded: Boolean = false) {
    (landscapeWidgets union portraitWidgets).items(provider, order, predicate, expanded)
    (landscapeLayers union portraitLayers).items(provider, order, predicate, expanded)
}

/**
 * Defaults to landscape when no orientation is given.
 */
fun Scene.layers(orientation: Orientation = Orientation.landscape) =
        when(orientation)
        {
            Orientation.landscape   -> landscapeLayers
            Orientation.portrait    -> portraitLayers
        }

fun Scene.widgets(orientation: Orientation= Orientation.landscape) =
        when(orientation)
        {
            Orientation.landscape   -> landscapeWidgets
            Orientation.portrait    -> portraitWidgets
        }
