/*
 * Removes one trailing '|' terminator from a message, so "ok|" becomes "ok".
 */
@file:JvmName("CoreSocketKt")

package look.utils.socket

private const val TAG = "CoreSocket"

internal fun String.cutEnd(): String {
    var msg = this
    if (msg.endsWith("|"))
        msg = msg.substring(0, msg.length - 1)
    return msg
}
