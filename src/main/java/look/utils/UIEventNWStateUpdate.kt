/*
 * A UI event that reports a network state change as a boolean, tagged NWStateUpdated.
 */
package look.utils

data class UIEventNWStateUpdate(val state: Boolean): UIEvent(EnumUIEvent.NWStateUpdated)
