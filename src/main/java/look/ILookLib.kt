package look

import look.model.ConfigData
import look.model.DeviceInfo
import look.utils.UIEvent
import look.utils.layout.SettingsManager

/**
 * init takes device info and config; onResume hands over the callback, and onPause marks the
 * library as no longer needed.
 */
interface ILookLib {
    /**
     * Initializes the library with device info and configuration
     */
    fun init(info: DeviceInfo, config: ConfigData)

    /**
     * Should be called when application is resumed
     * @param callback interface for receiving callbacks from the library
     */
    fun onResume(callback: ILookCallback)

    /**
     * Should be called when application is paused or dismissed
     * (and the library is no more needed)
     */
    fun onPause()

    /**
     * Should be called when any meaningful user event
     * occurred (anything but scrolling/moving).
     * @param event identifies type of the event
     */
    fun onEvent(event: UIEvent)

    /**
     * Interface for accessing any SettingsManager function
     */
    val settings: SettingsManager
}
