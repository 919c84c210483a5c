/*
 * Initialization payload; status is required, while code and domain default to null.
 */
package look.model.ui

data class PayloadInitialization(
  val status: InitializationStatus,
  val code: String? = null,
  val domain: String? = null
) : LookCallbackPayload(EnumCallbackType.Initialization)
