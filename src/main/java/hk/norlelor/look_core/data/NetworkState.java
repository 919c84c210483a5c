/*
 * Holds two flags: whether the network is up and whether the socket is connected.
 */
package hk.norlelor.look_core.data;

import java.util.Objects;

public class NetworkState {

    public boolean mNetworkStatus;
    public boolean mSocketStatus;

    /**
     * With no arguments, both flags are false, meaning network and socket are both down.
     */
    public NetworkState() {
    }

    public NetworkState(boolean networkStatus, boolean socketStatus) {
        mNetworkStatus = networkStatus;
        mSocketStatus = socketStatus;
    }

    //region override
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkState that = (NetworkState) o;
        // Equality needs both flags to match, so a network-up, socket-down state differs from an
        // all-up one.
        return mNetworkStatus == that.mNetworkStatus && mSocketStatus == that.mSocketStatus;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mNetworkStatus, mSocketStatus);
    }
    //endregion
}
