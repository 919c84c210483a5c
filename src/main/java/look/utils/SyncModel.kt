/*
 * Holds the working set of one sync run: the schedule plus maps, keyed by id, of timelines,
 * cycles, contents, scripts, layers, layer widgets and dependent content.
 */
package look.utils

import look.data.memorycache.ModelInstance
import look.model.BaseWidget
import look.model.ContentData
import look.model.CycleData
import look.model.Layer
import look.model.Schedule
import look.model.Script
import look.model.Timeline

/**
 * Every map defaults to a new empty map, so SyncModel() starts a run with nothing synced.
 */
data class SyncModel(
    var schedule: Schedule = Schedule(),
    val timelineMap: MutableMap<String, Timeline> = mutableMapOf(),
    val cycleMap: MutableMap<String, CycleData> = mutableMapOf(),
    val contentMap: MutableMap<String, ContentData> = mutableMapOf(),
    val scripts: MutableMap<String, Script> = mutableMapOf(),
    val layers: MutableMap<String, Layer> = mutableMapOf(),
    val layerWidgets: MutableMap<String, MutableList<BaseWidget>> = mutableMapOf(),
    val dependentContent: MutableMap<String, ContentData> = mutableMapOf()
) {
    companion object {
        fun fromModel(model: ModelInstance): SyncModel {
            // The model's maps are passed on as they are. contentMap is built by flattening every
            // cycle's contents keyed by contentId, so if two cycles hold content c1, associateBy
            // keeps the one met last.
            return SyncModel(
                schedule = model.schedule,
                timelineMap = model.schedule.timelines,
                cycleMap = model.cycleMap,
                contentMap = model.cycleMap.values.flatMap { it.contents }.associateBy { it.contentId }.toMutableMap(),
                scripts = model.scripts,
                layers = model.layers,
                layerWidgets = model.layerWidgets,
                dependentContent = model.dependentContent
            )
        }
    }
}
