/*
 * Collects a snapshot of hardware, OS, display, WebView, network and updater facts into a
 * DeviceInfo through info, the only public member of DeviceHelper. info relies on private helpers
 * for display metrics, CPU frequency, WebView lookup and network interfaces. It also uses the
 * Context and String extensions declared below the class for features, memory, package lookups and
 * the model name. Many of these helpers return defaults such as null, 0, "0" or "undefined"
 * instead of throwing when a service, file or package is missing. Several of the file-level
 * extensions are public, so other callers can use them too.
 */
package look.utils

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import androidx.webkit.WebViewCompat
import java.io.File
import java.net.NetworkInterface
import java.util.Collections
import java.util.TimeZone
import kotlin.jvm.JvmStatic
import look.model.AppConfigData
import look.model.DeviceInfo
import look.model.MACAddressInfo
import look.model.NetworkInterfacesInfo
import look.model.OsType
import android.app.ActivityManager
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.jaredrummler.android.device.DeviceName
import java.net.Inet4Address
import java.util.Locale
import kotlin.math.roundToInt

class DeviceHelper {
    companion object {

        /**
         * Package whose presence and version fill hasUpdater and updaterVersion.
         */
        private const val LOOK_UPDATER_PKG = "hk.norlelor.lookupdater"

        /**
         * Each line of this cpufreq file pairs a frequency in kHz with the time spent at it;
         * maxCpuFreqMHz reads it.
         */
        private const val CPU_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state"

        /**
         * Fallback WebView packages, tried AOSP first, when the active-package query yields
         * nothing.
         */
        private const val WV_AOSP = "com.android.webview"
        private const val WV_GOOGLE = "com.google.android.webview"

        /**
         * Display and WebView info are each fetched once up front because several DeviceInfo
         * fields read from the same result.
         */
        @JvmStatic
        fun info(context: Context, config: AppConfigData): DeviceInfo {
            val di = getDisplayInfo(context)
            val wv = getWebViewInfo(context)
            return DeviceInfo(
                timezone = TimeZone.getDefault().id,
                resolution = di.screenResolution,
                hasGps = context.hasGPS(),
                hasCam = context.hasCamera(),
                hasTouch = context.hasTouch(),
                has3G = context.has3G(),
                hasRoot = SuUtils.supportSu(context),
                deviceModel = context.deviceModel(),
                manufacturer = Build.MANUFACTURER,
                model = Build.MODEL,
                osType = OsType.Android.title,
                osVersion = Build.VERSION.RELEASE,
                osBuildNumber = Build.DISPLAY,
                cores = Runtime.getRuntime().availableProcessors(),
                coresArch = architecture(),
                cpu = maxCpuFreqMHzString(),
                ram = context.totalMemoryInt(),
                webViewVersion = wv.getVersionString(),
                webViewPackage = wv.getPackageString(),
                hasUpdater = context.hasAppInstalled(LOOK_UPDATER_PKG),
                deviceStartTime = deviceStartTime(),
                packageName = config.extendedPackage,
                nwInterfacesInfo = getNetworkInterfaceInfo(),
                updaterVersion = context.appVersion(LOOK_UPDATER_PKG),
                size = di.screenSize,
                diagonal = di.diagonal,
                density = di.density
            )
        }

        /**
         * Uses real metrics, which include system decorations, and converts to inches as pixels
         * divided by dpi, e.g. 1920 px at 160 xdpi gives 12.0; with no display a default
         * DisplayInfo is returned.
         */
        private fun getDisplayInfo(context: Context): DisplayInfo {
            val display = getDisplay(context)
            return display?.let {
                val metrics = DisplayMetrics()
                display.getRealMetrics(metrics)
                return DisplayInfo(
                    widthPx = metrics.widthPixels,
                    heightPx = metrics.heightPixels,
                    widthInch = (metrics.widthPixels / metrics.xdpi).toDouble(),
                    heightInch = (metrics.heightPixels / metrics.ydpi).toDouble(),
                    density = metrics.densityDpi
                )
            } ?: DisplayInfo()
        }

        /**
         * From API R this asks DisplayManager for display id 0, since WindowManager.defaultDisplay
         * is deprecated there; either path yields null if its service is missing.
         */
        private fun getDisplay(context: Context): Display? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val displayManager =
                    context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
                displayManager?.getDisplay(0)
            } else {
                val wm: WindowManager? =
                    context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                wm?.defaultDisplay
            }
        }

        private fun architecture(): String {
            return System.getProperty("os.arch") ?: ""
        }

        private fun maxCpuFreqMHzString(): String {
            // A maximum of 1804 gives "1804 Mhz"; an unreadable or unusable file gives
            // "undefined".
            return maxCpuFreqMHz()?.let { "$it Mhz" } ?: "undefined"
        }

        /**
         * Keeps the highest frequency among lines with a positive time count, so frequencies never
         * used are ignored; a read exception or a file with no usable line gives null.
         */
        private fun maxCpuFreqMHz(): Int? {
            return try {
                File(CPU_FREQ_FILE).readLines()
                    .mapNotNull { line ->
                        line.cpuFreq()
                    }
                    .maxOrNull()
            } catch (e: Exception) {
                null
            }
        }

        private fun deviceStartTime(): Long {
            // Boot time in wall-clock millis: now minus the time since boot, which includes deep
            // sleep, so the result moves if the wall clock is changed.
            return System.currentTimeMillis() - SystemClock.elapsedRealtime()
        }

        private fun getWebViewInfoOreo(context: Context): AppInfo? {
            // Only API O and above ask for the active WebView package. Lower levels return null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val wv = WebViewCompat.getCurrentWebViewPackage(context)
                wv?.let {
                    // The package fields may still be null here; AppInfo then reports them as
                    // unknown.
                    return AppInfo(wv.versionName, wv.packageName)
                }
            }
            return null
        }

        private fun getWebViewInfo(context: Context): AppInfo {
            // The order is the active WebView package, then the AOSP package, then the Google
            // package, and finally an AppInfo whose fields read unknown.
            return getWebViewInfoOreo(context)
                ?: context.appInfo(WV_AOSP)
                ?: context.appInfo(WV_GOOGLE)
                ?: AppInfo()
        }

        private fun getNetworkInterfaceInfo(): NetworkInterfacesInfo? {
            // The enumeration is copied into a list because it is walked twice, once for the IP
            // and once for the MACs.
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())

            // When no interface has a non-loopback IPv4 address the whole result is null, so no
            // MAC addresses are reported either.
            return interfaces.ip()?.let { ip ->
                val macs = interfaces.mapNotNull { intf ->
                    intf.mac()?.let {
                        MACAddressInfo(
                            type = intf.name,
                            address = it
                        )
                    }
                }
                NetworkInterfacesInfo(
                    localIPAddress = ip,
                    macAddresses = macs
                )
            }
        }
    }
}

