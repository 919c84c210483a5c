package look.model.util

import look.model.BaseAction
import look.model.BaseCycleData
import look.model.CloseableBaseAction
import look.model.ContentData
import look.model.ContentType
import look.model.raw.ContentDependency
import look.utils.items.DownloadItem

/**
 * Video and audio end by themselves; every other content is ended by the action's timer.
 */
fun ContentData.shouldControlDuration(): Boolean = type != ContentType.Video && type != ContentType.Audio

/**
 * Pages, plugins and documents take the user's touches, so the idle time is counted from the last one.
 */
fun ContentData.shouldControlInteraction(): Boolean =
    type == ContentType.HTML || type == ContentType.HTMLZIP || type == ContentType.Plugin || type == ContentType.PDF

/**
 * Content that plays from the network rather than from a downloaded file.
 */
fun ContentData.isNetworkDependent(): Boolean =
    type == ContentType.HTML || type == ContentType.VideoStream || type == ContentType.AudioStream

/**
 * The dependencies of a content that pass the filter; null when the content has none.
 */
fun getDependencies(content: ContentData, filter: (ContentDependency) -> Boolean): List<ContentDependency>? =
    content.dependentContent?.filter(filter)

/**
 * The content itself when it passes the predicate. Expanded, a cycle adds the items of its contents and a
 * script the items of the script assigned to it.
 */
fun ContentData.items(
    provider: NestedCollections,
    predicate: (DownloadItem) -> Boolean,
    order: MutableList<DownloadItem>,
    expanded: Boolean = false
) {
    if (predicate(this)) order.add(this)
    if (!expanded) return
    when {
        isCycle() -> provider.getCycleContent(contentId).forEach { it.items(provider, predicate, order, expanded) }
        isScript() -> provider.getAssignedScript(contentId)?.items(provider, order, predicate, expanded)
    }
}

fun ContentData.items(
    provider: NestedCollections,
    predicate: (DownloadItem) -> Boolean = { true },
    expanded: Boolean = false
): List<DownloadItem> = mutableListOf<DownloadItem>().apply { items(provider, predicate, this, expanded) }

/**
 * The items of the cycle's contents, in the cycle's order.
 */
fun BaseCycleData.items(
    provider: NestedCollections,
    order: MutableList<DownloadItem>,
    predicate: (DownloadItem) -> Boolean = { true },
    expanded: Boolean = false
) = contents.forEach { it.items(provider, predicate, order, expanded) }

fun BaseCycleData.items(
    provider: NestedCollections,
    predicate: (DownloadItem) -> Boolean = { true },
    expanded: Boolean = false
): MutableList<DownloadItem> = mutableListOf<DownloadItem>().apply { items(provider, this, predicate, expanded) }

fun Map<String, BaseCycleData>.items(
    provider: NestedCollections,
    order: MutableList<DownloadItem>,
    predicate: (DownloadItem) -> Boolean = { true },
    expanded: Boolean = false
) = values.forEach { it.items(provider, order, predicate, expanded) }

fun Collection<BaseAction>.items(
    provider: NestedCollections,
    order: MutableList<DownloadItem>,
    predicate: (DownloadItem) -> Boolean = { true },
    expanded: Boolean = false
) = forEach { it.items(provider, order, predicate, expanded) }

/**
 * A closeable action adds its close image, then the items of the content it shows; modifiers add nothing.
 */
fun BaseAction.items(
    provider: NestedCollections,
    order: MutableList<DownloadItem>,
    predicate: (DownloadItem) -> Boolean = { true },
    expanded: Boolean = false
) {
    if (this !is CloseableBaseAction) return
    closeImage?.image?.takeIf(predicate)?.let(order::add)
    actionContent?.items(provider, predicate, order, expanded)
}

fun CloseableBaseAction.getContent(): ContentData? = actionContent

/**
 * Whether a content's own duration runs a timer, and the time left of it in milliseconds.
 */
data class ContentDuration(val enabled: Boolean, val value: Long)

/**
 * The duration (given in seconds) less the skip (ms) already played, whatever the content's type; no timer
 * runs for a content without a duration.
 */
fun calculateDurationRegardlessType(content: ContentData, skip: Long = 0): ContentDuration =
    ContentDuration(content.duration > 0, content.duration * 1000 - skip)

/**
 * The time in milliseconds the content's timer runs: 0 (no timer) for content that ends by itself (video,
 * audio), for cycles and scripts, whose own contents rotate, and for content without a duration.
 */
fun ContentData.calculateDuration(skip: Long = 0): Long =
    if (!shouldControlDuration() || isCycle() || isScript()) 0
    else calculateDurationRegardlessType(this, skip).takeIf { it.enabled }?.value ?: 0
