package look.model

import kotlinx.serialization.Serializable

/**
 * The settings a content component plays with; one subclass a content kind.
 */
@Serializable
sealed class ContentSettings
