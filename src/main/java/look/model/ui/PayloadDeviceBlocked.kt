/*
 * DeviceBlocked payload; tmp defaults to true and is its only field.
 */
package look.model.ui

data class PayloadDeviceBlocked(val tmp: Boolean = true) :
  LookCallbackPayload(EnumCallbackType.DeviceBlocked)
