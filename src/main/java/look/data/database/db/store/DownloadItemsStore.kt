/*
 * Holds one row with an item id, its type, a fails count and a status code; toString prints each
 * field on its own line.
 */
package look.data.database.db.store

data class DownloadItemsStore(
  val itemId: String,
  val type: String,
  val fails: Int,
  val status: Int
) {
  override fun toString(): String = """
  |DownloadItemsStore [
  |  itemId: $itemId
  |  type: $type
  |  fails: $fails
  |  status: $status
  |]
  """.trimMargin()
}
