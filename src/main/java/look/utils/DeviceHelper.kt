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

class DeviceHelper {
    companion object {

        private const val LOOK_UPDATER_PKG = "hk.norlelor.lookupdater"

        private const val CPU_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state"

        private const val WV_AOSP = "com.android.webview"
        private const val WV_GOOGLE = "com.google.android.webview"

        /**
         * Builds one device snapshot. Display fields fall back to DisplayInfo defaults when no
         * display is found.
         */
        @JvmStatic
        fun info(context: Context, config: AppConfigData): DeviceInfo {
            val di = getDisplayInfo(context)
            val wv = getWebViewInfo(context)
            return DeviceInfo(
                timeZone = TimeZone.getDefault().id,
                screenResolution = di.screenResolution,
                hasGps = context.hasGPS(),
                hasCamera = context.hasCamera(),
                hasTouchScreen = context.hasTouch(),
                has3G = context.has3G(),
                isRooted = SuUtils.supportSu(context),
                deviceModel = context.deviceModel(),
                deviceModelManufacturer = Build.MANUFACTURER,
                deviceName = Build.MODEL,
                deviceOSType = OsType.Android.title,
                deviceOSVersion = Build.VERSION.RELEASE,
                deviceBrand = Build.DISPLAY,
                cpuCount = Runtime.getRuntime().availableProcessors(),
                architecture = architecture(),
                cpuFreq = maxCpuFreqMHzString(),
                totalMemory = context.totalMemoryInt(),
                webviewVersion = wv.getVersionString(),
                webviewPackageName = wv.getPackageString(),
                hasNorlelorUpdater = context.hasAppInstalled(LOOK_UPDATER_PKG),
                startTime = deviceStartTime(),
                extendedPackage = config.extendedPackage,
                interfaceInfo = getNetworkInterfaceInfo(),
                norlelorUpdaterVersion = context.appVersion(LOOK_UPDATER_PKG),
                screenSize = di.screenSize,
                diagonal = di.diagonal,
                density = di.density
            )
        }

        private fun getDisplayInfo(context: Context): DisplayInfo {
            val display = getDisplay(context)
            return display?.let {
                val metrics = DisplayMetrics()
                // Real metrics count the full physical panel, including areas taken by system
                // bars.
                display.getRealMetrics(metrics)
                return DisplayInfo(
                    widthPx = metrics.widthPixels,
                    heightPx = metrics.heightPixels,
                    widthInches = (metrics.widthPixels / metrics.xdpi).toDouble(),
                    heightInches = (metrics.heightPixels / metrics.ydpi).toDouble(),
                    dpi = metrics.densityDpi
                )
            } ?: DisplayInfo()
        }

        private fun getDisplay(context: Context): Display? {
            // From API R on, display 0 (the default display) comes from DisplayManager. Older
            // levels use WindowManager.defaultDisplay instead.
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
            // Produces text such as "1800 Mhz", or "undefined" when no frequency could be read.
            return maxCpuFreqMHz()?.let { "$it Mhz" } ?: "undefined"
        }

        private fun maxCpuFreqMHz(): Int? {
            return try {
                File(CPU_FREQ_FILE).readLines()
                    .mapNotNull { line ->
                        cpuFreq(line)
                    }
                    .maxOrNull()
            } catch (e: Exception) {
                null
            }
        }

        private fun deviceStartTime(): Long {
            // Wall clock minus time since boot gives the boot moment in epoch millis. It shifts if
            // the wall clock is changed.
            return System.currentTimeMillis() - SystemClock.elapsedRealtime()
        }

        private fun getWebViewInfoOreo(context: Context): AppInfo? {
            // Only API Q and above ask for the active WebView package. Lower levels return null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val wv = WebViewCompat.getCurrentWebViewPackage(context)
                wv?.let {
                    return AppInfo(wv.versionName, wv.packageName)
                }
            }
            return null
        }

        private fun getWebViewInfo(context: Context): AppInfo {
            // The lookups are tried in order: current provider, AOSP package, Google package, then
            // an all-unknown AppInfo.
            return getWebViewInfoOreo(context)
                ?: context.appInfo(WV_AOSP)
                ?: context.appInfo(WV_GOOGLE)
                ?: AppInfo()
        }

        private fun getNetworkInterfaceInfo(): NetworkInterfacesInfo? {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())

            // When ip() yields null, the whole result is null and no MAC list is built.
            return interfaces.ip()?.let { ip ->
                val macs = interfaces.mapNotNull { intf ->
                    intf.mac()?.let {
                        MACAddressInfo(
                            interfaceName = intf.name,
                            macAddress = it
                        )
                    }
                }
                NetworkInterfacesInfo(
                    ipAddress = ip,
                    macAddress = macs
                )
            }
        }
    }
}
