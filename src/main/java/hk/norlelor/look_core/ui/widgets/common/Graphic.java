/*
 * Pairs an id with a path and compares, hashes and copies objects by those two strings.
 */
package hk.norlelor.look_core.ui.widgets.common;

import java.util.Objects;

public class Graphic {
    public String mId;
    public String mPath;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Graphic graphic = (Graphic) o;
        return Objects.equals(mId, graphic.mId) &&
                Objects.equals(mPath, graphic.mPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mPath);
    }

    /**
     * Both fields are immutable strings, so copying the references gives a fully independent
     * value.
     */
    public Graphic copy() {
        Graphic copy = new Graphic();
        copy.mId = mId;
        copy.mPath = mPath;
        return copy;
    }
}
