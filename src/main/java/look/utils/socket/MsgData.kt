/*
 * Pairs a message type with an optional payload of any kind, defaulting to null.
 */
package look.utils.socket

data class MsgData(val type: MsgType, val data: Any? = null)
