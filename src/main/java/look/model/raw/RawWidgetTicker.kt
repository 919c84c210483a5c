/*
 * Holds the settings of a ticker widget: position, size and rotation, background, an optional RSS
 * source, and the text, its colour, speed, direction and font. Most shared fields override
 * RawWidgetBase members as mutable vars, while the ticker-specific fields are read-only vals.
 */
package look.model.raw

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name "ticker" replaces the class name wherever kotlinx.serialization records the
 * type, such as a polymorphic JSON discriminator. Parameters without defaults, such as textSize,
 * textColor, fitToSize and both font IDs, must be present or decoding fails; an absent text
 * becomes an empty string.
 */
@Serializable
@SerialName("ticker")
data class RawWidgetTicker(

    override val widgetId: String, //": "0:23",
    override var title: String, //": "my ticker",
    override var enabled: Boolean, //": true,
    override var invalid: Boolean = false,

    override var x: Float = 0f, //": 1033,
    override var y: Float = 0f, //": 490,
    override var width: Float = 0f, //": 300,
    override var height: Float = 0f, //": 50,
    override val rotationAngle: Int? = null, //": 0,

    override var bgColor: String? = null, //": "#ff0000",
    override var bgTransparency: Int = 0, //": 0,

    val useRss: Boolean = false, //": false,
    val rssUrl: String? = null,
    val rssField: String? = null, //": "item/title",
    val rssRefreshTimeout: Long? = null, //": 60000,

    val text: String = "", //": "sample text",
    val textSize: Float, //": 20,
    val textColor: String, //": "#66666600",
    val textTransparency: Int, //": 0,
    val speed: Int? = null, //": 50,
    val fitToSize: Boolean, //": true,
    val isReversed: Boolean, //": false,
    val textVerticalAlign: String? = null,

    val textFontId: String, //": "556d723d7f9e763061e5c77e3b616112",
    val textFontTitle: String? = null, //": "Swis721 EX BT",
    val textFontVariantId: String, //": "8a6b1fa752fc7945b0c1fad945ee6dd5",
    val textFontVariantTitle: String? = null, //": "Swis721 EX BT"

    ) : RawWidgetBase()
