/*
 * A UI event that wraps screenshot data for the handler to pass to the screenshot manager.
 */
package look.utils

import look.utils.screenshot.ScreenshotData

data class UIEventScreenshot(val screenshotData: ScreenshotData) : UIEvent(EnumUIEvent.Screenshot)