private fun List<NetworkInterface>.ip(): String? {
    forEach {
        it.ip()?.let { return it }
    }

    return null
}

private fun java.net.NetworkInterface.ip(): String? {
    // Skips loopback and IPv6 addresses and returns the first remaining one as its text form.
    return Collections.list(inetAddresses)
        .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
        ?.hostAddress
}

/**
 * Writes each hardware byte as two uppercase hex digits plus a colon, then drops the final colon,
 * e.g. bytes 0A 1B give "0A:1B"; a null or empty address, or any exception, gives null.
 */
fun java.net.NetworkInterface.mac(): String? {
    fun byteToHex(b: Byte): String {
        return java.lang.String.format("%02X:", b)
    }
    try {
        val mac = this.hardwareAddress
        mac?.let {
            val res1 = StringBuilder()
            for (b in mac){
                res1.append(byteToHex(b))
            }
            if (res1.isNotEmpty()) {
                res1.deleteCharAt(res1.length - 1)
                return res1.toString()
            }
        }
    } catch (ex: Exception) { }
    return null
}

/**
 * Only NameNotFoundException is caught, so a missing package yields null; flags 0 asks for no
 * extra details.
 */
private fun Context.packageInfo(pkg: String): PackageInfo? {

    var info: PackageInfo? = null

    try {
        info = this.packageManager.getPackageInfo(pkg, 0)
    } catch (e: PackageManager.NameNotFoundException) { }

    return info
}

