/*
 * Holds per-id maps of timelines, cycles, layers and widget lists taken from one model instance,
 * for SyncCache lookups.
 */
package look.utils.sync

import look.data.memorycache.ModelInstance
import look.model.BaseWidget
import look.model.CycleData
import look.model.Layer
import look.model.Timeline

data class SyncCacheModel (
    var timeLines: MutableMap<String, Timeline> = mutableMapOf(),
    var cycles: MutableMap<String, CycleData> = mutableMapOf(),
    var layers: MutableMap<String, Layer> = mutableMapOf(),
    var layerWidgets: MutableMap<String, List<BaseWidget>> = mutableMapOf(),

    ) {
    fun update(model: ModelInstance) {
        // The old maps are cleared before new copies replace them, so earlier entries never mix
        // into the new snapshot.
        reset()
        timeLines = model.schedule.timelines.toMutableMap()
        cycles = model.cycleMap.toMutableMap()
        layers = model.layers.toMutableMap()
        layerWidgets = model.layerWidgets.toMutableMap()
    }

    fun reset() {
        timeLines.clear()
        cycles.clear()
        layers.clear()
        layerWidgets.clear()
    }
}
