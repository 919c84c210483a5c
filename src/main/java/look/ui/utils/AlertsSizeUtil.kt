/*
 * Keeps alert dimensions as percentages of a base and converts each one when asked. Single values
 * go through pct, which truncates to Int. Paddings, icon size and font sizes are converted by
 * their own types.
 */
package look.ui.utils

import look.ui.FloatFontSize
import look.ui.FloatPadding
import look.ui.FloatViewSize
import look.ui.pct

// percent of size
object AlertsSizeUtil {
    /**
     * Small bases truncate this to 0: base 600 gives 0.9, so 0; base 1000 gives 1.
     */
    private val btnBorder = 0.15f
    private val elementVertMarginBig = 1.56f
    private val elementVertMarginSmall = 0.62f
    private val elementHorMargin = 0.78f
    private val radiusSmall = 0.31f
    private val radiusBig = 0.46f

    private val padding = FloatPadding(4.68f, 4.68f, 4.68f, 4.68f)
    /**
     * Vertical values are 1.25 percent, horizontal 2.18, so buttons are wider than tall.
     */
    private val btnPadding = FloatPadding(2.18f, 1f * 1.25f, 2.18f, 1f * 1.25f)
    private val iconSize = FloatViewSize(9.37f, 9.37f)
    private val titleFontSize = FloatFontSize(2f * 1.25f, 3.12f)
    private val descriptionFontSize = FloatFontSize(2.18f, 3.12f)
    private val btnFontSize = FloatFontSize(2f * 1.25f, 2f * 1.25f)

    fun padding(base: Int) = padding.toIntByBase(base)
    fun btnPadding(base: Int) = btnPadding.toIntByBase(base)

    fun elementVertMarginBig(base: Int) = elementVertMarginBig.pct(base)
    fun elementVertMarginSmall(base: Int) = elementVertMarginSmall.pct(base)
    fun elementHorMargin(base: Int) = elementHorMargin.pct(base)

    fun iconSize(base: Int) = iconSize.toIntByBase(base)

    fun titleFontSize(base: Int) = titleFontSize.byBase(base)
    fun descriptionFontSize(base: Int) = descriptionFontSize.byBase(base)
    fun btnFontSize(base: Int) = btnFontSize.byBase(base)

    /**
     * Base 1000 gives radiusSmall 3 and radiusBig 4.
     */
    fun radiusSmall(base: Int) = radiusSmall.pct(base)
    fun radiusBig(base: Int) = radiusBig.pct(base)

    fun btnBorder(base: Int) = btnBorder.pct(base)
}
