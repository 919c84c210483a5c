/*
 * Screenshot payload wrapping one non-null ScreenshotData value.
 */
package look.model.ui

import look.utils.screenshot.ScreenshotData

data class PayloadScreenshot(val screenshotData: ScreenshotData) :
  LookCallbackPayload(EnumCallbackType.Screenshot)
