/*
 * Turns cached scripts into LayoutData and SceneData, chooses per-layer content settings, and
 * creates content and widget data providers wired to the two listeners given at construction. A
 * script is looked up in the cache model and replaced by the default builder's script when it is
 * missing or fails validation. Scenes are built from their enabled layers, with nested layers and
 * widgets resolved recursively from the cache. Scene lookups that find nothing fall back to the
 * script's main scene and then to the default full-screen scene. addCloseButton and
 * removeCloseButton keep a scene's actionWidgets, widgetsMap and wdpMap in step under one
 * "cb_"-prefixed id.
 */
package look.utils.layout.builder

import org.kodein.di.erased.instance
import look.data.memorycache.CacheModel
import look.model.BaseWidget
import look.model.CloseButton
import look.model.CloseImage
import look.model.CloseableBaseAction
import look.model.ContentData
import look.model.ContentMode
import look.model.ContentSettings
import look.model.ContentSettingsAudio
import look.model.ContentSettingsImage
import look.model.ContentSettingsNone
import look.model.ContentSettingsPlugin
import look.model.ContentSettingsVideo
import look.model.ContentSettingsWeb
import look.model.ContentType
import look.model.Layer
import look.model.Orientation
import look.model.Scene
import look.model.ScheduleCycleData
import look.model.Script
import look.model.WidgetCloseButton
import look.model.util.layers
import look.model.util.widgets
import look.utils.kodein
import look.utils.items.Validator
import look.utils.layout.LayerData
import look.utils.layout.LayoutData
import look.utils.layout.SceneData
import look.utils.layout.SettingsManager
import look.utils.layout.map
import look.utils.layout.content.ContentDataProvider
import look.utils.layout.content.ContentDataProvider.TYPE
import look.utils.layout.content.ContentDataProviderImpl
import look.utils.layout.content.Source
import look.utils.layout.widget.WidgetDataProvider
import look.utils.layout.widget.WidgetDataProviderImpl

/**
 * Builder of layouts, scenes and data providers
 */
