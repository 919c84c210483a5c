/*
 * Sealed, serializable description of the device sent as a profile update. It covers hardware, OS,
 * WebView, network addresses, storage, location and capabilities. Each concrete subclass must
 * supply every property. Being sealed lets kotlinx.serialization encode the subclasses
 * polymorphically, with a type discriminator saying which one was sent.
 */
package look.network

import kotlinx.serialization.Serializable
import look.model.DeviceSize
import look.model.GpsM
import look.model.MACAddressInfo
import look.model.ScreenResolution

@Serializable
sealed class BaseDataProfileUpdate : BaseProfileUpdate() {
    /**
     * Nullable, so an update can be encoded without a hash.
     */
    abstract val hash: String?
    abstract val timezone: String
    abstract val hasRoot: Boolean
    abstract val hasUpdater: Boolean
    abstract val webViewPackage: String
    abstract val webViewVersion: String
    abstract val localIPAddress: String
    abstract val deviceStartTime: Long
    abstract val macAddresses: List<MACAddressInfo>
    abstract val gps: GpsM?
    abstract val osType: String
    abstract val hasGps: Boolean
    /**
     * Total and free disk space, as a DiskStatus.
     */
    abstract val storage: DiskStatus
    abstract val osBuildNumber: String?
    abstract val hasXWalk: Boolean
    abstract val manufacturer: String
    abstract val cores: Int
    abstract val software: String
    abstract val diagonal: Float
    abstract val hasTouch: Boolean
    abstract val packageName: String
    abstract val osVersion: String
    abstract val deviceModel: String
    abstract val updaterVersion: String?
    abstract val model: String
    abstract val ram: Int
    abstract val size: DeviceSize?
    abstract val has3G: Boolean
    abstract val density: Int
    abstract val cpu: String
    abstract val coresArch: String
    abstract val version: String
    abstract val hasCam: Boolean
    abstract val resolution : ScreenResolution?
}
