package look.utils.download.providers


import look.data.memorycache.CacheModel
import look.model.ContentData
import look.model.ScheduleCycleData
import look.model.util.items
import look.utils.kodein
import look.utils.items.DownloadItem
import look.utils.items.DownloadItemManager
import look.utils.items.LabelManager
import look.utils.items.SoftwareManager
import look.utils.layout.SchedulingHelper
import org.kodein.di.erased.instance

/**
 * An object for providing schedule data including timelines, cycles, contents, and download items.
 * This provider interacts with cache, scheduling helper, download item manager, software manager,
 * and label manager to collect and manage download items for various content types.
 *
 */
object DownloadScheduleProvider {
    // Instance of CacheModel retrieved using Kodein dependency injection
    private val cacheModel: CacheModel by kodein.instance<CacheModel>()

    // Instance of SchedulingHelper retrieved using Kodein dependency injection
    private val scheduleHelper: SchedulingHelper by kodein.instance<SchedulingHelper>()

    // Instance of DownloadItemManager retrieved using Kodein dependency injection
    private val downloadItemManager: DownloadItemManager by kodein.instance<DownloadItemManager>()

    // Instance of SoftwareManager retrieved using Kodein dependency injection
    private val softwareManager: SoftwareManager by kodein.instance<SoftwareManager>()

    // Instance of LabelManager retrieved using Kodein dependency injection
    private val labelManager: LabelManager by kodein.instance<LabelManager>()

    /**
     * Collects a list of download items based on the current state of the device profile, timelines, cycles,
     * and content assigned to them.
     *
     * The order of collection of items is:
     *   - Current firmware item
     *   - Current Label
     *   - Current cycle items
     *   - Default content
     *   - Items for all cycles in the current timeline not including the current
     *   - Items from the next timelines
     *
     * @return A list of DownloadItems that represent downloadable content
     */
    fun collectItems(): List<DownloadItem> {
        // Initialize an empty list to store DownloadItems
        val order = mutableListOf<DownloadItem>()

        // Add the current downloadable software version if available
        softwareManager.getDownloadItem()?.let { order.add(it) }

        // Add the current label icon by calling the addToOrder
        labelManager.getLabelIcon()?.let { addToOrder(it, order) }

        // Retrieve the current timeline
        val timeline = scheduleHelper.getCurrentTimeline()
        // Without a current timeline, only the default content is collected here. Items from the
        // following timelines are still appended after this branch in both cases.
        if (timeline != null) {
            // Retrieve the current cycle from the scheduler
            val cycle = scheduleHelper.getCurrentCycle()
            // When there is no current cycle, the filter below matches no cycleId against null and
            // keeps every cycle of the timeline. With a current cycle, its items are queued first
            // and it is skipped later.
            if (cycle != null) {
                // If a cycle exists, collect its items by calling collectCycleItems
                collectCycleItems(cycle, order)
            }

            // If the device profile is not null, retrieve its default content
            cacheModel.data.deviceProfile?.defaultContent?.let { content ->
                // Retrieve available items associated with this content data. Only get available items.
                content.items(cacheModel, downloadItemManager::shouldDownload, true)?.forEach { item ->
                    addToOrder(item, order)
                }
            }

            // Iterate over all cycles of the current timeline except the current cycle
            timeline.cycles.filter { it.cycleId != cycle?.cycleId }.forEach { cycle ->
                // Collect items for each cycle by calling collectCycleItems
                collectCycleItems(cycle, order)
            }
        } else  {
            // If no timeline is available, collect default content if specified
            cacheModel.data.deviceProfile?.defaultContent?.let { content ->
                // Retrieve available items associated with this content data. Only get available items.
                content.items(cacheModel, downloadItemManager::shouldDownload, true)?.forEach { item ->
                    addToOrder(item, order)
                }
            }
        }

        // Iterate over timelines that follow the current timeline
        scheduleHelper.getNextTimelineOrder().forEach { timeline ->
            // Collect items for all cycles in each subsequent timeline
            timeline.cycles.forEach { cycle ->
                collectCycleItems(cycle, order)
            }
        }

        // Return the collected list of DownloadItems
        return order.distinctBy { it.id() }
    }

    /**
     * Collects items for a given cycle by iterating over the content items assigned to the cycle,
     * adding them to the download order if they meet the criteria.
     *
     * @param cycle The cycle from which content items are collected
     * @param order The list that accumulates DownloadItems
     */
    private fun collectCycleItems(cycle: ScheduleCycleData, order: MutableList<DownloadItem>) {
        // Retrieve ContentItems for the given cycle and iterate over them
        val items = cycle.items(cacheModel, downloadItemManager::shouldDownload, true)

        // sort the items so that the ones marked with blocked is added at the end.
        if (items.size > 1) {
            // sortBy is stable and false sorts before true, so unblocked items come first and each
            // group keeps the order returned by items(). Lists of zero or one item are left as
            // they are.
            items.sortBy { (it as? ContentData)?.blocked ?: false }
        }

        // add the first item if it exists. It will be in the highest download priority
        items.firstOrNull()?.let {
            // The first item is added here and again by the loop below. The final distinctBy keeps
            // only the first copy of each id, so this early add holds its place ahead of the
            // cycle's script items.
            addToOrder(it, order)
        }

        // add the script assigned to the cycle layout (if it exists). Scripts that are part of
        // cycles will be processed in this list instead of below.
        cacheModel.getAssignedScript(cycle.layoutId)?.let { script ->
            script.items(cacheModel, downloadItemManager::shouldDownload, true).forEach { item ->
                addToOrder(item, order)
            }
        }

        // add all other cycle items in the download priority order
        items.forEach { item ->
            addToOrder(item, order)
        }
    }

    /**
     * Adds a DownloadItem to the given list in the appropriate order. If the item is a ContentItem
     * and its data is a generic cycle or a script, it processes these in a nested manner.
     *
     * @param item The DownloadItem to be added
     * @param order The list to which the DownloadItem is added
     */
    private fun addToOrder(item: DownloadItem, order: MutableList<DownloadItem>) {
        // Check if the item is a ContentData
        if (item is ContentData) {
            // Handle the case when the data is a generic cycle
            if (item.isCycle()) {
                // The cycle entry itself is never added. Its contents are expanded in place only
                // when the cycle passes shouldDownload, so a rejected cycle drops all of its
                // nested items too.
                if (downloadItemManager.shouldDownload(item)) {
                    // Add all items within this cycle by calling addToOrder
                    cacheModel.getCycleContent(item.id()).forEach { addToOrder(it, order) }
                }
            } else if (item.isScript()) {
                // As with cycles, only the script's items are queued, and only when the script
                // passes shouldDownload. A script with no assigned content adds nothing.
                if (downloadItemManager.shouldDownload(item)) {
                    // Add all items within this script
                    cacheModel.getAssignedScript(item.id())?.let { script ->
                        script.items(cacheModel, downloadItemManager::shouldDownload).forEach { item ->
                            addToOrder(item, order)
                        }
                    }
                }
            } else {
                // Add the item to the order using downloadItemManager
                downloadItemManager.addToOrder(item, order)
            }
        } else {
            // Add the non-ContentData item to the order using downloadItemManager
            downloadItemManager.addToOrder(item, order)
        }
    }
}
