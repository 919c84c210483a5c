/*
 * The kinds of status push; the handler sends GPSStatus after a position change.
 */
package look.utils

enum class UpdateType {
    Full,
    DownloadStatus,
    NetworkStatus,
    GPSStatus;
}
