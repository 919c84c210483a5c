/*
 * Sends UI messages to the current UIHandler, or queues them while none is set. setUIHandler
 * flushes the queue in arrival order. It and notifyHandlers hold the same lock, so no message
 * slips between queueing and flushing.
 */
package hk.norlelor.look_core;

import java.util.ArrayList;
import java.util.List;

class UINotifier
{
    private final List<UIHandler.Msg> mPostponedMsgs = new ArrayList<>();
    private UIHandler mHandler = null;

    public synchronized void setUIHandler(UIHandler handler)
    {
        mHandler = handler;
        if (mPostponedMsgs.size() != 0)
        {
            sendPostponedMsgs();
        }
    }

    public UIHandler getUIHandler()
    {
        return mHandler;
    }

    public boolean hasUIHandler()
    {
        return mHandler != null;
    }

    public synchronized void removeUIHandler()
    {
        // After removal, new messages are queued again until the next setUIHandler.
        mHandler = null;
    }

    public synchronized void notifyHandlers(UIHandler.Msg msg)
    {
        if (mHandler != null)
        {
            mHandler.send(msg);
        } else
        {
            mPostponedMsgs.add(msg);
        }
    }

    private void sendPostponedMsgs()
    {
        if (mHandler != null)
        {
            // Runs with the lock held by setUIHandler and sends from the head, so messages keep
            // their original order.
            while (mPostponedMsgs.size() > 0)
            {
                mHandler.send(mPostponedMsgs.get(0));
                mPostponedMsgs.remove(0);
            }
        }
    }
}
