/*
 * Callback payload of type WidgetUpdate carrying widgets, optionally scoped to a layer id.
 */
package look.model.ui

data class PayloadWidgetsUpdate (
    val layerId: String? = null,
    val widgets: List<UIWidget>
) : LookCallbackPayload(
    EnumCallbackType.WidgetUpdate
)
