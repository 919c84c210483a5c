/*
 * Dispatches events synchronously on the calling thread to callbacks registered per Events value,
 * in registration order.
 */
package look.utils

import look.model.Events

class EventBus {
    /**
     * Duplicate registrations are kept, so a callback added twice runs twice; nothing removes
     * entries.
     */
    private val listeners: MutableList<Pair<Events, (Any?) -> Unit>> = mutableListOf()

    fun sendInternalEvent(event: Events, payload: Any? = null) {
        listeners.forEach {
            if (it.first == event) {
                it.second(payload)
            }
        }
    }

    fun addListener(events: Events, callback: (Any?) -> Unit) {
        listeners.add(Pair(events, callback))
    }

}
