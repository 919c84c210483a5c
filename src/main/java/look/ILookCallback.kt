/*
 * Callback contract that receives payloads and reports last-interaction timestamps, optionally per
 * layer ID.
 */
package look

import look.model.ui.LookCallbackPayload

interface ILookCallback {
    fun onCallback(payload: LookCallbackPayload)
    fun getLastInteractionTS(layerID: String? = null): Long
}
