/*
 * Pairs each constant with a fixed string, kept in message.
 */
package look.model

enum class SocketMessageTypeClient(val message: String) {
    Identification("identification"),
    ConnectionClose("closeConnection"),
    CurrentContent("currentContent"),
    ContentStart("contentStart"),
    ContentEnd("contentEnd"),
    CurrentConfig("currentConfig"),
    /**
     * Uses the same string as MessageAccepted in SocketMessageTypeServer.
     */
    CommandResponse("messageAccepted")
}
