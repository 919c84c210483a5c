/*
 * Keeps four timers in step with the cached device profile: sleep, download restriction and silent
 * mode are switched on or off by daily time windows, and a daily restart event is scheduled. Each
 * window timer calls updateTimers again when it fires, so the schedule renews itself from the
 * latest profile. release stops all timers whenever the device state or profile rules scheduling
 * out.
 */
package look.utils.profile

import com.soywiz.klock.days

import look.data.memorycache.CacheModel
import look.model.Events
import look.model.ProfileData
import look.model.RestartType
import look.model.TimeInterval
import look.model.ui.PayloadRestart
import look.utils.EventBus
import look.utils.LogType
import look.utils.Logger
import look.utils.Timer
import look.utils.getCurrentTime
import look.utils.kodein
import look.utils.nextDay
import look.utils.prevDay
import look.utils.layout.StateHelper

import org.kodein.di.erased.instance

private const val TAG = "ProfileManager"

class ProfileManager {
    private val cacheModel by kodein.instance<CacheModel>()
    private val stateHelper by kodein.instance<StateHelper>()
    private val eventBus by kodein.instance<EventBus>()

    private val sleepTimer = Timer()
    private val downloadTimer = Timer()
    private val silentModeTimer =
        Timer()

    private val restartTimer = Timer()

    /**
     * Stops every timer when the device is uninitialized, has no money, is blocked or has no
     * cached profile.
     */
    fun updateTimers() {
        if (!stateHelper.isInitialized() || stateHelper.noMoney || stateHelper.deviceBlocked) {
            release()
            return
        }

        Logger.log(LogType.Debug, TAG, "updateTimers()")
        val profile = cacheModel.data.deviceProfile

        if (profile == null) {
            release()
            return
        }

        updateSleepModeTimer(profile)
        updateDownloadModeTimer(profile)
        updateRestartTimer(profile)
        updateSilentModeTimer(profile)
    }

    fun release() {
        sleepTimer.stop()
        downloadTimer.stop()
        silentModeTimer.stop()
        restartTimer.stop()
    }

    /**
     * A null new profile gives false, and a missing cached profile gives true. Otherwise only
     * orientation, volume, brightness or watermark changes count.
     */
    fun shouldUpdateUI(newProfile: ProfileData?): Boolean {
        if (newProfile == null)
            return false
        val deviceProfile = cacheModel.data.deviceProfile

        if (deviceProfile == null)
            return true

        return deviceProfile.screenOrientation != newProfile.screenOrientation ||
                deviceProfile.volume != newProfile.volume ||
                deviceProfile.brightness != newProfile.brightness ||
                deviceProfile.showWatermark != newProfile.showWatermark
    }

    private fun updateSleepModeTimer(profile: ProfileData) {
        val mode = profile.sleepTimeMode
        if (!mode.isEnabled) {
            sleepTimer.stop()
            stateHelper.sleep(false)
            return
        }
        updateTimeIntervalSettings(profile, mode.time, sleepTimer) { stateHelper.sleep(it) }
    }

    private fun updateDownloadModeTimer(profile: ProfileData) {
        val mode = profile.downloadTimeMode
        if (!mode.isEnabled) {
            downloadTimer.stop()
            stateHelper.restrictDownload(false)
            return
        }
        // The flag is inverted, so downloads are restricted outside the window and allowed inside
        // it.
        updateTimeIntervalSettings(profile, mode.time, downloadTimer) { stateHelper.restrictDownload(!it) }
    }

    private fun updateSilentModeTimer(profile: ProfileData) {
        val mode = profile.volume.silenceMode
        if (!mode.isEnabled) {
            silentModeTimer.stop()
            stateHelper.silentMode(false)
            return
        }
        updateTimeIntervalSettings(profile, mode.time, silentModeTimer) { stateHelper.silentMode(it) }
    }

    private fun updateTimeIntervalSettings(
        profile: ProfileData,
        timeInterval: TimeInterval?, timer: Timer, callback: (Boolean) -> Unit
    ) {
        // A null interval leaves both the timer and the state as they were.
        timeInterval?.let {
            val time = getCurrentTime(profile.timeOffset)
            var start = it.startTime
            var end = it.endTime

            // Interval crosses midnight
            if (start > end) {
                if (time < start)
                    start = start.prevDay()
                else
                    end = end.nextDay()
            }

            if (time >= start && time <= end) {
                callback(true)
                // Fires when the window ends. For 23:00 in a 22:00 to 06:00 window this is 7
                // hours.
                timer.start((end - time).totalMilliseconds.toLong()) { updateTimers() }
            } else {
                callback(false)

                timer.start(
                    if (time < start)
                        (start - time).totalMilliseconds.toLong()
                    else
                        (1.days - (time - start)).totalMilliseconds.toLong()
                ) { updateTimers() }
            }
        }
    }

    private fun updateRestartTimer(profile: ProfileData) {
        val mode = profile.restartMode
        if (!mode.isEnabled) {
            restartTimer.stop()
            return
        }

        mode.time?.let {
            val time = getCurrentTime(profile.timeOffset)

            // Example: restart at 04:00 and now 23:00 gives the next day's 04:00 minus 23:00,
            // which is 5 hours. Equal times give a zero delay.
            val after =
                if (time > it) it.nextDay().minus(
                    time
                ).totalMilliseconds.toLong() else (it - time).totalMilliseconds.toLong()

            // The restart timer does not call updateTimers, so it is only scheduled again by a
            // later updateTimers call.
            restartTimer.start(after) {
                eventBus.sendInternalEvent(
                    Events.MsgRestart,
                    PayloadRestart(mode.type == RestartType.Soft)
                )
            }
        }
    }
}
