/*
 * Holds one row with a local id, a folder, an actual time string and three optional values: server
 * id, planned label and planned time; toString prints each field on its own line.
 */
package look.data.database.db.store

data class ScreenshotsStore(
  val localId: String,
  val folder: String,
  val actualTime: String,
  val serverId: String?,
  val plannedLabel: String?,
  val plannedTime: Double?
) {
  override fun toString(): String = """
  |ScreenshotsStore [
  |  localId: $localId
  |  folder: $folder
  |  actualTime: $actualTime
  |  serverId: $serverId
  |  plannedLabel: $plannedLabel
  |  plannedTime: $plannedTime
  |]
  """.trimMargin()
}
