/*
 * Holds app-wide fixed values: server and socket addresses, orientation names, disk reserves,
 * delays and defaults; all are compile-time constants except the storage path.
 */
package look.model

import look.utils.StorageHelper

object Constants {
    private const val PROTOCOL: String = "https://"

    const val SERVER_PRODUCTION: String = "api.screenvendor.example"
    const val SERVER_TEST: String = "development.screenvendor.example"
    const val SOCKET_PORT: String = "8987"
    const val DOMAIN_PRODUCTION: String = "app.screenvendor.example"
    const val API_VERSION: String = "/api/v0/"
    /**
     * Socket addresses carry no protocol and give host:port, e.g. api.screenvendor.example:8987.
     */
    const val SOCKET_URL_PRODUCTION: String = "${SERVER_PRODUCTION}:${SOCKET_PORT}"
    const val SERVER_URL_PRODUCTION: String = "${PROTOCOL}${SERVER_PRODUCTION}${API_VERSION}"
    const val SERVER_URL_TEST: String = "${PROTOCOL}${SERVER_TEST}${API_VERSION}"
    const val SOCKET_URL_TEST: String = "${SERVER_TEST}:${SOCKET_PORT}"

    const val ORIENTATION_LANDSCAPE = "landscape"
    const val ORIENTATION_PORTRAIT = "portrait"

    /**
     * 200 MiB, which is 209,715,200 bytes and within Int range.
     */
    const val RESERVED_DISK_SPACE_BYTES: Int = 200 * 1024 * 1024
    const val RESERVED_DISK_SPACE_FOR_FW_UPDATE_BYTES: Long = 0

    const val CHECK_DISK_SPACE_DELAY: Long = 2000L

    const val LABEL_LOGO_NAME = "label_logo"

    /**
     * Computed when the object first initialises, so it cannot be const; JvmField exposes it to
     * Java as a plain static field.
     */
    @JvmField
    val INTERNAL_STORAGE: String = StorageHelper().internalStoragePath

    const val TEST_TAG = "!!!TEST!!!"

    const val CONTROL_AUDIO_CONTENT_DURATION = false
    const val CONTROL_VIDEO_CONTENT_DURATION = true

    const val DEFAULT_SCREEN_VOLUME: Long = 50

    /**
     * Fifteen minutes, or 900,000 ms.
     */
    const val SYNC_DELAY_MILLIS: Long = 15 * 60 * 1000

    const val SOCKET_RECONNECT_DELAY_MILLIS = 5_000L
    const val AUTH_RETRY_DELAY_MILLIS: Long = 5_000

    /**
     * Thirty minutes, or 1,800,000 ms.
     */
    const val PUSH_UPDATE_DELAY_MILLIS: Long = 30L * 60L * 1000L
}
