/*
 * Holds one snapshot of a device's hardware, operating system, WebView, storage, network and
 * location details as a serializable value, with each property overriding one declared by
 * BaseDataProfileUpdate so the object can be passed where that base type is expected.
 */
package look.network

import kotlinx.serialization.Serializable
import look.model.DeviceSize
import look.model.GpsM
import look.model.MACAddressInfo
import look.model.ScreenResolution

/**
 * Only the nullable fields and hasXWalk have defaults, so callers must supply every other value,
 * and kotlinx.serialization treats those as required when decoding, failing if any is absent.
 */
@Serializable
data class InitialProfileUpdate(
    // Device Info
    override val software: String,
    override val version: String,
    override val resolution: ScreenResolution? = null,
    override val hasGps: Boolean,
    override val hasTouch: Boolean,
    override val hasCam: Boolean,
    override val has3G: Boolean,
    override val hasRoot: Boolean,
    override val deviceModel: String,
    override val manufacturer: String,
    override val model: String,

    override val osType: String,
    override val osVersion: String,
    override val osBuildNumber: String? = null,

    override val diagonal: Float,
    override val size: DeviceSize? = null,
    override val density: Int,
    override val cores: Int,
    override val coresArch: String,
    override val cpu: String,
    override val ram: Int,
    override val hash: String? = null,

    // Webviews
    override val webViewVersion: String,
    override val webViewPackage: String,
    override val hasUpdater: Boolean,
    override val hasXWalk: Boolean = false,

    // Другие данные
    override val deviceStartTime: Long,
    override val packageName: String,
    override val updaterVersion: String? = null,
    override val localIPAddress: String,
    override val macAddresses: List<MACAddressInfo>,
    override val gps: GpsM? = null,
    override val storage: DiskStatus,
    override val timezone: String,
) : BaseDataProfileUpdate()
