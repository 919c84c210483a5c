/*
 * Carries the per-build values an app hands to the core, which ConfigHelper.init takes as its
 * defaults before applying the config file. The constructor fills most fields from the flavor and
 * built-in values. The fields are public and mutable, so a caller can change them before init
 * reads them. equals and hashCode cover the same eleven fields, so the two stay consistent.
 */
package hk.norlelor.look_core.config;

import hk.norlelor.look_core.data.APP_TYPE;
import hk.norlelor.look_core.ui.CoreActivity;
import hk.norlelor.look_core.utils.Utils;

import java.util.Objects;

public class ExtensionData {
    private static final String APP_FOLDER = "look";
    private static final String CORE_PKG_NAME = "hk.norlelor.look_core";
    /**
     * Already contains a %s slot, so ConfigHelper keeps this user agent without prepending
     * another.
     */
    private static final String CORE_USER_AGENT = "%s LookPlayer/";

    public String mAppFolderName;

    public APP_TYPE mAppType;

    public Class<?> mExtendedActivity;
    public String mExtendedPackage;
    public String mUserAgent;

    /**
     * The constructor leaves these at 0 and false.
     */
    public int mNotificationIconID;
    public boolean mUseLabelData;

    public String mServerUrl;
    public String mSocketUrl;
    public String mProductFlavor;
    public String mBuildType;

    public ExtensionData(String flavor, String buildType) {
        mAppFolderName = APP_FOLDER;
        mAppType = APP_TYPE.MARKET;
        mExtendedActivity = CoreActivity.class;
        mExtendedPackage = CORE_PKG_NAME;
        mUserAgent = CORE_USER_AGENT;

        mProductFlavor = flavor;
        mBuildType = buildType;

        // The socket URL comes from the flavor's server URL plus SOCKET_PORT, the same rule
        // ConfigHelper applies when the config file overrides server_url.
        mServerUrl = Utils.getServerURL(flavor);
        mSocketUrl = Utils.getServerSockerURL(mServerUrl, Constants.SOCKET_PORT);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExtensionData that = (ExtensionData) o;
        // mAppType is compared by reference and the other object fields with Objects.equals, which
        // treats two nulls as equal.
        return mNotificationIconID == that.mNotificationIconID && mUseLabelData == that.mUseLabelData && Objects.equals(mAppFolderName, that.mAppFolderName) && Objects.equals(mServerUrl, that.mServerUrl) && Objects.equals(mSocketUrl, that.mSocketUrl) && mAppType == that.mAppType && Objects.equals(mExtendedActivity, that.mExtendedActivity) && Objects.equals(mExtendedPackage, that.mExtendedPackage) && Objects.equals(mUserAgent, that.mUserAgent) && Objects.equals(mProductFlavor, that.mProductFlavor) && Objects.equals(mBuildType, that.mBuildType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mAppFolderName, mServerUrl, mSocketUrl, mAppType, mExtendedActivity, mExtendedPackage, mUserAgent, mNotificationIconID, mUseLabelData, mProductFlavor, mBuildType);
    }
}
