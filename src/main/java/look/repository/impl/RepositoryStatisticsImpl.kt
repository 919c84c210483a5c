/*
 * Keeps running display statistics for four kinds of item (content, widget, cycle and script),
 * each in its own table reached through the query objects on providerDB.db. Each update reads the
 * current row for an id, adds the new amounts and writes the result back with insertValue, so the
 * read must come before the write. getStatistic merges all four tables into one list, and
 * deleteStatistic empties all four. Every database call goes through safe calls, so when db is
 * null, reads return id-only objects or empty lists, and writes and removals do nothing.
 */
package look.repository.impl

import look.data.database.ProviderDB
import look.model.ContentStat
import look.model.CycleStat
import look.model.ScriptStat
import look.model.StatInfo
import look.model.WidgetStat
import look.repository.RepositoryStatistics
import look.utils.kodein
import org.kodein.di.erased.instance

class RepositoryStatisticsImpl : RepositoryStatistics {

    /**
     * Resolved from the kodein container through a property delegate the first time it is used,
     * not when the repository is built.
     */
    private val providerDB: ProviderDB by kodein.instance()

    /**
     * Adds the deltas to the stored totals: stored showtime 120 and showtotal 3, called with
     * showTime 30 and showTotal 1, writes 150 and 4. With no stored row, the sums start from the
     * id-only object's default values.
     */
    override fun updateContentStatistic(id: String, showTime: Long, showTotal: Long) {
        val stat = readContentStatistics(id)
        writeContentStatistics(stat.copy(
                showtime = stat.showtime + showTime,
                showtotal = stat.showtotal + showTotal
        ))
    }

    /**
     * Only showtotal grows here; copy carries the stored showtime over unchanged, and
     * writeWidgetStatistics still writes it back.
     */
    override fun updateWidgetStatistic(id: String, showTotal: Long) {
        val stat = readWidgetStatistics(id)
        writeWidgetStatistics(stat.copy(showtotal = stat.showtotal + showTotal))
    }

    override fun updateCycleStatistic(id: String, showTime: Long, showTotal: Long) {
        val stat = readCycleStatistics(id)
        writeCycleStatistics(stat.copy(
                showtime = stat.showtime + showTime,
                showtotal = stat.showtotal + showTotal)
        )
    }

    override fun updateScriptStatistic(id: String, showTime: Long, showTotal: Long) {
        val stat = readScriptStatistics(id)
        writeScriptStatistics(stat.copy(
                showtime = stat.showtime + showTime,
                showtotal = stat.showtotal + showTotal)
        )
    }

    /**
     * Iterable.union builds an insertion-ordered set, so the list holds content entries first,
     * then widget, cycle and script entries. Any elements that are equal under their equals appear
     * only once.
     */
    override fun getStatistic(): List<StatInfo> {
        return readAllContentStatistics()
                .union(readAllWidgetStatistics())
                .union(readAllCycleStatistics())
                .union(readAllScriptStatistics())
                .toList()
    }

    /**
     * Each table is cleared by its own call; if one call throws, the tables after it keep their
     * rows.
     */
    override fun deleteStatistic() {
        removeContentStatistics()
        removeWidgetStatistics()
        removeCycleStatistics()
        removeScriptStatistics()
    }

    /**
     * executeAsOneOrNull returns null both when no row matches and, through the safe calls, when
     * db is null. Either way the method falls back to an object built from the id alone, so
     * callers never get null.
     */
    private fun readContentStatistics(contentID: String): ContentStat {
        val result = providerDB.db
                ?.contentStatisticStoreQueries
                ?.selectOne(contentID)
                ?.executeAsOneOrNull()

        return if (result != null)
            ContentStat(
                    result.contentId,
                    result.showTime,
                    result.showTotal
            )
        else
            ContentStat(
                    contentID
            )
    }

    /**
     * Both an empty table and a null db produce an empty list.
     */
    private fun readAllContentStatistics(): List<ContentStat> {
        val result = providerDB.db
                ?.contentStatisticStoreQueries
                ?.selectAll()
                ?.executeAsList()

        return result?.map {
            ContentStat(
                    it.contentId,
                    it.showTime,
                    it.showTotal) } ?: emptyList()
    }

    /**
     * When db is null the write is skipped without any error, so the update that called it is
     * lost.
     */
    private fun writeContentStatistics(stat: ContentStat) {
        providerDB.db
                ?.contentStatisticStoreQueries
                ?.insertValue(
                        stat.contentId,
                        stat.showtime,
                        stat.showtotal
                )
    }

