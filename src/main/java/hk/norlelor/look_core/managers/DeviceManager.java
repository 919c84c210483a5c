/*
 * Gathers screen, OS, hardware, memory, CPU and network facts into one cached DeviceInfo when init
 * runs, then copies them together with ConfigHelper's config into the Look library's SettingsInit.
 * getLookSettings and getDeviceInfoJSON read that cached snapshot, so init must run first or they
 * see DeviceInfo's defaults. After init only the network part changes, through
 * shouldUpdateNetworkInterfacesInfo. All platform queries sit in the private static Utils helper,
 * and NetworkInterfaceInfo carries one interface's data between its network methods.
 */
package hk.norlelor.look_core.managers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import com.jaredrummler.android.device.DeviceName;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.config.ConfigData;
import hk.norlelor.look_core.config.ConfigHelper;
import hk.norlelor.look_core.config.Constants;
import hk.norlelor.look_core.data.APP_TYPE;
import hk.norlelor.look_core.data.DeviceInfo;
import hk.norlelor.look_core.data.MACInfo;
import hk.norlelor.look_core.data.NetworkInterfacesInfo;
import hk.norlelor.look_core.data.WebViewInfo;
import hk.norlelor.look_core.utils.SUUtils;

import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import look.Look;
import look.SettingsInit;

public class DeviceManager {

    /**
     * Single snapshot owned by this manager: init fills every field, and later only
     * mNetworkInterfacesInfo is replaced.
     */
    private DeviceInfo mDeviceInfo = new DeviceInfo();

    public void init(Context context)
    {
        // Objects.requireNonNull makes a missing window service fail at once with a
        // NullPointerException instead of later inside the display calls.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        /**
         * Real screen size
         */
        Objects.requireNonNull(wm).getDefaultDisplay().getRealMetrics(metrics);
        mDeviceInfo.mResolutionWidth = metrics.widthPixels;
        mDeviceInfo.mResolutionHeight = metrics.heightPixels;
        mDeviceInfo.mDensity = metrics.densityDpi;

        // Physical size in inches is pixels divided by the real dots per inch on each axis, e.g.
        // 1080 px at 400 xdpi gives 2.7 in, which inchToMm turns into 68.58 rounded to 69 mm.
        double x = metrics.widthPixels / metrics.xdpi;
        double y = metrics.heightPixels / metrics.ydpi;

        mDeviceInfo.mSizeWidth = Utils.inchToMm(x);
        mDeviceInfo.mSizeHeight = Utils.inchToMm(y);

        // Diagonal by Pythagoras, rounded to one decimal: x 2.7 and y 4.8 give sqrt(7.29 + 23.04)
        // = 5.507, stored as 5.5; HALF_DOWN differs from HALF_UP only on an exact tie.
        double init_value = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        BigDecimal bigDecimal = new BigDecimal(init_value);
        bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_DOWN);

        mDeviceInfo.mDiagonal = bigDecimal.doubleValue();

        mDeviceInfo.mOSType = "android";
        mDeviceInfo.mOSVersion = Build.VERSION.RELEASE;
        mDeviceInfo.mManufacturer = Build.MANUFACTURER;

        // The DeviceName library's friendlier name is kept apart from the raw Build.MODEL so both
        // reach the settings.
        mDeviceInfo.mDeviceModel = DeviceName.getDeviceName();
        mDeviceInfo.mModel = Build.MODEL;

        // The CPU string may be "undefined" when the frequency table can't be read; RAM is stored
        // in MiB.
        mDeviceInfo.mCPU = Utils.getMaxCPUFreqMHzString();
        mDeviceInfo.mCoresArch = System.getProperty("os.arch");
        mDeviceInfo.mCores = Runtime.getRuntime().availableProcessors();
        mDeviceInfo.mRAM = Utils.getTotalMemory(context);

