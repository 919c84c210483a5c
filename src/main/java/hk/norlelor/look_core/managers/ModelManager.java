/*
 * Keeps at most the ten newest extended messages in arrival order, dropping the oldest when a new
 * one arrives at the limit. getMsgs hands out a copy, so callers can't change the stored list.
 */
package hk.norlelor.look_core.managers;

import hk.norlelor.look_core.data.MsgInfoData;

import java.util.ArrayList;
import java.util.List;

public class ModelManager {

    // Max size of extended messages list
    private static final int MAX_COUNT = 10;
    private List<MsgInfoData> mExtMsgs = new ArrayList<>();

    public void addMsg(MsgInfoData msg) {
        if (mExtMsgs.size() == MAX_COUNT) {
            mExtMsgs.remove(0);
        }
        mExtMsgs.add(msg);
    }

    public List<MsgInfoData> getMsgs() {
        return new ArrayList<>(mExtMsgs);
    }

    public void clearAll() {
        mExtMsgs.clear();
    }

}