    private fun removeContentStatistics() {
        providerDB.db
                ?.contentStatisticStoreQueries
                ?.removeAll()
    }

    /**
     * Follows the same fallback as readContentStatistics: with no matching row or no db, it
     * returns WidgetStat built from widgetID alone.
     */
    private fun readWidgetStatistics(widgetID: String): WidgetStat {
        val result = providerDB.db
                ?.widgetStatisticStoreQueries
                ?.selectOne(widgetID)
                ?.executeAsOneOrNull()

        return if (result != null)
            WidgetStat(
                    result.widgetId,
                    result.showTime,
                    result.showTotal
            )
        else
            WidgetStat(
                    widgetID
            )
    }

    /**
     * Returns an empty list when db is null.
     */
    private fun readAllWidgetStatistics(): List<WidgetStat> {
        val result = providerDB.db
                ?.widgetStatisticStoreQueries
                ?.selectAll()
                ?.executeAsList()

        return result?.map {
            WidgetStat(
                    it.widgetId,
                    it.showTime,
                    it.showTotal) } ?: emptyList()
    }

    private fun writeWidgetStatistics(stat: WidgetStat) {
        providerDB.db
                ?.widgetStatisticStoreQueries
                ?.insertValue(
                        stat.widgetId,
                        stat.showtime,
                        stat.showtotal
                )
    }

    /**
     * Leaves the other three tables untouched.
     */
    private fun removeWidgetStatistics() {
        providerDB.db
                ?.widgetStatisticStoreQueries
                ?.removeAll()
    }

    /**
     * With no matching row or no db, it returns CycleStat built from cycleId alone.
     */
    private fun readCycleStatistics(cycleId: String): CycleStat {
        val result = providerDB.db
                ?.cycleStatisticStoreQueries
                ?.selectOne(cycleId)
                ?.executeAsOneOrNull()

        return if (result != null)
            CycleStat(
                    result.cycleId,
                    result.showTime,
                    result.showTotal
            )
        else
            CycleStat(
                    cycleId
            )
    }

    private fun readAllCycleStatistics(): List<CycleStat> {
        val result = providerDB.db
                ?.cycleStatisticStoreQueries
                ?.selectAll()
                ?.executeAsList()

        return result?.map {
            CycleStat(
                    it.cycleId,
                    it.showTime,
                    it.showTotal) } ?: emptyList()
    }

    /**
     * When db is null the write is skipped silently.
     */
    private fun writeCycleStatistics(stat: CycleStat) {
        providerDB.db
                ?.cycleStatisticStoreQueries
                ?.insertValue(
                        stat.cycleId,
                        stat.showtime,
                        stat.showtotal
                )
    }

    private fun removeCycleStatistics() {
        providerDB.db
                ?.cycleStatisticStoreQueries
                ?.removeAll()
    }

    /**
     * With no matching row or no db, it returns ScriptStat built from scriptId alone, so
     * updateScriptStatistic sums from its defaults.
     */
    private fun readScriptStatistics(scriptId: String): ScriptStat {
        val result = providerDB.db
                ?.scriptStatisticStoreQueries
                ?.selectOne(scriptId)
                ?.executeAsOneOrNull()

        return if (result != null)
            ScriptStat(
                    result.scriptId,
                    result.showTime,
                    result.showTotal
            )
        else
            ScriptStat(
                    scriptId
            )
    }

    /**
     * Returns an empty list when db is null, so getStatistic just leaves out script entries.
     */
    private fun readAllScriptStatistics(): List<ScriptStat> {
        val result = providerDB.db
                ?.scriptStatisticStoreQueries
                ?.selectAll()
                ?.executeAsList()

        return result?.map {
            ScriptStat(
                    it.scriptId,
                    it.showTime,
                    it.showTotal) } ?: emptyList()
    }

    private fun writeScriptStatistics(stat: ScriptStat) {
        providerDB.db
                ?.scriptStatisticStoreQueries
                ?.insertValue(
                        stat.scriptId,
                        stat.showtime,
                        stat.showtotal
                )
    }

    /**
     * Last of the four removals run by deleteStatistic; it does nothing when db is null.
     */
    private fun removeScriptStatistics() {
        providerDB.db
                ?.scriptStatisticStoreQueries
                ?.removeAll()
    }
}