        // First network snapshot; shouldUpdateNetworkInterfacesInfo later compares fresh readings
        // against this one.
        mDeviceInfo.mNetworkInterfacesInfo = Utils.getNetworkInterfacesInfo();
    }

    public String getDeviceInfoJSON()
    {
        return mDeviceInfo.toJSON();
    }


    /**
     * Create LOOK settings
     */
    public SettingsInit getLookSettings(Context context)
    {
        // Values from mDeviceInfo are copied as they stand, so this reflects the last init and the
        // latest network refresh, not live readings.
        ConfigData configData = ConfigHelper.getConfig();

        SettingsInit settings = Look.getSettingsInitObject();
        String folderPath = hk.norlelor.look_core.utils.Utils.getAppFolderPath(configData);
        String dbDir = Utils.getInternalDirectory(context);

        // When the app has no ApplicationInfo, getInternalDirectory yields null and the database
        // falls back to the app folder from config.
        settings.setDbDir(dbDir != null ? dbDir : folderPath);
        settings.setIStorage(Constants.GO_INTERNAL_STORAGE);
        settings.setEStorage("/mnt/external_sd/");
        settings.setRootFolder(folderPath);
        settings.setDeviceType(configData.mAppType.getTitle());
        // The Look settings take the process id as a string.
        settings.setPid(Utils.getPid());
        settings.setVersion(hk.norlelor.look_core.utils.Utils.getVersionCode(context));
        settings.setServerURL(configData.mServerUrl);
        settings.setSocketURL(configData.mSocketUrl);
        settings.setTimezone(TimeZone.getDefault().getID());
        settings.setDownloadFirmware(Utils.shouldDownloadFirmware(configData.mAppType));
        settings.setLogs(configData.mLogLevel);
        settings.setResolutionWidth(mDeviceInfo.mResolutionWidth);
        settings.setResolutionHeight(mDeviceInfo.mResolutionHeight);
        settings.setDensity(mDeviceInfo.mDensity);
        settings.setSizeWidth(mDeviceInfo.mSizeWidth);
        settings.setSizeHeight(mDeviceInfo.mSizeHeight);
        settings.setDiagonal(mDeviceInfo.mDiagonal);
        settings.setOsType(mDeviceInfo.mOSType);
        settings.setOsVersion(mDeviceInfo.mOSVersion);
        settings.setManufacturer(mDeviceInfo.mManufacturer);

        settings.setDeviceModel(mDeviceInfo.mDeviceModel);
        settings.setModel(mDeviceInfo.mModel);
        settings.setCPU(mDeviceInfo.mCPU);
        settings.setCoresArch(mDeviceInfo.mCoresArch);
        settings.setCores(mDeviceInfo.mCores);
        settings.setRAM(mDeviceInfo.mRAM);
        settings.setHasRoot(SUUtils.supportSu(context));
        settings.setHas3G(Utils.has3GNetwork(context));
        settings.setHasCam(Utils.hasCamera(context));
        settings.setHasGps(Utils.hasGpsSensor(context));
        settings.setHasTouch(Utils.hasTouch(context));

        // Presence and version code of the separate updater package and of the Crosswalk core
        // package are reported alongside the device facts.
        settings.setHasUpdater(Utils.hasAppInstalled(context, "hk.norlelor.lookupdater"));
        settings.setUpdaterVersion(hk.norlelor.look_core.utils.Utils.getVersionCode(context, "hk.norlelor.lookupdater"));
        settings.setHasXWalk(Utils.hasAppInstalled(context, "org.xwalk.core"));
        settings.setDeviceStartTime(Utils.getDeviceStartTime());

        // getWebViewInfo returns an object on every path, so dereferencing it here needs no null
        // check.
        WebViewInfo webViewInfo = Utils.getWebViewInfo(context);
        settings.setWebViewVersion(webViewInfo.mVersion);
        settings.setWebViewPackage(webViewInfo.mPackage);

        settings.setPackageName(CoreApplication.getExtensionData().mExtendedPackage);
        settings.setUseLocalWebServer(configData.mUseLocalWebServer);
        settings.setLocalWebServerPort(configData.mLocalWebServerPort);

        return settings;
    }

    /**
     * Compares old and new NetworkInterfacesInfo and stores the new one if they are different
     * @return true if they are different
     */
    public boolean shouldUpdateNetworkInterfacesInfo()
    {
        // Takes a fresh reading and compares it through NetworkInterfacesInfo.equals; the stored
        // value is replaced only on a difference, so the return value tells the caller whether
        // anything changed since the last call or init.
        boolean macUpdated = false;
        NetworkInterfacesInfo info = Utils.getNetworkInterfacesInfo();
        if (!info.equals(mDeviceInfo.mNetworkInterfacesInfo)) {
            mDeviceInfo.mNetworkInterfacesInfo = info;
            macUpdated = true;
        }
        return macUpdated;
    }

    public NetworkInterfacesInfo getNetworkInterfacesInfo() {
        return mDeviceInfo.mNetworkInterfacesInfo;
    }

    private static class Utils {

        /**
         * The local IP comes from the first interface, in enumeration order, that passed the
         * filter; every kept interface adds its name and MAC. With no kept interface mLocalIP
         * keeps NetworkInterfacesInfo's default and the MAC list stays empty.
         */
        public static NetworkInterfacesInfo getNetworkInterfacesInfo() {
            NetworkInterfacesInfo info = new NetworkInterfacesInfo();

            int i = 0;
            for (NetworkInterfaceInfo networkInterfaceInfo : Utils.getNetworkInterfaceInfo()) {
                if (i++ == 0) info.mLocalIP = networkInterfaceInfo.mIP;
                info.mMACAddresses.add(new MACInfo(networkInterfaceInfo.mName, networkInterfaceInfo.mMac));
            }

            return info;
        }

        /**
         * Keeps an interface only when it has a non-loopback IPv4 address and getMAC did not fail.
         * Interfaces without a hardware address still pass, since getMAC returns "" for them. A
         * SocketException from the enumeration is printed and the entries gathered so far are
         * returned.
         */
        private static List<NetworkInterfaceInfo> getNetworkInterfaceInfo() {
            List<NetworkInterfaceInfo> infoList = new ArrayList<>();
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface nif = en.nextElement();

                    String name = nif.getName();
                    String ip = getIP(nif);
                    String mac = getMAC(nif);

                    if (name != null && ip != null && mac != null) {
                        infoList.add(new NetworkInterfaceInfo(name, mac, ip));
                    }

                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            return infoList;
        }

        /**
         * Returns the first non-loopback IPv4 address; IPv6 addresses are skipped, and null means
         * the interface has none, which drops it from the list.
         */
        private static String getIP(NetworkInterface nif) {
            String ip = null;
            for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress()
                        && inetAddress instanceof Inet4Address) {
                    ip = inetAddress.getHostAddress();
                    break;
                }
            }
            return ip;
        }

        /**
         * Returns "" when there is no hardware address and null only when reading it throws, which
         * makes getNetworkInterfaceInfo skip the interface.
         */
        private static String getMAC(NetworkInterface nif) {
            String mac = null;
            try {
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    mac = "";
                } else {
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits plus a colon; Formatter
                        // treats a negative byte as unsigned, so bytes 0x0A and 0xFF give
                        // "0A:FF:".
                        res1.append(String.format("%02X:", b));
                    }
                    if (res1.length() > 0) {
                        // Drops the trailing colon; an empty byte array leaves an empty string.
                        res1.deleteCharAt(res1.length() - 1);
                    }

                    mac = res1.toString();
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            return mac;
        }

        private static String getInternalDirectory(Context context)
        {
            // Null is returned when no ApplicationInfo is available, letting getLookSettings fall
            // back to the config folder.
            String path = null;
            ApplicationInfo ai = context.getApplicationInfo();
            if (ai != null) {
                path = ai.dataDir;
            }
            return path;
        }

        private static String getPid()
        {
            int id = android.os.Process.myPid();
            return String.valueOf(id);
        }

        private static long inchToMm(double inch)
        {
            // 25.4 mm per inch, rounded to the nearest whole millimetre.
            return Math.round(inch * 25.4);
        }

        private static boolean has3GNetwork(Context context)
        {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // From API 21 only the networks the framework currently tracks are checked, and any of
            // mobile type counts. Older versions ask directly for mobile-type network info, and
            // any non-null answer counts.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = Objects.requireNonNull(manager).getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo networkInfo = manager.getNetworkInfo(network);
                    if (networkInfo!=null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
            } else {
                if(Objects.requireNonNull(manager).getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                    return true;
                }
            }
            return false;
        }

        private static boolean hasGpsSensor(Context context)
        {
            PackageManager pm = context.getPackageManager();
            return pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        }

        private static boolean hasCamera(Context context)
        {
            // True when either a back-facing or a front-facing camera feature is declared.
            boolean hasCameraFlag = false;
            PackageManager pm;

            pm = context.getPackageManager();

            /** back facing or front facing camera is available? */
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                    pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
            {
                hasCameraFlag = true;
            }
            return hasCameraFlag;
        }

        private static boolean hasTouch(Context context)
        {
            boolean hasTouch = false;

            PackageManager pm = context.getPackageManager();
            // The literal is the platform's touchscreen feature name, the same value as
            // PackageManager.FEATURE_TOUCHSCREEN.
            if (pm.hasSystemFeature("android.hardware.touchscreen")) hasTouch = true;
            return hasTouch;
        }

        private static long getTotalMemory(Context context)
        {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Objects.requireNonNull(activityManager).getMemoryInfo(mi);

            // Converts bytes to MiB by integer division, e.g. 3,221,225,472 bytes give 3072.
            return mi.totalMem / (1024 * 1024);
        }

        /**
         * Returns the maximal frequency of cpu0 in MHz, read from its frequency statistics.
         * @return Max CPU frequency in MHz or string "undefined"
         */
        private static String getMaxCPUFreqMHzString()
        {
            String strCPUFreq = "undefined";
            int freq = getMaxCPUFreqMHz();

            // A result of -1 means the frequency could not be determined, so the "undefined"
            // default is kept.
            if (freq != -1) strCPUFreq =  freq + " Mhz";
            return strCPUFreq;
        }

        private static int getMaxCPUFreqMHz()
        {
            int maxFreq = -1;
            // Each line of this kernel file holds a frequency in kHz and the time spent at it.
            // Only lines with exactly two fields and a positive time count, so frequencies never
            // used are ignored. The kHz value divided by 1000 gives MHz, e.g. "1800000 523" gives
            // 1800. Any error, such as a missing file or a non-numeric field, yields -1, as does a
            // file with no qualifying line.
            try (RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r")) {

                String line;
                while((line = reader.readLine()) != null){
                    String[] s = line.split("\\s+");
                    if (s.length == 2 && Integer.parseInt(s[1]) > 0) {
                        int temp = Integer.parseInt(s[0]) / 1000;
                        if (temp > maxFreq)
                            maxFreq = temp;
                    }
                }
                return maxFreq;
            } catch (Throwable e) {
            }
            return -1;
        }

        private static boolean hasAppInstalled(Context ctx, String pkg)
        {
            boolean installed = false;
            PackageManager pm = ctx.getPackageManager();
            try {
                // A package that is not installed makes getPackageInfo throw
                // NameNotFoundException, which is swallowed so the method reports false.
                PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
                if (packageInfo != null) installed = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return installed;
        }

        private static long getDeviceStartTime()
        {
            long startTime;
            long current = System.currentTimeMillis();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Wall-clock time minus time since boot (sleep included) gives the boot moment in
            // epoch milliseconds, e.g. 1,000,000 minus 400,000 gives 600,000. Changing the wall
            // clock shifts the result.
            startTime = current - elapsedRealtime;
            return startTime;
        }

        /**
         * Get WebView info (versionName, package)
         * @param context context used to query the package manager
         * @return WebViewInfo which contains WebView's version name and package
         */
        private static WebViewInfo getWebViewInfo(Context context)
        {
            /** Try to get WebView info the new way */
            WebViewInfo webViewInfo = null;
            // From API 26 the framework names the active WebView provider. Below that level, or
            // when it returns null, the two package names are tried in order, and an empty
            // WebViewInfo is the last resort.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo webview = WebView.getCurrentWebViewPackage();
                if (webview != null) {
                    webViewInfo = new WebViewInfo(webview.versionName, webview.packageName);
                }
            }

            if (webViewInfo == null) {
                PackageManager pm = context.getPackageManager();
                try {
                    PackageInfo info = pm.getPackageInfo("com.android.webview", 0);
                    webViewInfo = new WebViewInfo(info.versionName, info.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    try {
                        PackageInfo info2 = pm.getPackageInfo("com.google.android.webview", 0);
                        webViewInfo = new WebViewInfo(info2.versionName, info2.packageName);
                    } catch (PackageManager.NameNotFoundException e2) {
                        webViewInfo = new WebViewInfo();
                    }
                }
            }
            return webViewInfo;
        }

        /**
         * Answers the question, should device download firmware for specified App Type
         * @param type App Type
         * @return true if firmware download needed. False if not
         */
        private static  boolean shouldDownloadFirmware(APP_TYPE type)
        {
            boolean downloadFW;
            // Only the two market app types skip firmware download; every other APP_TYPE gets
            // true. A null type makes the switch throw a NullPointerException.
            switch (type) {
                case MARKET:
                case DS_MARKET:
                    downloadFW = false;
                    break;
                default:
                    downloadFW = true;
            }
            return downloadFW;
        }

    }

    /**
     * Holder for one interface's name, formatted MAC and IPv4 address, built by
     * getNetworkInterfaceInfo and flattened by getNetworkInterfacesInfo into local IP and MACInfo
     * entries.
     */
    private static class NetworkInterfaceInfo
    {
        public String mName;
        public String mMac;
        public String mIP;

        public NetworkInterfaceInfo(String name, String mac, String ip)
        {
            mName = name;
            mMac = mac;
            mIP = ip;
        }
    }
}
