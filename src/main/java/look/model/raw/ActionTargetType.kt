/*
 * Enum naming two action target kinds, screen and layer, with lowercase constant names.
 */
package look.model.raw

enum class ActionTargetType {
    screen, layer;
}
