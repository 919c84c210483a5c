/*
 * Defines two one-minute timeouts of 60000 ms each, and appends the '|' terminator that
 * CoreSocket's reader splits messages on.
 */
@file:JvmName("SocketManagerImplKt")

package look.utils.socket

private const val TAG = "SocketManager"

private const val OpenTimeout: Long = 1 * 60 * 1000
private const val IdentificationTimeout: Long = 1 * 60 * 1000


internal fun String.socketFormat(): String {
    return "$this|"
}
