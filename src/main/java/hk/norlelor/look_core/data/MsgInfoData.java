/*
 * Records a message type together with its time value.
 */
package hk.norlelor.look_core.data;

import java.util.Objects;

public class MsgInfoData {

    public String mMsgType;
    public long mMsgTime;

    public MsgInfoData(String msgType, long msgTime) {
        mMsgType = msgType;
        mMsgTime = msgTime;
    }

    //region override
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MsgInfoData msgInfoData = (MsgInfoData) o;
        // Both fields must match for equality, so the same type at a different time gives a
        // different entry.
        return mMsgTime == msgInfoData.mMsgTime && Objects.equals(mMsgType, msgInfoData.mMsgType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mMsgType, mMsgTime);
    }
    //endregion
}
