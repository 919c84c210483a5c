/*
 * Holds one row with a cycle id, a show time and a show total; toString prints each field on its
 * own line.
 */
package look.data.database.db.store

data class CycleStatisticStore(
  val cycleId: String,
  val showTime: Long,
  val showTotal: Long
) {
  override fun toString(): String = """
  |CycleStatisticStore [
  |  cycleId: $cycleId
  |  showTime: $showTime
  |  showTotal: $showTotal
  |]
  """.trimMargin()
}
