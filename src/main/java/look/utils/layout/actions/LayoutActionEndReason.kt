/*
 * Lists why a layout action ends: normally or through scene or main-cycle rotation.
 */
package look.utils.layout.actions

enum class LayoutActionEndReason {
    NORMAL,
    SCENE_ROTATION,
    MAIN_CYCLE_ROTATION
}
