/*
 * Holds a time zone name and offset as plain public fields. Equality and hashing use both fields
 * and allow nulls through Objects, so two instances with the same pair match. copy builds a new
 * instance holding the same two references.
 */
package hk.norlelor.look_core.ui.widgets.clock;

import java.util.Objects;

public class WTimeZone {

    public String mName;
    public String mOffset;

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WTimeZone other = (WTimeZone) o;

        return Objects.equals(mName, other.mName) &&
                Objects.equals(mOffset, other.mOffset);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mName, mOffset);
    }

    public WTimeZone copy() {
        WTimeZone instance = new WTimeZone();
        instance.mName = mName;
        instance.mOffset = mOffset;

        return instance;
    }
}
