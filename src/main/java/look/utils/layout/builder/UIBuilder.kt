/*
 * Converts resolved scene data into UI models for rendering. getUIScene walks the layer tree
 * recursively, pairing each layer with its content provider from cdpMap and each widget with its
 * provider from wdpMap. Only widgets that are ready and content that is not of type Cycle reach
 * the output. A content item's config JSON gets its ready dependent items written under a
 * dependentContent key. Missing widget colors and transparencies are filled with defaults chosen
 * per widget type.
 */
package look.utils.layout.builder

import kotlinx.serialization.builtins.ListSerializer

import look.model.BaseWidget
import look.model.ContentData
import look.model.ContentSettingsNone
import look.model.ContentType
import look.model.Font
import look.model.FontSize
import look.model.SocialPluginType
import look.model.WidgetButton
import look.model.WidgetClock
import look.model.WidgetCloseButton
import look.model.WidgetLogo
import look.model.WidgetText
import look.model.WidgetTicker
import look.model.WidgetWeather
import look.model.ui.UIContentData
import look.model.ui.UIContentDependency
import look.model.ui.UIFont
import look.model.ui.UIFontSize
import look.model.ui.UILayerData
import look.model.ui.UISceneData
import look.model.ui.UIWidget
import look.model.ui.UIWidgetButton
import look.model.ui.UIWidgetClock
import look.model.ui.UIWidgetCloseButton
import look.model.ui.UIWidgetLogo
import look.model.ui.UIWidgetText
import look.model.ui.UIWidgetTicker
import look.model.ui.UIWidgetWeather
import look.network.util.JsonUtil
import look.utils.kodein
import look.utils.composite.ContentComposite
import look.utils.items.ContentManager
import look.utils.items.FontManager
import look.utils.items.GraphicManager
import look.utils.layout.LayerData
import look.utils.layout.SceneData
import look.utils.layout.content.ContentDataProvider
import look.utils.layout.widget.WidgetDataProvider

import org.kodein.di.erased.instance

class UIBuilder {
    private val contentManager by kodein.instance<ContentManager>()
    private val fontManager by kodein.instance<FontManager>()
    private val graphicManager by kodein.instance<GraphicManager>()
    private val jsonUtil by kodein.instance<JsonUtil>()

    /**
     * The scene's top-level widgets are its scene and action widgets combined; each layer's own
     * widgets are handled inside getUILayers.
     */
    fun getUIScene(scene: SceneData) = UISceneData(
        layers = getUILayers(scene.layers, scene.cdpMap, scene.wdpMap),
        widgets = getUIWidgets(scene.sceneWidgets + scene.actionWidgets, scene.wdpMap)
    )

    // Cycle content is never handed to the UI directly
    fun getUIContent(cdp: ContentDataProvider?) = cdp?.getCurrentContent()
        ?.let { if (it.type == ContentType.Cycle) null else it }?.let { content -> content.buildDependentContent().let {
            // The dependency list is built once and used twice: injected into the config and
            // passed as the last argument. The provider's skip value is integer-divided by 1000,
            // so 15500 becomes 15. A null url becomes an empty string, and missing settings fall
            // back to ContentSettingsNone for the content's type.
            UIContentData(content.id(), content.type,
                content.socialPluginType ?: SocialPluginType.None,
                cdp.contentRole, content.duration, cdp.getCurrentContentSkip() / 1000, content.url ?: "",
                contentManager.uri(content), content.buildConfig(it),
                cdp.getCurrentContentSettings() ?: ContentSettingsNone(content.type),
                cdp.startTime, it)
        }
    }

    /**
     * Returns null when there is no config. When the dependency list is null, the config comes
     * back unchanged; otherwise the dependentContent key is replaced with the serialized
     * dependency list.
     */
    private fun ContentData.buildConfig(dependency: List<UIContentDependency>?) =
        config?.let { it.run {
            dependency?.let {
                jsonUtil.replaceByKey(this, "dependentContent",
                    ListSerializer(UIContentDependency.serializer()), dependency)
            } ?: this
        }
    }

    /**
     * Null when the content declares no dependencies. Otherwise an entry is kept only if the
     * content manager finds it and ContentComposite.isReady reports it ready, so missing or
     * unready items drop silently. An empty result still replaces the key in the config.
     */
    private fun ContentData.buildDependentContent() = dependentContent?.mapNotNull {
        contentManager.getContent(it.contentId)?.let { c ->
            (if (ContentComposite.isReady(c.id(), true)) c else null)?.let { ready ->
                UIContentDependency(it.contentId, contentManager.uri(ready), ready.type.title, it.required)
            }
        }
    }

    /**
     * With no layer given, this falls back to the same scene and action widgets that getUIScene
     * uses at the top level.
     */
    fun getLayerUIWidgets(scene: SceneData, layer: LayerData? = null) =
        getUIWidgets(layer?.widgets ?: (scene.sceneWidgets + scene.actionWidgets), scene.wdpMap)

