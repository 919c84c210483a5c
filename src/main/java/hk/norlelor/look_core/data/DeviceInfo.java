/*
 * Collects hardware, display, OS and network facts about the device and serializes them to a flat
 * JSON string.
 */
package hk.norlelor.look_core.data;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public long mResolutionWidth;
    public long mResolutionHeight;
    public long mDensity;
    public long mSizeWidth;
    public long mSizeHeight;
    public double mDiagonal;
    public int mCores;
    public String mCoresArch;
    public String mCPU;
    public long mRAM;
    public String mDeviceModel;
    public String mManufacturer;
    public String mModel;
    public String mOSType;
    public String mOSVersion;

    public NetworkInterfacesInfo mNetworkInterfacesInfo;

    /**
     * Creating the network info here lets toJSON read mLocalIP without a null check.
     */
    public DeviceInfo() {
        mNetworkInterfacesInfo = new NetworkInterfacesInfo();
    }

    public String toJSON() {
        JSONObject jsonData = new JSONObject();
        // Only mLocalIP is taken from the network info, so the MAC address list never appears in
        // the JSON.
        try {
            jsonData.put("resolutionWidth", mResolutionWidth);
            jsonData.put("resolutionHeight", mResolutionHeight);
            jsonData.put("density", mDensity);
            jsonData.put("sizeWidth", mSizeWidth);
            jsonData.put("sizeHeight", mSizeHeight);
            jsonData.put("diagonal", mDiagonal);
            jsonData.put("cores", mCores);
            jsonData.put("coresArch", mCoresArch);
            jsonData.put("CPU", mCPU);
            jsonData.put("deviceModel", mDeviceModel);
            jsonData.put("manufacturer", mManufacturer);
            jsonData.put("model", mModel);
            jsonData.put("OSType", mOSType);
            jsonData.put("OSVersion", mOSVersion);
            jsonData.put("RAM", mRAM);
            jsonData.put("localIP", mNetworkInterfacesInfo.mLocalIP);
        } catch (JSONException e) {
            // An empty string stands for a failed serialization. For example, org.json rejects a
            // NaN or infinite mDiagonal with a JSONException.
            return "";
        }

        return jsonData.toString();
    }
}
