/*
 * Gathers default ids, titles, layer geometry and color values as compile-time constants that
 * other code can inline.
 */
package look.utils.layout

object Constants {
    const val SCENE_DEFAULT_ID = "SceneDefaultID"
    const val SCENE_DEFAULT_TITLE = "SceneDefaultTitle"

    const val SCHEDULE_DEFAULT_ID = "ScheduleDefaultID"

    const val TIMELINE_DEFAULT_ID = "TimelineDefaultID"
    const val TIMELINE_DEFAULT_TAG = "TimelineDefaultTAG"

    const val LAYER_DEFAULT_ID = "LayerDefaultID"
    const val LAYER_DEFAULT_TITLE = "LayerDefaultTitle"
    const val LAYER_DEFAULT_BG_COLOR = "#000000"
    const val LAYER_DEFAULT_BG_TRANSPARENCY = 255
    const val LAYER_DEFAULT_X = 0f
    const val LAYER_DEFAULT_Y = 0f
    const val LAYER_DEFAULT_WIDTH = 100f
    const val LAYER_DEFAULT_HEIGHT = 100f

    const val SCENE_FULLSCREEN_ID = "SceneFullscreenID"
    const val SCENE_FULLSCREEN_TITLE = "SceneFullscreenTitle"

    const val SCRIPT_DEFAULT_ID = "ScriptDefaultID"
    const val SCRIPT_DEFAULT_TITLE = "ScriptDefaultTitle"

    const val DEFAULT_BG_COLOR = "#ffffff"
    const val DEFAULT_TEXT_COLOR = "#000000"
    const val DEFAULT_CB_COLOR = "#000000"
    const val DEFAULT_CB_BG_COLOR = "#cccccc"
    const val DEFAULT_TRANSPARENCY = 255
    /**
     * Matches a hash followed by exactly three or six lowercase hex digits, so "#fff" and
     * "#000000" fit but "#FFF" does not unless matched case-insensitively; with no anchors, a find
     * can also hit inside a longer string.
     */
    const val COLOR_PATTERN = "#([0-9a-f]{3}|[0-9a-f]{6})"
}
