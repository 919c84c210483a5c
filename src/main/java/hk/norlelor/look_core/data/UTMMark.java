/*
 * Holds a key/value mark with a static or dynamic type; equality and hashing cover all three
 * fields.
 */
package hk.norlelor.look_core.data;

import java.util.Objects;

public class UTMMark
{
    public enum TYPE
    {
        STATIC("static"),
        DYNAMIC("dynamic");

        private final String mType;

        TYPE(String type)
        {
            mType = type;
        }

        /**
         * Matches ignoring case and falls back to STATIC when nothing matches. "Dynamic" gives
         * DYNAMIC, while "other" or null give STATIC, since equalsIgnoreCase(null) is false.
         */
        public static TYPE get(String type)
        {
            for (TYPE t : TYPE.values())
            {
                if (t.mType.equalsIgnoreCase(type))
                    return t;
            }
            return TYPE.STATIC;
        }
    }

    public String mKey;
    public String mValue;
    /**
     * New marks are static until a type is set.
     */
    public TYPE mType = TYPE.STATIC;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UTMMark utmMark = (UTMMark) o;
        return mType == utmMark.mType &&
                Objects.equals(mKey, utmMark.mKey) &&
                Objects.equals(mValue, utmMark.mValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mKey, mValue);
    }
}
