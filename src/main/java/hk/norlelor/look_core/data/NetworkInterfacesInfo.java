/*
 * Holds the device's MAC addresses and its local IP address.
 */
package hk.norlelor.look_core.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NetworkInterfacesInfo {
    public List<MACInfo> mMACAddresses = new ArrayList<>();
    public String mLocalIP;

    //region override
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkInterfacesInfo that = (NetworkInterfacesInfo) o;
        // List equality is order-sensitive and compares entries with MACInfo.equals, so the same
        // addresses in another order are unequal.
        return Objects.equals(mMACAddresses, that.mMACAddresses) && Objects.equals(mLocalIP, that.mLocalIP);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mMACAddresses, mLocalIP);
    }
    //endregion
}
