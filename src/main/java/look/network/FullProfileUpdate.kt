/*
 * Describes a full device profile as one serializable value: it overrides the properties declared
 * on BaseDataProfileUpdate with hardware, OS, web view, network, location and storage details,
 * then adds uptime, start times and content-state fields of its own.
 */
package look.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import look.model.DeviceSize
import look.model.GpsM
import look.model.MACAddressInfo
import look.model.ScreenResolution

/**
 * Under kotlinx.serialization, a field with a default may be missing from input and takes that
 * default, while any field without one must be present. The downloaded and failed fields stay as
 * raw JsonArray, so this class fixes no element shape for them.
 */
@Serializable
data class FullProfileUpdate(
    // Base fields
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
    override val webViewVersion: String,
    override val webViewPackage: String,
    override val hasUpdater: Boolean,
    override val hasXWalk: Boolean = false,
    override val deviceStartTime: Long,
    override val packageName: String,
    override val updaterVersion: String? = null,
    override val localIPAddress: String,
    override val macAddresses: List<MACAddressInfo>,
    override val gps: GpsM? = null,
    override val storage: DiskStatus,
    override val timezone: String,
    // Full-specific fields
    val uptime: Long,
    val starts: List<Long>? = null,
    val downloaded: JsonArray? = null,
    val failed: JsonArray? = null,
    val currentContent: String? = null
) : BaseDataProfileUpdate()
