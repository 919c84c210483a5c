/*
 * Preset LogType lists for Logger.init: the release list drops Debug, and testDebug drops Http,
 * Socket and Sync.
 */
@file:JvmName("LoggerKt")

package look.utils

val allTypesRelease = LogType.values().filter { t -> t != LogType.Debug }.toList()
val allTypesDebug = LogType.values().toList()
val testDebug = LogType.values().filter { t -> t != LogType.Http && t != LogType.Socket && t != LogType.Sync }.toList()
