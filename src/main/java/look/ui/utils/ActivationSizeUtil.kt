/*
 * Holds the activation layout's dimensions as percentages and scales them on demand to a
 * caller-supplied base, so one table serves any base.
 */
package look.ui.utils

import look.ui.FloatFontSize
import look.ui.FloatPadding
import look.ui.FloatViewSize
import look.ui.pct

// percent of size
object ActivationSizeUtil {
    private val tutorialVertMargin = 0.93f

    private val padding = FloatPadding(4.68f, 3.12f, 4.68f, 1.56f)
    private val logoSize = FloatViewSize(13.28f, 3.12f)
    private val tutorialSize = FloatViewSize(28.64f, 10.93f)
    private val tutorialFontSize = FloatFontSize(1.25f, 1.87f)
    /**
     * Both values are 6.25 percent, five times the tutorial font's first value.
     */
    private val gettingCodeFontSize = FloatFontSize(1.25f * 5f, 1.25f * 5f)
    private val codeFontSize = FloatFontSize(9.37f, 9.37f)

    fun padding(base: Int) = padding.toIntByBase(base)
    fun logoSize(base: Int) = logoSize.toIntByBase(base)
    fun tutorialSize(base: Int) = tutorialSize.toIntByBase(base)

    /**
     * Truncated like every pct call: base 1080 gives 10.044, so 10.
     */
    fun tutorialVertMargin(base: Int) = tutorialVertMargin.pct(base)

    fun tutorialFontSize(base: Int) = tutorialFontSize.byBase(base)
    fun gettingCodeFontSize(base: Int) = gettingCodeFontSize.byBase(base)
    fun codeFontSize(base: Int) = codeFontSize.byBase(base)
}
