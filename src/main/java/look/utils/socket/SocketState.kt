/*
 * Names the connection stages from closed through opened to identified.
 */
package look.utils.socket

internal enum class SocketState {
    closed, opened, identified
}
