/*
 * Suspending callbacks that CoreSocket calls on connect, on a read or write failure, and for each
 * received message.
 */
package look.utils.socket

interface SocketListener {
    suspend fun onSocketOpen()
    suspend fun onSocketError()
    suspend fun onSocketMsg(text: String)
}
