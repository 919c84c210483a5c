/*
 * Sealed base for UI events; each subclass fixes its EnumUIEvent type.
 */
package look.utils

sealed class UIEvent(internal val type: EnumUIEvent)
