/*
 * Writes the profile's brightness to the system settings and its volume to the music stream, each
 * step on its own. Brightness needs the settings permission the handler checks and is skipped
 * without it; the volume is set in any case, and a SecurityException in either step is logged
 * without stopping the other.
 */
package hk.norlelor.look_core.managers;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import hk.norlelor.look_core.utils.TLog;
import look.model.BrightnessSetting;
import look.permission.PermissionUIHandler;
import look.utils.layout.SettingsManager;

/**
 * Applies the profile's brightness and volume (0 to 100) to the device, where the permissions allow.
 */
public class UISettingsManager {
    private static final String TAG = "UISettingsManager";

    public static void updateScreenSettings(Context context, PermissionUIHandler permissions, SettingsManager settings) {
        BrightnessSetting brightness = settings.getBrightness();
        if (permissions.hasSettingsPermission(context)) {
            try {
                // The mode is written before the level; in automatic mode the level is stored as
                // well.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        brightness.isAdaptiveBrightness() ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                                : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // Scales 0 to 100 into the settings range 0 to 255, truncating: 50 gives 50 * 255
                // / 100 = 127.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                        (int) (brightness.getBrightness() * 255 / 100));
            } catch (SecurityException e) {
                TLog.d(TAG, "updateScreenSettings() -> brightness: " + e.getMessage());
            }
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            try {
                int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Scales 0 to 100 into the stream's own maximum: with a maximum of 15, volume 50
                // gives 750 / 100 = 7; flags 0 show no volume panel and play no sound.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (settings.getVolume() * max / 100), 0);
            } catch (SecurityException e) {
                TLog.d(TAG, "updateScreenSettings() -> volume: " + e.getMessage());
            }
        }
    }
}
