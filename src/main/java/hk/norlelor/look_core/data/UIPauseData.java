/*
 * Pairs a pause reason, NONE by default, with optional data. Two instances are equal when their
 * reasons match and their data are equal by Objects.equals, so two null data count as equal.
 * hashCode uses the same two fields, so equal instances share a hash.
 */
package hk.norlelor.look_core.data;

import java.util.Objects;

public class UIPauseData {
    public UI_PAUSE_REASON mReason = UI_PAUSE_REASON.NONE;
    public Object mData;

    public UIPauseData() {}
    public UIPauseData(UI_PAUSE_REASON reason) {mReason = reason;}
    public UIPauseData(UI_PAUSE_REASON reason, Object data) {
        mReason = reason;
        mData = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UIPauseData that = (UIPauseData) o;
        return mReason == that.mReason &&
                Objects.equals(mData, that.mData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mReason, mData);
    }
}
