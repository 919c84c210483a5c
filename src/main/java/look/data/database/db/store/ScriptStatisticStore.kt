/*
 * Holds one row with a script id, a show time and a show total; toString prints each field on its
 * own line.
 */
package look.data.database.db.store

data class ScriptStatisticStore(
  val scriptId: String,
  val showTime: Long,
  val showTotal: Long
) {
  override fun toString(): String = """
  |ScriptStatisticStore [
  |  scriptId: $scriptId
  |  showTime: $showTime
  |  showTotal: $showTotal
  |]
  """.trimMargin()
}
