/*
 * Describes a button widget as plain serializable data: the common widget properties it overrides
 * from RawWidgetBase, plus button-specific text, image, close-control, border, shadow and
 * linked-action settings, with no behaviour of its own.
 */
package look.model.raw

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import look.model.Graphics

/**
 * When the class is serialized polymorphically as RawWidgetBase, "button" is its type name. Only
 * widgetId, title and enabled lack defaults, so they must be present when decoding. The overridden
 * geometry and colour fields are vars and can change after decoding. The other button-specific
 * fields are vals, so changing them needs copy().
 */
@Serializable
@SerialName("button")
data class RawWidgetButton(
    override val widgetId: String,
    override var title: String,
    override var enabled: Boolean,
    override var invalid: Boolean = false,
    override var x: Float = 0f,
    override var y: Float = 0f,
    override var width: Float = 0f,
    override var height: Float = 0f,
    override val rotationAngle: Int? = null,
    override var bgColor: String? = null,
    override var bgTransparency: Int = 0,
    val touchAllScreen: Boolean = false,
    val idleTimeout: Int = 0,
    val text: String? = null,
    val textColor: String? = null,
    val textTransparency: Int? = null,
    val textSize: Float? = null,
    val radius: Int? = null,
    val useImage: Boolean = false,
    val useImageSize: Boolean = false,
    val useCloseButton: Boolean = false,
    val useCloseImage: Boolean? = false,
    val graphic: Graphics? = null,
    val linkedType: ActionLinkedType? = null,
    val linkedContent: Content? = null,
    val linkedScene: String? = null,
    val targetLayer: ActionTargetLayer? = null,
    val target: ActionTargetType? = null,
    val closeButton: RawCloseButton? = null,
    val closeImage: RawCloseImage? = null,
    val fitToSize: Boolean = false,
    val textFontId: String? = null,
    val textFontTitle: String? = null,
    val textFontVariantId: String? = null,
    val textFontVariantTitle: String? = null,
    val contentMode: String? = null,
    val border: RawBorder? = null,
    val shadowSettings: RawShadow? = null,
) : RawWidgetBase()
