/*
 * Reports whether the device declares the leanback feature; API levels below Lollipop and a
 * missing package manager both give false.
 */
package look.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

fun Context.isAndroidTV(): Boolean {
    var androidTV = false
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        androidTV =
            packageManager?.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ?: false
    }
    return androidTV
}
