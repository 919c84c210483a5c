/*
 * Overlays options parsed from a JSON string onto an existing AppConfigData. Each option replaces
 * its field only when the option is present and enabled; otherwise the field's current value acts
 * as the default. Enum-like settings are read as numeric levels and mapped back through their get
 * functions.
 */
package look.utils

import look.model.AppConfigData
import look.model.AppConfigJson
import look.model.ConfigValue
import look.model.VideoImplType
import look.model.VideoPluginImplType
import look.model.WebLogLevel
import look.network.util.JsonUtil
import org.kodein.di.erased.instance

object AppConfigParser {
	private val jsonUtil: JsonUtil by kodein.instance<JsonUtil>()
	
	/**
	 * Mutates data in place; when parsing yields null, no field is overridden.
	 */
	fun validateConfigurationData(raw: String, data: AppConfigData) {
		jsonUtil.parseOrNull(AppConfigJson.serializer(), raw)?.run {
			data.webLogLevel = WebLogLevel.get(wv_log_level.getValue(data.webLogLevel.level))
			data.useLocalWebServer = use_local_web_server.getValue(data.useLocalWebServer)
			data.localWebServerPort = local_web_server_port.getValue(data.localWebServerPort)
			data.allowInternalCommands = allow_internal_commands.getValue(data.allowInternalCommands)
			data.showExtMsgs = show_msgs_info.getValue(data.showExtMsgs)
			data.showContentTimer = show_content_timer.getValue(data.showContentTimer)
			data.showNetworkState = show_network_state.getValue(data.showNetworkState)
			data.componentTransitionAboveMSec = component_transition_above_msec.getValue(data.componentTransitionAboveMSec)
			data.componentTransitionBelowMSec = component_transition_below_msec.getValue(data.componentTransitionBelowMSec)
			data.useWatchDog = use_watchdog.getValue(data.useWatchDog)
			data.watchdogTimeoutSec = watchdog_timeout_sec.getValue(data.watchdogTimeoutSec)
			data.videoSaveLastFrame = video_save_last_frame.getValue(data.videoSaveLastFrame)
			data.videoImpl = VideoImplType.get(video_impl.getValue(data.videoImpl.level))
			data.videoStreamImpl = VideoImplType.get(video_stream_impl.getValue(data.videoStreamImpl.level))
			data.videoPluginImpl = VideoPluginImplType.get(video_plugin_impl.getValue(data.videoPluginImpl.level))
		}
		// Outside run, so the user agent is normalised even when raw cannot be parsed.
		data.userAgent = data.userAgent.userAgent()
	}
	
	// Parses the option's value as T when the option is enabled; otherwise returns the default.
	private inline fun <reified T> ConfigValue?.getValue(defValue: T): T {
		// A null option, a false or null enabled flag, or a null value falls through to defValue.
		// Numeric conversion throws on non-numeric text, while toBoolean yields false for anything
		// but "true" (case-insensitive).
		if (this != null && enabled == true) value?.apply {
			(when (T::class) {
				String::class  -> this
				Int::class     -> toInt()
				Long::class    -> toLong()
				Boolean::class -> toBoolean()
				else           -> defValue
			} as T)?.run { return this }
		}
		return defValue
	}
}
