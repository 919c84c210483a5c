/*
 * Restart payload; soft is true unless the sender passes false.
 */
package look.model.ui

data class PayloadRestart(val soft: Boolean = true) :
  LookCallbackPayload(EnumCallbackType.Restart)
