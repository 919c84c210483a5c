/*
 * Routes typed UI messages to a Handler callback and keeps a timestamp per key. A Msg pairs a
 * UI_MSGS value with an optional object. send turns it into a Message whose what is the enum
 * ordinal and whose obj is that object, and UI_MSGS.getValue maps what back to the enum.
 */
package hk.norlelor.look_core;

import android.os.Handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UIHandler extends BaseHandler<UIHandler.UI_MSGS>
{
    private Map<String, Long> interactionTSMap;

    public UIHandler(Handler.Callback cb)
    {
        super(cb);
        interactionTSMap = new HashMap<>();
    }

    public void send(Msg msg)
    {
        // Zero delay queues the message after those already waiting.
        this.send(msg, 0);
    }

    private void send(Msg msg, long delay)
    {
        sendMessageDelayed(obtainMessage(msg.getMsgId(), msg.getObject()), delay);
    }

    public static class Msg
    {
        private UI_MSGS mMsg;
        private Object mObject;

        public Msg(UI_MSGS msg)
        {
            this(msg, null);
        }

        public Msg(UI_MSGS msg, Object object)
        {
            mMsg = msg;
            mObject = object;
        }

        public UI_MSGS getMsg()
        {
            return mMsg;
        }

        public void setMsg(UI_MSGS msg)
        {
            mMsg = msg;
        }

        public int getMsgId()
        {
            // mMsg must be non-null here, or this throws NullPointerException.
            return mMsg.getId();
        }

        public Object getObject()
        {
            return mObject;
        }

        public void setObject(Object object)
        {
            mObject = object;
        }
    }

    public void clearLastInteraction()
    {
        interactionTSMap.clear();
    }

    public void setLastInteractionTS(String msg, long ts)
    {
        interactionTSMap.put(msg, ts);
    }

    /**
     * A key with no entry gives 0. A null key gives the latest time over all keys: {"a"=100,
     * "b"=250} gives 250, and an empty map gives 0.
     */
    public long getLastInteractionTS(String msg)
    {
        if (msg != null)
        {
            Long value = interactionTSMap.get(msg);
            return (value != null) ? value : 0;
        } else
        {
            return interactionTSMap.size() > 0 ? Collections.max(interactionTSMap.values()) : 0;
        }
    }

    public enum UI_MSGS
    {
        UI_PERMISSIONS,
        UI_SHOW_NO_NETWORK,
        UI_NETWORK_STATE,
        UI_SHOW_ACTIVATION_UPDATE,
        UI_DOWNLOADING,
        UI_UPDATE_SCENE,
        UI_UPDATE_CONTENT,
        UI_UPDATE_WIDGETS,
        UI_CHANGE_ORIENTATION,
        UI_ENABLE_WATERMARK,
        UI_SLEEP,
        UI_UPDATE_CONTENT_SETTINGS,
        UI_REQUEST_SCREEN_BITMAP,
        UI_WATCHDOG,
        UI_DEVICE_BLOCKED;

        /**
         * IDs are ordinals, so inserting or reordering constants changes the numbers on both
         * sides; an index outside 0..14 throws ArrayIndexOutOfBoundsException.
         */
        public static UI_MSGS getValue(int i)
        {
            return values()[i];
        }

        public int getId()
        {
            return ordinal();
        }
    }

}
