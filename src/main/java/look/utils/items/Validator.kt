/*
 * Decides whether content, cycles and scripts may be shown or downloaded. Each check combines a
 * lifetime window, tested against the settings clock, with a tag rule, tested against the cached
 * profile. Display checks also reject blocked items. Download checks ignore the blocked flag and
 * the start time, so an item can be fetched before its window opens.
 */
package look.utils.items

import com.soywiz.klock.DateTimeSpan

import look.data.memorycache.CacheModel
import look.model.BaseCycleData
import look.model.ContentData
import look.model.ContentRule
import look.model.DateTimeInterval
import look.model.Script
import look.model.util.hasTags
import look.utils.kodein
import look.utils.layout.SettingsManager

import org.kodein.di.erased.instance

class Validator {
    private val settingsManager : SettingsManager by kodein.instance()
    private val cacheModel : CacheModel by kodein.instance()

    fun isValid(content: ContentData): Boolean = if (content.blocked) false
        else isValidTime(content.lifetime) && isValidRules(content.rule)

    fun isValidToDownload(content: ContentData): Boolean {
        return isValidTime(content.lifetime, true)
                && isValidRules(content.rule)
    }

    fun isValidCycle(cycle: BaseCycleData): Boolean = if (cycle.blocked) false
        else isValidTime(cycle.lifetime) && isValidRules(cycle.rule)

    fun isValidScript(script: Script): Boolean = if (script.blocked) false
        else isValidTime(script.lifetime) && isValidRules(script.rule)

    fun isValidToDownloadScript(script: Script): Boolean {
        return isValidTime(script.lifetime, true)
                && isValidRules(script.rule)
    }

    /**
     * A null lifetime always passes, and both bounds are exclusive. With start 1000 and end 2000,
     * time 1500 is valid for display and 2000 is not. For download, time 500 passes because only
     * the end is checked.
     */
    private fun isValidTime(lifetime: DateTimeInterval?, timeForDownload: Boolean = false): Boolean {
        if (lifetime == null) return true
        val time = settingsManager.getCurrentDateTime(DateTimeSpan()).unixMillis.toLong()
        return if (timeForDownload) time < lifetime.endTime
        else time < lifetime.endTime && time > lifetime.startTime
    }

    /**
     * Action 0 requires the profile to have the rule's tags, and any other action requires it not
     * to. A missing profile counts as having no tags, so action 0 fails and every other action
     * passes.
     */
    private fun isValidRules(rule: ContentRule?): Boolean {
        if (rule == null) return true
        val profileTags = cacheModel.profile?.hasTags(rule.tags) ?: false
        return if (rule.action == 0) profileTags else !profileTags
    }
}
