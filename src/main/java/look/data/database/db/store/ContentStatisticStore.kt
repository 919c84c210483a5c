/*
 * Holds one row with a content id, a show time and a show total; toString prints each field on its
 * own line.
 */
package look.data.database.db.store

data class ContentStatisticStore(
  val contentId: String,
  val showTime: Long,
  val showTotal: Long
) {
  override fun toString(): String = """
  |ContentStatisticStore [
  |  contentId: $contentId
  |  showTime: $showTime
  |  showTotal: $showTotal
  |]
  """.trimMargin()
}
