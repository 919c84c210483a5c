/*
 * Holds one MAC address together with its type label; both fields may be null.
 */
package hk.norlelor.look_core.data;

import java.util.Objects;

public class MACInfo {
    public String mType;
    public String mAddress;

    public MACInfo() {
    }

    public MACInfo(String type, String address) {
        mType = type;
        mAddress = address;
    }

    //region override
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MACInfo macInfo = (MACInfo) o;
        // Two entries are equal only when both the type and the address match, and null fields
        // count as equal to each other.
        return Objects.equals(mType, macInfo.mType) && Objects.equals(mAddress, macInfo.mAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mAddress);
    }
    //endregion
}
