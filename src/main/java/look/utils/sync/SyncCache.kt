/*
 * Keeps a snapshot of model lookups and returns an entry only when its cached tag equals the
 * caller's, so a stale or missing entry reads as null. update replaces the whole snapshot; before
 * any update, every lookup returns null.
 */
package look.utils.sync

import look.data.memorycache.ModelInstance
import look.model.BaseCycleData
import look.model.BaseWidget
import look.model.CycleData
import look.model.Layer
import look.model.Timeline
import look.model.TimelineMark

class SyncCache {
    private val syncCacheModel = SyncCacheModel()
    fun update(data: ModelInstance) {
        syncCacheModel.update(data)
    }

    fun reset() {
        syncCacheModel.reset()
    }

    fun timeline(mark: TimelineMark): Timeline? {
        val timeline = syncCacheModel.timeLines[mark.id]
        return timeline?.takeIf { it.mark.tag == mark.tag }
    }

    fun cycle(cycle: BaseCycleData): CycleData? {
        val data = syncCacheModel.cycles[cycle.cycleId]
        return data?.takeIf { it.contentTag == cycle.contentTag }
    }

    /**
     * The check uses the widget tag of the cached layer, but the list comes from the separate
     * widget map under the same id.
     */
    fun layerWidgets(layer: Layer): List<BaseWidget>? {
        val cachedLayer = syncCacheModel.layers[layer.layerId]
        return cachedLayer?.takeIf { it.widgetTag == layer.widgetTag }
            ?.let { syncCacheModel.layerWidgets[layer.layerId] }
    }

    /**
     * A tag mismatch gives null, while child ids with no cached layer are dropped, so the list can
     * be shorter than the id list.
     */
    fun layerLayers(layer: Layer): List<Layer>? {
        return syncCacheModel.layers[layer.layerId]
            ?.takeIf { it.layerTag == layer.layerTag }
            ?.layers?.map { syncCacheModel.layers[it] }
            ?.filterNotNull()
    }
}
