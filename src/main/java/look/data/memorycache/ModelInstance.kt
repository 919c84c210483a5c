/*
 * Keeps a serializable in-memory model of a schedule with its cycles, scripts, layers, per-layer
 * widgets, device profile, plugin info and dependent content, mostly in maps keyed by string id.
 * The NestedCollections lookups resolve ids against these maps. getDownloadable gathers items from
 * the profile, cycles, scripts and dependent content into one pool and sorts them by type into a
 * Downloadable. resetTags blanks the tag strings across the schedule, cycles, scripts and layers.
 */
package look.data.memorycache

import kotlinx.serialization.Serializable
import look.model.BaseWidget
import look.model.ContentData
import look.model.CycleData
import look.model.Font
import look.model.Graphics
import look.model.Layer
import look.model.PluginInfo
import look.model.ProfileData
import look.model.Schedule
import look.model.Script
import look.model.util.items
import look.model.util.toContentData
import look.model.util.NestedCollections
import look.utils.items.DownloadItem

@Serializable
data class ModelInstance(
    var schedule: Schedule = Schedule.default(),
    var cycleMap: MutableMap<String, CycleData> = mutableMapOf(),
    var scripts: MutableMap<String, Script> = mutableMapOf(),
    var layers: MutableMap<String, Layer> = mutableMapOf(),
    var layerWidgets: MutableMap<String, MutableList<BaseWidget>> = mutableMapOf(),
    var deviceProfile: ProfileData? = null,
    var pluginInfo: Map<String, PluginInfo> = emptyMap(),
    var dependentContent: MutableMap<String, ContentData> = mutableMapOf(),
) : NestedCollections {
    override fun getNestedLayers(parentID: String?): List<Layer>? {
        // The parent layer's own layers list holds child ids, and ids not found in the map are
        // dropped; a null or unknown parent yields null rather than an empty list.
        return parentID?.let { layers[it] }?.layers?.mapNotNull { layers[it] }
    }

    override fun getNestedWidgets(parentID: String?): List<BaseWidget>? {
        return parentID?.let { layerWidgets[it] }
    }

    override fun getCycleContent(
        cycleId: String?,
        predicate: (ContentData) -> Boolean,
    ): List<ContentData> {
        // A null or unknown cycle id gives an empty list, not null.
        return cycleMap[cycleId]?.contents?.filter { predicate(it) } ?: listOf()
    }

    override fun getAssignedScript(id: String?): Script? {
        return scripts[id]
    }

    override fun getContent(contentId: String): ContentData? {
        return null
    }

    /**
     * The predicate filters during collection, so only ContentData entries come back, keyed by id.
     */
    fun getContentMap() = getDownloadable { it is ContentData }.content

    fun getDownloadable(predicate: (DownloadItem) -> Boolean = { true }): Downloadable {
        val itemPool: MutableList<DownloadItem> = mutableListOf()

        deviceProfile?.also {
            it.items(itemPool, predicate)
        }

        cycleMap.values.forEach {
            // Each cycle's own ContentData is added without being checked against the predicate;
            // scripts are treated the same way below.
            itemPool.add(it.toContentData())
            it.items(this, itemPool, predicate)
        }

        scripts.values.forEach {
            itemPool.add(it.toContentData())
            it.items(this, itemPool, predicate)
        }

        itemPool.addAll(dependentContent.values.filter(predicate))

        val downloadable = Downloadable()
        // Pool items that are not ContentData, Graphics or Font are dropped, and when two items
        // share an id the one added last wins.
        itemPool.forEach {
            when (it) {
                is ContentData -> downloadable.content[it.id()] = it
                is Graphics -> downloadable.graphic[it.id()] = it
                is Font -> downloadable.fonts[it.id()] = it
            }
        }

        return downloadable
    }

    fun resetTags(){
        schedule.timelines.values.forEach { timeline ->
            timeline.apply {
                // The mark is replaced by a copy with a blank tag instead of being changed in
                // place.
                mark = mark.copy(tag = "")

                cycles.forEach { cycle ->
                    cycle.apply {
                        contentTag = ""
                        layoutTag = ""
                    }
                }
            }
        }

        cycleMap.values.forEach { cycle ->
            cycle.apply {
                contentTag = ""
            }
        }

        scripts.values.forEach { script ->
            script.apply {
                scenes.forEach {scene ->
                    scene.apply {
                        layerTag = ""
                        widgetTag = ""
                    }
                }
            }
        }

        layers.values.forEach { layer ->
            layer.apply {
                layerTag = ""
                widgetTag = ""
            }
        }
    }
}
