/*
 * A sync request event with no fields, which makes it a plain class, since a data class needs at
 * least one property.
 */
package look.utils

class UIEventSync: UIEvent(EnumUIEvent.Sync)
