package look.data.memorycache

/**
 * Stores an uptime in milliseconds, which stays zero until setTime assigns it.
 */
class CacheUptime {
    var uptime: Long = 0
        private set

    infix fun setTime(timeMillis: Long) {
        uptime = timeMillis
    }
}
