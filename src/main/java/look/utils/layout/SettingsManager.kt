/*
 * Reads the device's current settings from the in-memory device profile in CacheModel, and uses a
 * default whenever the profile or one of its fields is missing. Volume and brightness also ask
 * StateHelper, so sleep and silent modes override the profile without changing it. Each getter
 * reads the cache again on every call, so results follow the latest profile and nothing is kept
 * here. The time helpers apply the profile's time offset to the shared clock functions.
 */
package look.utils.layout

import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeSpan
import look.data.memorycache.CacheModel
import look.model.BrightnessSetting
import look.model.ContentData
import look.model.ContentMode
import look.model.CustomLocationSetting
import look.model.Features
import look.model.ForeignAppSetting
import look.model.LabelData
import look.model.Orientation
import look.model.PinSetting
import look.model.RecoveryModeSetting
import look.model.ScreenOrientation
import look.model.WebSettings
import look.repository.RepositoryAuthData
import look.utils.kodein
import org.kodein.di.erased.instance

class SettingsManager {

    private val cacheModel: CacheModel by kodein.instance()
    private val stateHelper: StateHelper by kodein.instance()
    private val repositoryAuthData: RepositoryAuthData by kodein.instance()

    fun isInitialized() = stateHelper.isInitialized()

    fun getDeviceId(): String {
        return repositoryAuthData.deviceID ?: ""
    }

    fun getVolume(): Long {
        // Before auth data is initialized the volume is 50 whatever the modes are. After that,
        // sleep or silent mode forces 0, and otherwise the profile volume is used, again
        // defaulting to 50. Example: initialized, silent on, profile volume 80 gives 0.
        if (!stateHelper.isInitialized()) return 50
        return if (
            stateHelper.isSleepMode() || stateHelper.isSilentMode()
        ) 0 else cacheModel.data.deviceProfile?.volume?.volume ?: 50
    }

    fun getBrightness(): BrightnessSetting {
        // Sleep mode forces brightness 0; unlike getVolume there is no initialization check, so
        // sleep applies even before auth data is ready.
        return if (stateHelper.isSleepMode())
            BrightnessSetting(brightness = 0) else
            cacheModel.data.deviceProfile?.brightness ?: BrightnessSetting()
    }

    fun getScreenOrientation(): ScreenOrientation {
        return cacheModel.data.deviceProfile?.screenOrientation ?: ScreenOrientation.Landscape
    }

    fun getLayoutOrientation(): Orientation {
        // Folds the four screen orientations into two layout orientations, so a reversed
        // orientation shares the layout of its normal one; with no profile, the Landscape default
        // gives landscape.
        return when (getScreenOrientation()) {
            ScreenOrientation.Landscape,
            ScreenOrientation.ReverseLandscape -> Orientation.landscape
            ScreenOrientation.Portrait,
            ScreenOrientation.ReversePortrait -> Orientation.portrait
        }
    }

    fun getRecoveryMode(): RecoveryModeSetting {
        return cacheModel.data.deviceProfile?.recoveryMode ?: RecoveryModeSetting()
    }

    fun getForeignAppData(): ForeignAppSetting {
        return cacheModel.data.deviceProfile?.foreignApp ?: ForeignAppSetting()
    }

    fun getShowWatermark(): Boolean {
        return cacheModel.data.deviceProfile?.showWatermark ?: false
    }

    fun getDefaultContentMode(): ContentMode {
        return cacheModel.data.deviceProfile?.contentMode ?: ContentMode.FITS
    }

    fun getWebSettings(): WebSettings {
        return cacheModel.data.deviceProfile?.webSettings ?: WebSettings()
    }

    fun getLabelData(): LabelData {
        return cacheModel.data.deviceProfile?.labelData ?: LabelData()
    }

    fun getPinSetting(): PinSetting {
        return cacheModel.data.deviceProfile?.pin ?: PinSetting()
    }

    fun getDefaultContent(): ContentData? {
        return cacheModel.data.deviceProfile?.defaultContent
    }

    /**
     * The default offset is read again from the profile at each call that omits it, so a profile
     * update changes the next result; an explicit offset bypasses the profile.
     */
    fun getCurrentTime(
        offset: DateTimeSpan = getTimeOffset()
    ): DateTimeSpan = look.utils.getCurrentTime(offset)


    fun getCurrentDateTime(
        offset: DateTimeSpan = getTimeOffset()
    ): DateTime = look.utils.getCurrentDateTime(offset)

    fun getTimeOffset(): DateTimeSpan {
        return cacheModel.data.deviceProfile?.timeOffset ?: DateTimeSpan()
    }

    fun getCustomLocationSetting(): CustomLocationSetting {
        return cacheModel.data.deviceProfile?.customLocation ?: CustomLocationSetting()
    }

    fun getFeatures(): Features {
        return cacheModel.data.deviceProfile?.features ?: Features()
    }
}
