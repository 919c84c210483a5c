/*
 * Holds display and playback settings, foreign app data and a screen orientation in degrees.
 * Brightness starts at 100, volume at 50 and the content mode at FITS.
 */
package hk.norlelor.look_core.data;

public class SettingsData {

    private static final int DEFAULT_VOLUME = 50;
    private static final int DEFAULT_BRIGHTNESS = 100;

    public ForeignAppData mForeignAppData = new ForeignAppData();
    public boolean mShowWatermark;
    public boolean mUseWebCache;
    public CONTENT_MODE mContentMode = CONTENT_MODE.FITS;
    public long mBrightness = DEFAULT_BRIGHTNESS;
    public long mVolume = DEFAULT_VOLUME;
    public int mScreenOrientation;
    public boolean mAdaptiveBrightness;

    /**
     * Only 0 and 180 give "landscape". Every other value, such as 90, 270 or an unexpected 45,
     * gives "portrait".
     */
    public String getOrientationString() {
        return mScreenOrientation == 0 || mScreenOrientation == 180
                ? "landscape" : "portrait";
    }
}
