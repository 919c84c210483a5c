package hk.norlelor.look_core.managers;

/**
 * One watchdog event at a time: newEvent() sends it, the UI thread answers with eventHandled(). It starts
 * answered, so the first check passes.
 */
public class UIThreadWatchDog {
    private volatile boolean mEventHandled = true;

    public void newEvent() {
        mEventHandled = false;
    }

    public void eventHandled() {
        mEventHandled = true;
    }

    public boolean isEventHandled() {
        return mEventHandled;
    }
}
