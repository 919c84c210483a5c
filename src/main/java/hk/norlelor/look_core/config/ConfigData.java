/*
 * Holds the app-wide settings on top of ExtensionData's server and socket URLs: log levels, local
 * web server, feature switches, transition times, watchdog and video implementation choices.
 * equals and hashCode first defer to the superclass and then compare or hash the same seventeen
 * fields declared here, so two configs are equal only when inherited and own values all match.
 * toString prints both inherited and own fields for logging.
 */
package hk.norlelor.look_core.config;

import hk.norlelor.look_core.data.WEB_LOG_LEVEL;

import java.util.Objects;

public class ConfigData extends ExtensionData {
    public String mLogLevel;
    public WEB_LOG_LEVEL mWebLogLevel;
    public boolean mUseLocalWebServer;
    public boolean mAllowSettings;
    /**
     * Read by InternalCommandReceiver on every broadcast; when false, all internal command intents
     * are ignored.
     */
    public boolean mAllowInternalCommands;
    public boolean mShowContentTimer;
    public boolean mShowExtMsgs;
    public boolean mShowNetworkState;
    /**
     * Kept as a String, so any numeric parsing happens where the port is used.
     */
    public String mLocalWebServerPort;
    public long mComponentTransitionAboveMSec;
    public long mComponentTransitionBelowMSec;
    public boolean mUseWatchDog;
    public long mWatchdogTimeoutSec;
    public boolean mUseXWalk;
    public VIDEO_IMPL_TYPE mVideoImplType;
    public VIDEO_IMPL_TYPE mVideoStreamImplType;
    public VIDEO_PLUGIN_IMPL_TYPE mVideoPluginImplType;

    /**
     * Package-private, so only classes in the config package can create an instance; both URLs go
     * to ExtensionData.
     */
    ConfigData(String strUrl, String sockUrl) {
        super(strUrl, sockUrl);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited fields must match first; without this call two configs with different server
        // URLs could compare equal.
        if (!super.equals(o)) return false;
        ConfigData that = (ConfigData) o;
        // Booleans are compared with ==; long and boolean fields further down go through
        // Objects.equals after autoboxing, which still compares by value, e.g. two Long values of
        // 500 are equal.
        return mUseLocalWebServer == that.mUseLocalWebServer &&
                mAllowSettings == that.mAllowSettings &&
                mAllowInternalCommands == that.mAllowInternalCommands &&
                mShowContentTimer == that.mShowContentTimer &&
                mShowExtMsgs == that.mShowExtMsgs &&
                mShowNetworkState == that.mShowNetworkState &&
                Objects.equals(mLogLevel, that.mLogLevel) &&
                Objects.equals(mLocalWebServerPort, that.mLocalWebServerPort) &&
                Objects.equals(mWebLogLevel, that.mWebLogLevel) &&
                Objects.equals(mComponentTransitionAboveMSec, that.mComponentTransitionAboveMSec) &&
                Objects.equals(mComponentTransitionBelowMSec, that.mComponentTransitionBelowMSec) &&
                Objects.equals(mUseWatchDog, that.mUseWatchDog) &&
                Objects.equals(mWatchdogTimeoutSec, that.mWatchdogTimeoutSec) &&
                Objects.equals(mUseXWalk, that.mUseXWalk) &&
                Objects.equals(mVideoImplType, that.mVideoImplType) &&
                Objects.equals(mVideoStreamImplType, that.mVideoStreamImplType) &&
                Objects.equals(mVideoPluginImplType, that.mVideoPluginImplType);
    }

    @Override
    public int hashCode() {
        // Includes super.hashCode() so configs that are equal by equals also hash alike, provided
        // ExtensionData keeps its own equals and hashCode consistent.
        return Objects.hash(super.hashCode(), mLogLevel, mWebLogLevel, mUseLocalWebServer, mAllowSettings, mAllowInternalCommands, mShowContentTimer, mShowExtMsgs, mShowNetworkState, mLocalWebServerPort, mComponentTransitionAboveMSec, mComponentTransitionBelowMSec, mUseWatchDog, mWatchdogTimeoutSec, mUseXWalk, mVideoImplType, mVideoStreamImplType, mVideoPluginImplType);
    }

    @Override
    public String toString() {
        // Reads inherited fields such as mServerUrl, mAppType and mProductFlavor directly, so they
        // must stay visible to this subclass. From mComponentTransitionAboveMSec onward values are
        // printed inside quotes, e.g. mUseWatchDog='true'.
        return "ConfigData{" +
                "mServerUrl='" + mServerUrl + '\'' +
                ", mSocketUrl='" + mSocketUrl + '\'' +
                ", mLogLevel='" + mLogLevel + '\'' +
                ", mWebLogLevel=" + mWebLogLevel +
                ", mUseLocalWebServer=" + mUseLocalWebServer +
                ", mAllowSettings=" + mAllowSettings +
                ", mAllowInternalCommands=" + mAllowInternalCommands +
                ", mShowContentTimer=" + mShowContentTimer +
                ", mShowExtMsgs=" + mShowExtMsgs +
                ", mShowNetworkState=" + mShowNetworkState +
                ", mAppType=" + mAppType +
                ", mExtendedActivity=" + mExtendedActivity +
                ", mExtendedPackage='" + mExtendedPackage + '\'' +
                ", mUserAgent='" + mUserAgent + '\'' +
                ", mNotificationIconID=" + mNotificationIconID +
                ", mUseLabelData=" + mUseLabelData +
                ", mProductFlavor='" + mProductFlavor + '\'' +
                ", mLocalWebServerPort='" + mLocalWebServerPort + '\'' +
                ", mComponentTransitionAboveMSec='" + mComponentTransitionAboveMSec + '\'' +
                ", mComponentTransitionBelowMSec='" + mComponentTransitionBelowMSec + '\'' +
                ", mUseWatchDog='" + mUseWatchDog + '\'' +
                ", mWatchdogTimeoutSec='" + mWatchdogTimeoutSec + '\'' +
                ", mUseXWalk='" + mUseXWalk + '\'' +
                ", mVideoImplType='" + mVideoImplType + '\'' +
                ", mVideoStreamImplType='" + mVideoStreamImplType + '\'' +
                ", mVideoPluginImplType='" + mVideoPluginImplType + '\'' +
                '}';
    }
}
