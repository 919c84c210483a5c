/*
 * Shared constants: package and service names, key strings, flavor prefixes, the file provider
 * authority, a restart delay, a disk reservation, and action and key strings for an external
 * update path. The updater service name is built from the package constant. The reserved disk
 * space works out to 400 × 1024 × 1024 = 419,430,400 bytes, which fits in an int.
 */
package hk.norlelor.look_core.data;

public class Constants
{
    public static final String TV_SETTINGS = "com.android.tv.settings";

    public static final String WEB_PDF = ".pdf";
    public static final String SCHEME_INTENT = "intent://";
    public static final String LOOK_UPDATER_PKG = "hk.norlelor.lookupdater";
    /**
     * Resolves to "hk.norlelor.lookupdater.UService".
     */
    public static final String LOOK_UPDATER_SERVICE = LOOK_UPDATER_PKG + ".UService";
    public static final String UPDATER_TAG_PKG = "tag_package";
    public static final String UPDATER_TAG_BROADCAST = "tag_broadcast";
    public static final String UPDATER_TAG_ACTIVITY = "tag_activity";
    public static final String UPDATER_TAG_FILEPATH = "tag_file_path";
    public static final String FLAVOR_TEST = "app_test_";
    public static final String FLAVOR_PROD = "app_prod_";

    public static final String FILE_PROVIDER = "hk.norlelor.look_core.fileprovider";
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;

    public static final int STICKY_SERVICE_RESTART_DELAY = 3000;
    public static final String STICKY_SERVICE_WONT_WORK = "4.4.2";
    // Disk space kept free for a firmware update, in bytes
    public static final int RESERVED_DISK_SPACE_FOR_FW_UPDATE_BYTES = 400 * 1024 * 1024;
    /**
     * The two actions here are followed by the keys for package, activity, file path and two
     * further options.
     */
    public static final String PHILIPS_UPDATE_ACTION = "php.intent.action.UPDATE_APK";
    public static final String PHILIPS_RESTART_ACTION = "php.intent.action.REBOOT";
    public static final String PHILIPS_TAG_PACKAGE_NAME = "packageName";
    public static final String PHILIPS_TAG_ACTIVITY_NAME = "activityName";
    public static final String PHILIPS_TAG_FILEPATH = "filePath";
    public static final String PHILIPS_TAG_KEEP = "keep";
    public static final String PHILIPS_TAG_IS_ALLOW_DOWNGRADE = "isAllowDowngrade";
}
