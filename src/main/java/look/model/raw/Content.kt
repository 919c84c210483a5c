/*
 * Describes one content record, including nested webhook, rule and dependency data, that
 * kotlinx.serialization can encode and decode.
 */
package look.model.raw

import kotlinx.serialization.Serializable
import look.model.ContentRule

/**
 * Only contentId, type, blocked and rule have no defaults, so under default settings decoding
 * fails when any of them is absent; rule may be null but must still appear, while every other
 * field takes its default.
 */
@Serializable
data class Content(
	val contentId: String,
	val contentTag: String = "",
	val scriptTag: String = "",
	val duration: Long = 0L,
	val title: String = "",
	val type: String,
	val contentPosition: Long = 0,
	val fileSize: Long = 0,
	val blocked: Boolean,
	val validateTime: Boolean = false,
	val rule: ContentRule?,
	val validTill: Long? = null,
	val validFrom: Long? = null,
	val socialPluginType: String? = null,
	val config: String? = null,
	val url: String? = null,
	val webhook: Webhook? = null,
	val dependentContentTag: String = "",
	val dependentContent: List<ContentDependency>? = null,
)
