/*
 * Pairs a command type with an optional payload of any type; the payload is null when the
 * one-argument constructor is used.
 */
package hk.norlelor.look_core.data;

import java.util.Objects;

public class CommandData {
    public COMMAND_TYPE mType;
    public Object mData;

    public CommandData(COMMAND_TYPE type) {
        mType = type;
    }

    public CommandData(COMMAND_TYPE type, Object data) {
        mType = type;
        mData = data;
    }

    //region override
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommandData that = (CommandData) o;
        // Payload equality is decided by the payload's own equals, and two null payloads compare
        // equal.
        return mType == that.mType && Objects.equals(mData, that.mData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mData);
    }
    //endregion
}
