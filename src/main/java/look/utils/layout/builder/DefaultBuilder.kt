/*
 * Builds fallback layout models: a script holding one main scene, plus a separate fullscreen
 * scene, each containing a single main layer that spans the full 0–100 area on an opaque black
 * background. Every property is a getter, so each read creates fresh objects.
 */
package look.utils.layout.builder

import look.model.Layer
import look.model.Scene
import look.model.Script
import look.utils.kodein
import look.utils.layout.SettingsManager

import org.kodein.di.erased.instance

class DefaultBuilder {
    private val settingsMgr by kodein.instance<SettingsManager>()

    val script get() = Script(
        scriptID = "ScriptDefaultID",
        title = "ScriptDefaultTitle",
        scenes = listOf(defaultScene)
    )

    private val defaultScene get() = Scene(
        id = "SceneDefaultID",
        title = "SceneDefaultTitle",
        isMain = true,
        landscapeLayers = listOf(defaultLayer)
    )

    val FSScene get() = Scene(
        id = "SceneFullscreenID",
        title = "SceneFullscreenTitle",
        isMain = true,
        landscapeLayers = listOf(defaultLayer)
    )

    /**
     * Because this is a getter, the default content mode is read from the settings manager again
     * on every access.
     */
    private val defaultLayer get() = Layer(
        layerId = "LayerDefaultID",
        title = "LayerDefaultTitle",
        isMain = true,
        enabled = true,
        contentMode = settingsMgr.getDefaultContentMode().title,
        x = 0f, y = 0f, width = 100f, height = 100f,
        bgColor = "#000000",
        bgTransparency = 255
    )
}
