/*
 * UpdateScreenSettings payload; tmp defaults to true and is its only field.
 */
package look.model.ui

data class PayloadScreenSettings(val tmp: Boolean = true) :
  LookCallbackPayload(EnumCallbackType.UpdateScreenSettings)
