package look.model

import kotlinx.serialization.Serializable

// Command asking for the content to be reloaded.
@Serializable
class CommandReloadContent(val data: CommandReloadContentData): Command(CommandType.ReloadContent)
