/*
 * Sends handler messages keyed by an enum constant instead of a raw int. Each public send variant
 * funnels into the private send method. That method stores the constant's ordinal in Message.what
 * and the optional data in Message.obj, so the Handler.Callback must map what back to an ordinal.
 */
package hk.norlelor.look_core;

import android.os.Handler;
import android.os.Looper;

class BaseHandler<T extends Enum<T>> extends Handler {
    BaseHandler(Handler.Callback callback) {
        super(callback);
    }

    BaseHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    public void send(T messageCode) {
        send(messageCode, null, 0L);
    }

    public void send(T messageCode, Object data) {
        send(messageCode, data, 0L);
    }

    public void sendDelayed(T messageCode, long delayMillis) {
        send(messageCode, null, delayMillis);
    }

    public void sendDelayed(T messageCode, Object data, long delayMillis) {
        send(messageCode, data, delayMillis);
    }

    public void postMsg(Runnable msg) {
        post(msg);
    }

    public void postMsgDelayed(Runnable msg, long delayMillis) {
        postDelayed(msg, delayMillis);
    }

    /**
     * Because the code is the ordinal, reordering or inserting enum constants changes the codes
     * that receivers compare against. A delay of 0 still goes through the queue rather than
     * running inline.
     */
    private void send(T messageCode, Object data, long delayMillis) {
        sendMessageDelayed(obtainMessage(messageCode.ordinal(), data), delayMillis);
    }
}
