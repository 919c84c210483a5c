/*
 * SleepMode payload; sleep has no default, so each sender must set it.
 */
package look.model.ui

data class PayloadSleepMode(val sleep: Boolean) :
  LookCallbackPayload(EnumCallbackType.SleepMode)
