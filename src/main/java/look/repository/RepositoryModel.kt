/*
 * Keeps the in-memory CacheModel in step with a JSON copy of its ModelInstance stored under the
 * MODEL key of the key-value store. init loads any stored instance into the cache. init and
 * updateModel then rebuild the derived downloadable set, action map and widget map from
 * cacheModel.data. updateModel also persists the result. The reset methods clear the cache or its
 * tags and persist what remains.
 */
package look.repository

import look.data.database.DBValues
import look.data.database.ProviderDB
import look.data.database.db.store.KeyValueStoreQueries
import look.data.memorycache.CacheModel
import look.data.memorycache.Downloadable
import look.data.memorycache.ModelInstance
import look.model.BaseAction
import look.model.BaseWidget
import look.model.PluginInfo
import look.model.util.actions
import look.model.util.widgets
import look.network.util.JsonUtil
import look.utils.kodein
import org.kodein.di.erased.instance

class RepositoryModel {
    private val cacheModel: CacheModel by kodein.instance()
    private val providerDB: ProviderDB by kodein.instance()
    private val jsonUtil: JsonUtil by kodein.instance()

    /**
     * Evaluated once when the repository is built, unlike the per-access getters in the impl
     * classes. If it is null at that point, every read here returns null and every write is
     * skipped.
     */
    private val query: KeyValueStoreQueries? = providerDB.db?.keyValueStoreQueries

    fun init() {
        val instance = readModel()
        // With no stored row or no database, the cache keeps whatever data it already held.
        if(instance != null) {
            cacheModel.data = instance
        }

        // The derived state must be rebuilt after data is replaced, because downloadable, actions
        // and widgets are all computed from cacheModel.data.
        initDownloadable()
        initActionMap()
        initWidgetMap()
    }

    /**
     * Only the fields listed here are overwritten; any other state in cacheModel.data, such as its
     * tags, keeps its current value.
     */
    fun updateModel(model: ModelInstance) {
        cacheModel.data.schedule = model.schedule
        cacheModel.data.cycleMap = model.cycleMap
        cacheModel.data.scripts = model.scripts
        cacheModel.data.layers = model.layers
        cacheModel.data.layerWidgets = model.layerWidgets
        cacheModel.data.pluginInfo = model.pluginInfo
        cacheModel.data.deviceProfile = model.deviceProfile
        cacheModel.data.dependentContent = model.dependentContent

        initDownloadable()
        initActionMap()
        initWidgetMap()

        // The write comes after the rebuild, so the stored JSON matches the data the derived maps
        // were built from.
        writeModel(cacheModel.data)
    }

    fun resetData() {
        cacheModel.reset()

        writeModel(cacheModel.data)
    }

    fun resetTags() {
        cacheModel.data.resetTags()
        writeModel(cacheModel.data)
    }


    /**
     * Callers receive a copy from copy(), not the cached Downloadable itself.
     */
    fun getDownloadable(): Downloadable {
        return cacheModel.downloadable.copy()
    }

    fun getPluginInfo(): Map<String, PluginInfo> {
        return cacheModel.pluginInfo
    }

    private fun initDownloadable() {
        cacheModel.downloadable = cacheModel.data.getDownloadable()
    }

    private fun initWidgetMap() {
        val widgetMap = mutableMapOf<String, BaseWidget>()
        // Every script adds its widgets into one fresh map. The map is assigned to the cache only
        // after all scripts have run.
        cacheModel.data.scripts.forEach { it.value.widgets(cacheModel, widgetMap) }
        cacheModel.widgets = widgetMap
    }

    private fun initActionMap() {
        val actionMap = mutableMapOf<String, BaseAction>()
        cacheModel.data.scripts.forEach { it.value.actions(cacheModel, actionMap) }
        cacheModel.actions = actionMap
    }

    private fun readModel(): ModelInstance? {
        // A missing database, missing row or null value all end in null before any parsing.
        val jsonString = query?.selectOne(DBValues.KeyEnum.MODEL)?.executeAsOneOrNull()?.value_ ?: return null
        return jsonUtil.parse(ModelInstance.serializer(), jsonString)
    }

    private fun writeModel(data: ModelInstance) {
        query?.insertValue(DBValues.KeyEnum.MODEL, jsonUtil.stringify(ModelInstance.serializer(), data))
    }
}
