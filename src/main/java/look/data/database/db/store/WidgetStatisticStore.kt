/*
 * Holds one row with a widget id, a show time and a show total; toString prints each field on its
 * own line.
 */
package look.data.database.db.store

data class WidgetStatisticStore(
  val widgetId: String,
  val showTime: Long,
  val showTotal: Long
) {
  override fun toString(): String = """
  |WidgetStatisticStore [
  |  widgetId: $widgetId
  |  showTime: $showTime
  |  showTotal: $showTotal
  |]
  """.trimMargin()
}
