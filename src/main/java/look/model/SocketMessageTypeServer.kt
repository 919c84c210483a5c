/*
 * Pairs each constant with a fixed string, kept in message.
 */
package look.model

enum class SocketMessageTypeServer(val message: String) {
    MessageAccepted("messageAccepted"),
    HeartBeat("heartBeat"),
    Command("command"),
    Error("error"),
    /**
     * Uses the same string as ConnectionClose in SocketMessageTypeClient.
     */
    ServerCloseConnection("closeConnection")
}
