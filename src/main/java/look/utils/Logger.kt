/*
 * Filters log messages by type and passes them to LoggerNative for console and file output. Each
 * message carries the thread name and type, and file lines also get an HH:mm:ss:SSS local-time
 * prefix.
 */
package look.utils

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTimeTz

object Logger {
    private const val dateFormat = "HH:mm:ss:SSS"
    private var logConsole = false
    /**
     * Starts empty, so log drops every message until init supplies a type list; console output
     * starts off and file output starts on.
     */
    private var types: List<LogType> = emptyList()
    private var logFile = true

    fun init(logFile: Boolean, logConsole: Boolean, types: List<LogType> = allTypesRelease) {
        Logger.logFile = logFile
        Logger.logConsole = logConsole
        Logger.types = types
    }

    fun log(type: LogType = LogType.Other, tag: String, message: String) {
        val msg = LoggerNative.getThreadName() + " : " + type.name + " : " + message + "\n"
        if (types.contains(type)) {
            if (logConsole) {
                LoggerNative.logConsole(tag, msg)
            }
            if (logFile) {
                LoggerNative.logFile(timeString + " " + tag + " : " + msg)
            }
        }
    }

    fun console(tag: String, message: String) {
        LoggerNative.logConsole(tag, message)
    }

    private val timeString: String
        get() = DateFormat(dateFormat).format(DateTimeTz.nowLocal())

}