fun Context.appInfo(pkg: String): AppInfo? {
    packageInfo(pkg)?.let {
        return AppInfo(it.versionName, it.packageName)
    }

    return null
}

fun Context.appVersion(pkg: String): String {
    // Gives "0" when the package is missing or has no versionName.
    return packageInfo(pkg)?.versionName ?: "0"
}

fun Context.hasAppInstalled(pkg: String): Boolean {
    return packageInfo(pkg) != null
}

fun Context.hasGPS(): Boolean {
    return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
}

fun Context.hasCamera(): Boolean {
    return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}

fun Context.hasTouch(): Boolean {
    return packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
}

/**
 * True when ConnectivityManager knows any network of mobile type; the network generation is never
 * checked. Before Lollipop a non-null TYPE_MOBILE info is enough, and later levels scan
 * allNetworks.
 */
fun Context.has3G(): Boolean {
    val connMgr: ConnectivityManager? = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    var is3G: Boolean = false

    if (connMgr != null) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val networkInfo: NetworkInfo? = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (networkInfo != null) {
                is3G = true
            }

        } else {
            val networks = connMgr.allNetworks
            val networkInfos = networks.mapNotNull { connMgr.getNetworkInfo(it) }
            networkInfos.firstOrNull { it.type == ConnectivityManager.TYPE_MOBILE }?.let {
                is3G = true
            }
        }
    }

    return is3G
}

fun Context.deviceModel(): String {
    // DeviceName is initialised on every call before a name is resolved from Build.DEVICE and
    // Build.MODEL.
    DeviceName.init(this)
    return DeviceName.getDeviceInfo(this, Build.DEVICE, Build.MODEL).name
}

/**
 * For example, 5.5 inches is 139.7 mm, which rounds to 140.
 */
fun Double.inchToMm(): Int {
    return (this * 25.4).roundToInt()
}

/**
 * Needs exactly two whitespace-separated fields with the frequency first; "1804000 35" gives 1804,
 * while "1804000 0" or a line with one field gives null.
 */
fun String.cpuFreq(): Int? {
    // "806400 192000"
    (this.trim().split("\\s+".toRegex()).takeIf { it.size == 2 })?.let {
        val prefFreq = it[1].toIntOrNull()

        if (prefFreq == null || prefFreq <= 0) {
            return null
        }

        // Integer division truncates kHz to MHz, e.g. 806499 gives 806.
        return it[0].toIntOrNull()?.let { it / 1000 }
    }

    return null
}

/**
 * Returns null instead of throwing when parseInt fails, for example on non-digits or a value
 * beyond the Int range.
 */
private fun String.toIntOrNull(): Int? {
    return try {
        Integer.parseInt(this)
    } catch (e:Exception) {
        null
    }
}

/**
 * Total RAM in MiB (totalMem divided by 2^20), e.g. 4294967296 bytes gives 4096; the result stays
 * 0 if the service is absent.
 */
fun Context.totalMemoryInt(): Int {
    var result = 0

    (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.let { activityManager ->
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        result = (memoryInfo.totalMem / (1L shl 20)).toInt()
    }

    return result
}

/**
 * Rounds to two decimals by formatting with an English locale, so the decimal separator is a dot
 * that toFloat can parse, e.g. 13.456 gives 13.46; any failure gives 0f.
 */
fun Double.clippedToFloat(): Float {
    try {
        return String.format(Locale.ENGLISH, "%.2f", this).toFloat()
    } catch (ex: Exception) {
        return 0f
    }
}
