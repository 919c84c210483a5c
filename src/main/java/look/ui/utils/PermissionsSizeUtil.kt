/*
 * Stores the permissions layout sizes as percentages of one base value. Callers pass the base each
 * time, and every accessor rescales the matching constant. Single margins truncate through pct.
 */
package look.ui.utils

import look.ui.FloatFontSize
import look.ui.FloatPadding
import look.ui.FloatViewSize
import look.ui.pct

// percent of size
object PermissionsSizeUtil {
    /**
     * Base 1280 gives 11.904, so 11.
     */
    private val tutorialTextStartMargin = 0.93f

    private val tutorialFontSize = FloatFontSize(1.25f, 1.87f)
    private val tutorialPadding = FloatPadding(1.25f, 1.25f, 1.25f, 1.25f)
    private val tutorialQrSize = FloatViewSize(4.68f, 4.68f)
    private val itemBigFontSize = FloatFontSize(1.87f, 2.18f)
    private val itemMedFontSize = FloatFontSize(1.56f, 1.56f)
    private val itemSmallFontSize = FloatFontSize(1f * 1.25f, 1.87f)
    /**
     * All four sides are 1.25 percent; base 800 gives 10 on every side before any rounding by
     * toIntByBase.
     */
    private val itemPadding = FloatPadding(1f * 1.25f, 1f * 1.25f, 1f * 1.25f, 1f * 1.25f)
    /**
     * Horizontal is twice the vertical value: 1.87 percent against 0.93.
     */
    private val itemBtnPadding = FloatPadding(1.87f, 0.93f, 1.87f, 0.93f)
    private val itemPassedIconSize = FloatViewSize(3.12f, 3.12f)

    fun tutorialPadding(base: Int) = tutorialPadding.toIntByBase(base)
    fun tutorialQrSize(base: Int) = tutorialQrSize.toIntByBase(base)
    fun tutorialFontSize(base: Int) = tutorialFontSize.byBase(base)
    fun tutorialTextStartMargin(base: Int) = tutorialTextStartMargin.pct(base)

    fun itemBigFontSize(base: Int) = itemBigFontSize.byBase(base)
    fun itemMedFontSize(base: Int) = itemMedFontSize.byBase(base)
    fun itemSmallFontSize(base: Int) = itemSmallFontSize.byBase(base)
    fun itemPadding(base: Int) = itemPadding.toIntByBase(base)
    fun itemBtnPadding(base: Int) = itemBtnPadding.toIntByBase(base)


    fun itemPassedIconSize(base: Int) = itemPassedIconSize.toIntByBase(base)
}
