/*
 * Holds one text block's display settings, either fixed text or text taken from an RSS feed as
 * `useRss` selects; only `text` and `textTransparency` can change after construction.
 */
package look.model.raw

import kotlinx.serialization.Serializable

/**
 * When decoding with kotlinx.serialization, the four properties with null defaults may be absent
 * from the input, while every other property must be present.
 */
@Serializable
data class TextBlock(val useRss: Boolean,
                     val rssUrl: String? = null,
                     val rssField: String? = null,
                     val rssRefreshTimeout: Long? = null,
                     var text: String? = null,
                     val textSize: Float,
                     val textColor: String,
                     var textTransparency: Int,
                     val textAlign: String,
                     val textVerticalAlign: String,
                     val textFontId: String,
                     val textFontTitle: String?,
                     val textFontVariantId: String,
                     val textFontVariantTitle: String?,
                     val textLineHeight: Float)
