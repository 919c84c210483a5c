/*
 * Describes one content item: its type, social plugin, role, source url and path, config,
 * settings, timing values and optional dependencies.
 */
package look.model.ui

import look.model.ContentRole
import look.model.ContentSettings
import look.model.ContentType
import look.model.SocialPluginType

/**
 * Only skip is a var, so it alone can change after construction; other defaults apply when
 * omitted.
 */
data class UIContentData(
    val id: String,
    val type: ContentType,
    val socialPluginType: SocialPluginType,
    val contentRole: ContentRole = ContentRole.Schedule,
    val duration: Long = 0,
    var skip: Long,
    val url: String,
    val path: String,
    val config: String?,
    val settings: ContentSettings,
    val startTime: Long = 0,
    val dependentContent: List<UIContentDependency>? = null
)
