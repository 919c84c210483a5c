package look.model

import kotlinx.serialization.Serializable

/**
 * A command the server sends through the socket, parsed from CommandRAW by its type.
 */
@Serializable
abstract class Command(val type: CommandType)
