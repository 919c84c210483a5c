/*
 * NoConnection payload; isInitialized is false unless the sender sets it.
 */
package look.model.ui

data class PayloadNoConnection(val isInitialized: Boolean = false) :
  LookCallbackPayload(EnumCallbackType.NoConnection)