    /**
     * Recurses into each layer's child layers with the same two maps, so the output mirrors the
     * layer tree. A layer whose id has no provider in cdpMap gets null content, and a missing
     * radius or rotation becomes 0.
     */
    private fun getUILayers(
        layers: List<LayerData>, cdpMap: Map<String, ContentDataProvider>, wdpMap: Map<String, WidgetDataProvider>
    ): List<UILayerData> = layers.map { layer ->
        layer.run {
            UILayerData(id(), data.title, data.enabled, data.isMain,
                data.x, data.y, data.width, data.height,
                data.radius ?: 0, data.rotationAngle ?: 0, data.bgColor, data.bgTransparency,
                getUIContent(cdpMap[id()]),
                getUILayers(layer.layers, cdpMap, wdpMap), getUIWidgets(widgets, wdpMap),
                border = data.border, shadow = data.shadow)
        }
    }

    /**
     * A widget is kept only if wdpMap has a provider for its id and that provider reports ready;
     * unsupported widget types then drop out because getUIWidget returns null.
     */
    private fun getUIWidgets(widgets: List<BaseWidget>, wdpMap: Map<String, WidgetDataProvider>) =
        widgets.filter { wdpMap[it.id]?.isReady() ?: false }.mapNotNull { getUIWidget(wdpMap[it.id]) }

    /**
     * Both font helpers pass null through so that callers can substitute their own defaults, as
     * with UIFontSize() below.
     */
    private fun getUIFont(font: Font?) = font?.let { UIFont(it.fontId, it.variantId, fontManager.path(it)) }
    private fun getUIFontSize(fontSize: FontSize?) = fontSize?.let { UIFontSize(it.size, it.fitToSize) }

    /**
     * Each branch copies the shared geometry and fills missing style values with a type-specific
     * default. For instance, tickers default to black at transparency 127, while logos default to
     * transparency 0. Any widget type not listed here yields null.
     */
    private fun getUIWidget(wdp: WidgetDataProvider?): UIWidget? = wdp?.widget?.let { widget -> when (widget) {
        is WidgetText -> widget.run { UIWidgetText(id,
            x = x, y = y, width = width, height = height,
            rotationAngle = rotationAngle ?: 0, bgColor = bgColor ?: "#ffffff", bgTransparency = bgTransparency ?: 255,
            useRss = useRss, rss = rss, text = text ?: "",
            fontSize = getUIFontSize(fontSize) ?: UIFontSize(), color = color,
            transparency = transparency, font = getUIFont(font),
            horizontalAlign = horizontalAlign, verticalAlign = verticalAlign, lineHeight = lineHeight)
        }
        is WidgetTicker -> widget.run { UIWidgetTicker(id,
            x = x, y = y, width = width, height = height,
            rotationAngle = rotationAngle ?: 0, bgColor = bgColor ?: "#000000", bgTransparency = bgTransparency ?: 127,
            useRss = useRss, rss = rss, text = text ?: "",
            fontSize = getUIFontSize(fontSize) ?: UIFontSize(), color = color,
            transparency = transparency, font = getUIFont(font),
            speed = speed, isReversed = isReversed)
        }
        is WidgetWeather -> widget.run { UIWidgetWeather(id,
            x = x, y = y, width = width, height = height,
            rotationAngle = rotationAngle ?: 0, bgColor = bgColor ?: "#ffffff", bgTransparency = bgTransparency ?: 255,
            units = units, useDeviceLocation = useDeviceLocation, location = location, textColor = textColor,
            textTransparency = textTransparency)
        }
        is WidgetLogo -> widget.run { UIWidgetLogo(id,
            x = x, y = y, width = width, height = height,
            rotationAngle = rotationAngle ?: 0, bgColor = bgColor ?: "#ffffff", bgTransparency = bgTransparency ?: 0,
            useImageSize = useImageSize, transparency = transparency, imagePath = graphicManager.path(image))
        }
        is WidgetClock -> widget.run { UIWidgetClock(id,
            x = x, y = y, width = width, height = height,
            rotationAngle = rotationAngle ?: 0, bgColor = bgColor ?: "#ffffff", bgTransparency = bgTransparency ?: 255,
            hourFormat = hourFormat, showDate = showDate, textColor = textColor, textTransparency = textTransparency)
        }
        is WidgetButton -> widget.run { UIWidgetButton(id,
            x = x, y = y, width = width, height = height,
            rotationAngle = rotationAngle ?: 0,
            bgColor = bgColor ?: "#1A8CFF", bgTransparency = bgTransparency ?: 255, touchAllScreen = touchAllScreen,
            text = text ?: "", textColor = textColor ?: "#ffffff", textTransparency = textTransparency ?: 255,
            fontSize = getUIFontSize(fontSize) ?: UIFontSize(), radius = radius ?: 0,
            useImage = useImage, useImageSize = useImageSize, imagePath = image?.let { graphicManager.path(it) },
            font = getUIFont(font), border = border, shadow = shadow)
        }
        is WidgetCloseButton -> widget.run { UIWidgetCloseButton(id,
            x = x, y = y, width = width, height = height,
            rotationAngle = rotationAngle ?: 0,
            bgColor = bgColor ?: "#000000", bgTransparency = bgTransparency ?: 51,
            diameter = diameter, symbolColor = symbolColor ?: "#ffffff", symbolTransparency = symbolTransparency ?: 255,
            imagePath = closeImage?.let { graphicManager.path(it.image) },
            useImageSize = closeImage?.useImageSize ?: false)
        }
        else -> null
    }}
}
