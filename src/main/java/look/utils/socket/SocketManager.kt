/*
 * Declares socket management: setup, refresh, network-state updates, sending content and config
 * events, and closing with an optional suspending block that defaults to doing nothing.
 */
package look.utils.socket

interface SocketManager {
    fun init()
    fun updateSocket()
    fun updateNWState(state:Boolean)
    fun sendCurrentContent(currentContentId:String)
    fun closeSocket(block:suspend ()->Unit={})
    fun sendConfig(currentConfig: String)
    fun sendContentStart(currentContentId: String)
    fun sendContentEnd(currentContentId: String)
}
