/*
 * Holds mutable display measurements and derives a diagonal, a pixel resolution and a size
 * converted with inchToMm; each derived value is recomputed on every read.
 */
package look.utils

import look.model.DeviceSize
import look.model.ScreenResolution

data class DisplayInfo(
    var widthPx: Int = 0,
    var heightPx: Int = 0,
    var widthInch: Double = 0.0,
    var heightInch: Double = 0.0,
    var density: Int = 0
) {
    /**
     * Pythagorean diagonal in inches: 3.0 by 4.0 gives 5.0.
     */
    val diagonal: Float
        get() = (Math.sqrt(Math.pow(widthInch, 2.0) + Math.pow(heightInch, 2.0))).clippedToFloat()

    val screenResolution: ScreenResolution
        get() = ScreenResolution(
            widthPx,
            heightPx
        )

    val screenSize: DeviceSize
        get() = DeviceSize(
            widthInch.inchToMm(),
            heightInch.inchToMm()
        )
}