class Builder(
    /**
     * Listener for content data provider
     */
    private val cdpListener: ContentDataProvider.Listener,
    /**
     * Listener for widget data provider
     */
    private val wdpListener: WidgetDataProvider.Listener
) {
    // Res
    private val cacheModel by kodein.instance<CacheModel>()
    /**
     * Supplies the layout orientation, web settings and default content that the builders read on
     * each call.
     */
    private val settingsMgr by kodein.instance<SettingsManager>()
    /**
     * Source of the fallback script and the full-screen scene used whenever a lookup finds
     * nothing.
     */
    private val defBuilder = DefaultBuilder()
    private val validator = Validator()

    /**
     * Builder of layout data by script id
     */
    fun buildLayoutById(layoutId: String?): LayoutData {
        // A missing script entry gives null, which layoutData replaces with the default script, so
        // this never returns without a layout.
        return (cacheModel.data.scripts[layoutId]).layoutData()
    }

    /**
     * Builder of layout data by schedule cycle or default
     */
    fun buildLayoutData(cycle: ScheduleCycleData? = null): LayoutData {
        // Without a cycle the key is null, so the same default-script fallback applies.
        return (cacheModel.data.scripts[cycle?.layoutId]).layoutData()
    }

    /**
     * Builder of main scene
     */
    fun buildMainScene(script: Script?, orientation: Orientation): SceneData {
        // Takes the first scene flagged as main; a script with no scenes or no main scene falls
        // through to the default scene.
        if (script != null)
            return script.scenes?.find { it.isMain }
                ?.let { s -> s.sceneData(orientation) } ?: buildDefaultScene()
        // The default scene here is always built in landscape, not in the caller's orientation.
        return buildDefaultScene()
    }

    /**
     * Builder of default scene
     */
    fun buildDefaultScene(orientation: Orientation = Orientation.landscape): SceneData = defBuilder.FSScene.sceneData(orientation)

    /**
     * Builder of scene by ID
     */
    fun buildSceneByID(layoutData: LayoutData, sceneID: String?): SceneData = buildSceneByIdOrNull(layoutData, sceneID)
        ?: buildMainScene(layoutData.script, layoutData.sourceOrientation)

    /**
     * Builder of scene by ID
     */
    fun buildSceneByIdOrNull(layoutData: LayoutData, sceneID: String?): SceneData? = when (sceneID) {
        "SceneFullscreenID" -> buildDefaultScene()
        "SceneDefaultID" -> buildMainScene(layoutData.script, layoutData.sourceOrientation)
        else -> layoutData.script?.scenes?.find { s ->
            s.id == sceneID
        }?.let { s -> s.sceneData(layoutData.sourceOrientation) }
    }

    /**
     * Builder of scene content payload
     */
    fun getContentPayload(
        scene: SceneData,
        layerID: String,
        type: ContentType
    ): ContentSettings =
        scene.layersMap[layerID]?.run {
            // An unknown layerID, or a type not listed below, yields ContentSettingsNone for that
            // type instead of null.
            when (type) {
                // The content mode may come from the device profile rather than the layer; see
                // getLayerContentMode.
                ContentType.Image -> ContentSettingsImage(getLayerContentMode(this), data.bgColor, data.bgTransparency)
                // The second flag is true for every layer that is not the main one.
                ContentType.Audio, ContentType.AudioStream -> ContentSettingsAudio(data.muteEnabled, !isMain())
                ContentType.Video, ContentType.VideoStream -> ContentSettingsVideo(data.muteEnabled)
                // Both web branches read the same web settings from the settings manager.
                ContentType.HTML -> ContentSettingsWeb(settingsMgr.getWebSettings())
                ContentType.Plugin, ContentType.HTMLZIP -> ContentSettingsPlugin(settingsMgr.getWebSettings())
                else -> null
            }
        } ?: ContentSettingsNone(type)

    /**
     * Builder of next scene by sceneId
     */
    fun buildNextSceneByID(layoutData: LayoutData, sceneID: String?): SceneData =
        layoutData.script?.scenes?.run {
            // The index is -1 when sceneID is null or not found, which fails the check below.
            val index = indexOfFirst { s -> s.id == sceneID }
            // Returns the following scene only when the current one is not last; with scenes [A,
            // B, C], id B gives C, while id C gives index 2, which fails 2 < 2, so the main scene
            // is built.
            if (index >= 0 && index < size - 1) this[index + 1] else null
        }?.let { s ->
            s.sceneData(layoutData.sourceOrientation)
        } ?: buildMainScene(layoutData.script, layoutData.sourceOrientation)

    /**
     * Only the layer with id "LayerDefaultID" takes the device profile's content mode, and only
     * when the profile and its mode are present; otherwise the layer's own mode is used.
     */
    private fun getLayerContentMode(layer: LayerData): ContentMode =
        if (layer.id() == "LayerDefaultID") (cacheModel.data.deviceProfile?.contentMode
            ?: layer.contentMode) else layer.contentMode

    /**
     * Source for a single content item, with no default-source fallback.
     */
    fun buildSource(content: ContentData) = Source.sourceByContent(content)

    /**
     * Builds instance of [Source] for schedule layer.
     */
    fun buildSource(cycle: ScheduleCycleData?): Source? = cycle?.let { Source.sourceByCycle(it.cycleId) }

    /**
     * Builds instance of [ContentDataProvider]
     * from [source].
     */
    fun buildCDP(
        id: String,
        source: Source,
        isMain: Boolean = false,
        type: TYPE = TYPE.SCHEDULE
    ): ContentDataProvider {
        // Unlike buildCDPOrNull, no default source is passed here.
        return ContentDataProviderImpl(id, source, isMain = isMain, type = type, listener = cdpListener)
    }

    /**
     * Builds instance of [ContentDataProvider]
     * from a previously saved [state].
     */
    fun buildCDP(
        id: String,
        state: ContentDataProvider.State
    ): ContentDataProvider {
        // Restores the provider as saved, without replacing its source.
        return ContentDataProviderImpl.fromState(id, state, cdpListener)
    }

    /**
     * Builds instance of [ContentDataProvider]
     * from previously [cdpState] state or new instance of [ContentDataProviderImpl]
     * from [source].
     */
    private fun buildCDPOrNull(
        id: String,
        source: Source?,
        isMain: Boolean = false,
        type: TYPE = TYPE.SCHEDULE,
        cdpState: ContentDataProvider.State? = null,
        updateSourceAsync: Boolean = false
    ): ContentDataProvider? {
        // With a saved state the provider is restored and then given the primary source with the
        // third argument false. Without a state a new provider is built from the primary source.
        // For example, isMain false with no source and no state gives null, because
        // defaultSource(false) is null.
        return cdpState?.run {
            ContentDataProviderImpl.fromState(id, this, cdpListener)
        }?.also { cdp ->
            getPrimarySource(source, isMain)?.let { s ->
                cdp.updateSource(s, defaultSource(isMain), false,
                    async = updateSourceAsync)
            }
        } ?: getPrimarySource(source, isMain)?.let { s: Source ->
            ContentDataProviderImpl(
                id, s, defaultSource(isMain), isMain = isMain, type = type, listener = cdpListener
            )
        }
    }

    /**
     * Builds instance of [ContentDataProviderImpl]
     * from previously [state] state or new instance of [ContentDataProviderImpl]
     * from [source] or from [defaultSource].
     */
    fun buildCDP(id: String, isMain: Boolean = false, state: ContentDataProvider.State? = null, source: Source? = null, type: TYPE = TYPE.SCHEDULE): ContentDataProvider? {
        // Public entry point; source updates on restored providers run asynchronously.
        return buildCDPOrNull(id, source, isMain = isMain, type = type, cdpState = state, updateSourceAsync = true)
    }

    /**
     * Builder of [WidgetDataProvider]
     */
    fun buildWDP(widgetData: BaseWidget): WidgetDataProviderImpl = WidgetDataProviderImpl(widgetData.id, widgetData, wdpListener)

    /**
     * Generate close button
     */
    fun addCloseButton(scene: SceneData, action: CloseableBaseAction): WidgetDataProvider? {
        return with(action) {
            // Returns from addCloseButton itself, so nothing is added to the scene for actions
            // without a button.
            if (!hasButton()) return null
            "cb_${id}".let { cBtnID ->
                widgetCloseButtonData(id, this).also {
                    // The same WidgetCloseButton goes into both scene collections, so removal must
                    // clear both.
                    scene.actionWidgets.add(it)
                    // Keyed by "cb_" plus the action id, the same id widgetCloseButtonData gives
                    // the widget.
                    scene.widgetsMap[cBtnID] = it
                }.let {
                    // The provider's id equals cBtnID, so wdpMap uses the same key as widgetsMap.
                    WidgetDataProviderImpl(cBtnID, it, wdpListener).also { wdp ->
                        scene.wdpMap[wdp.id] = wdp
                    }
                }
            }
        }
    }

    /**
     * Clean up wdp, widgetsMap, widgets for [CloseableBaseAction]
     */
    fun removeCloseButton(scene: SceneData, action: CloseableBaseAction) {
        // Actions without a button are skipped, matching addCloseButton, which never registered
        // anything for them.
        action.takeIf {
            it.hasButton()
        }?.run{ "cb_${id}" }?.let { id ->
            scene.actionWidgets.removeAll { it.id == id }
            // Removes the map entry under the same "cb_" id used when it was added.
            scene.widgetsMap.remove(id)
            // The provider is released before its entry is removed, because afterwards it cannot
            // be reached through the map.
            scene.wdpMap[id]?.release()
            scene.wdpMap.remove(id)
        }
    }


    /**
     * Builder of layout data
     */
    private fun Script?.layoutData() = (if (this != null && validator.isValidScript(this)) this else defBuilder.script).run {
        // Orientation is read from settings on each build; sourceOrientation derives the
        // script-side orientation from it.
        val layoutOrientation = settingsMgr.getLayoutOrientation()
        // The validated or default script is passed as the LayoutData's script, with its actions
        // carried over.
        LayoutData(
            this,
            layoutOrientation,
            sourceOrientation(layoutOrientation),
            actions = actions
        )
    }

    /**
     * Builder of scene data
     */
    private fun Scene.sceneData(orientation: Orientation = settingsMgr.getLayoutOrientation()): SceneData =
        layers(orientation).filter { it.enabled }.map { it.layerData() }.let { layers ->
            val widgets = widgets(orientation).toMutableList()
            // Disabled layers were already filtered out, so layersMap and widgetsMap cover enabled
            // layers only.
            SceneData(
                this@sceneData,
                layers,
                layers.map(),
                widgets,
                widgetsMap = widgetsMap(layers, widgets)
            )
        }

    /**
     * Layer data builder
     */
    private fun Layer.layerData(): LayerData = LayerData(this, nestedLayersData(), nestedWidgetsData())

    /**
     * Nested layer data builder
     */
    private fun Layer.nestedLayersData(): List<LayerData> =
        layers.mapNotNull { cacheModel.data.layers[it] }
            .filter { it.enabled }.map { layer -> layer.layerData() }

    /**
     * Nested widgets data builder
     */
    private fun Layer.nestedWidgetsData(): List<BaseWidget> = cacheModel.getNestedWidgets(id()) ?: listOf()

    /**
     * Primary source to atleast new [Source]
     * from defaultSource value
     */
    private fun getPrimarySource(source: Source?, isMain: Boolean = false) = source?: defaultSource(isMain = isMain)

    /**
     * Builds instance of [Source] from default [ContentData] of settings
     */
    fun defaultSource(isMain: Boolean = true) = if (isMain) settingsMgr.getDefaultContent()?.let { buildSource(it) } else null

    /**
     * Builds the widget under the same "cb_" prefix that addCloseButton and removeCloseButton use
     * for their keys.
     */
    private fun widgetCloseButtonData(widgetId: String?, action: CloseableBaseAction): WidgetCloseButton {
        val wId = "cb_${widgetId}"
        val cButton: CloseButton? = action.closeButton
        val cImage: CloseImage? = action.closeImage
        // Button values take precedence over image values
        val x: Float = cButton?.x ?: cImage?.x ?: 0f
        val y: Float = cButton?.y ?: cImage?.y ?: 0f
        // When a button with a diameter exists, width and height are both that diameter, making
        // the widget square.
        val w: Float = cButton?.diameter ?: cImage?.width ?: 0f
        val h: Float = cButton?.diameter ?: cImage?.height ?: 0f
        val r: Int = cButton?.rotationAngle ?: cImage?.rotationAngle ?: 0
        val bgc: String? = cButton?.bgColor
        // Background and symbol styling come only from the button; missing transparency values
        // become 0.
        val bgt: Int = cButton?.bgTransparency ?: 0
        // Diameter has no image fallback, so an image-only close button gets 0.
        val size: Float = cButton?.diameter ?: 0f
        val symC: String? = cButton?.symbolColor
        val symT: Int = cButton?.symbolTransparency ?: 0
        return WidgetCloseButton(wId, x = x,
            y = y, width = w, height = h, rotationAngle = r, enabled = true,
            bgColor = bgc, bgTransparency = bgt, symbolTransparency = symT,
            diameter = size, symbolColor = symC,
            closeImage = cImage, action = action)
    }
}
