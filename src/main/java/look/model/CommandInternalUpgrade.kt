package look.model

import kotlinx.serialization.Serializable

/**
 * Install the package file at path.
 */
@Serializable
class CommandInternalUpgrade(val path: String) : Command(CommandType.InternalUpgrade)
