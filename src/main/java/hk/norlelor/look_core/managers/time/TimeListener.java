/*
 * Called by TimeManager on the main thread; the listener reads the time itself.
 */
package hk.norlelor.look_core.managers.time;

public interface TimeListener {
    void onDateUpdated();
}
