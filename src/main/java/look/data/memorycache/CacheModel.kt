/*
 * Keeps an in-memory model that most lookups read from. Nearly all of them delegate to the
 * ModelInstance in data, while getContent reads from downloadable instead. The getters read data
 * and downloadable on every call, so after reset they see the fresh instances. Actions and widgets
 * are left untouched by reset.
 */
package look.data.memorycache

import look.model.BaseAction
import look.model.BaseWidget
import look.model.ContentData
import look.model.CycleData
import look.model.Layer
import look.model.PluginInfo
import look.model.ProfileData
import look.model.Script
import look.model.util.NestedCollections

class CacheModel : NestedCollections {
    var data = ModelInstance()
    var actions: Map<String, BaseAction> = mutableMapOf()
    var widgets: Map<String, BaseWidget> = mutableMapOf()
    var downloadable = Downloadable()

    /**
     * Replaces rather than clears, so any maps handed out earlier keep their old entries.
     */
    fun reset() {
        data = ModelInstance()
        downloadable = Downloadable()
    }

    // Storage
    val profile: ProfileData? get() = data.deviceProfile
    val cycles: Map<String, CycleData> get() = data.cycleMap
    val scripts: Map<String, Script> get() = data.scripts
    val pluginInfo: Map<String, PluginInfo> get() = data.pluginInfo

    override fun getAssignedScript(id: String?): Script? = data.getAssignedScript(id)
    override fun getNestedWidgets(parentID: String?): List<BaseWidget>? = data.getNestedWidgets(parentID)

    override fun getCycleContent(cycleId: String?, predicate: (ContentData) -> Boolean): List<ContentData> = data.getCycleContent(cycleId, predicate)

    /**
     * Returns null if the cycle is missing or fails condition; the default condition accepts any
     * cycle.
     */
    fun getCycle(cycleId: String?, condition: (CycleData) -> Boolean = { true }) = data.cycleMap[cycleId]?.takeIf(condition)

    fun getScript(scriptId: String?, condition: (Script) -> Boolean = { true }) = data.scripts[scriptId]?.takeIf(condition)

    override fun getContent(contentId: String): ContentData? = downloadable.content[contentId]

    override fun getNestedLayers(parentID: String?): List<Layer>? = data.getNestedLayers(parentID)
}
