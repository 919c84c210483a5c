/*
 * Lists the kinds of socket-related messages that a MsgData can carry.
 */
package look.utils.socket

enum class MsgType {
    UpdateSocket, UpdateNWState,
    SendCurrentContent,
    SendCurrentConfig,SendContentStart,SendContentEnd,
}
