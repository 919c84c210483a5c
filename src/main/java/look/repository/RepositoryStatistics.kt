package look.repository

import look.model.StatInfo

/**
 * Contract for counting displays per widget, script, cycle and content id. showTotal defaults to
 * 1, and only widget updates take no showTime.
 */
interface RepositoryStatistics {
    fun updateWidgetStatistic(id: String, showTotal: Long = 1)
    fun updateScriptStatistic(id: String, showTime: Long, showTotal: Long = 1)
    fun updateCycleStatistic(id: String, showTime: Long, showTotal: Long = 1)
    fun updateContentStatistic(id: String, showTime: Long, showTotal: Long = 1)
    fun deleteStatistic()

    fun getStatistic(): List<StatInfo>
}
