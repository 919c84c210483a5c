package look.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization can decode input that omits any of them.
 * With default Json settings, values equal to their defaults are also left out on encoding. Only
 * gps is var, and changing it alters equals and hashCode.
 */
@Serializable
data class DeviceInfo(
    val timezone: String = "",
    val resolution: ScreenResolution? = null,
    var gps: GpsM? = null,
    val hasGps: Boolean = false, // доступно ли gps
    val hasCam: Boolean = false, // доступна ли камера
    val hasTouch: Boolean = false, // доступен ли тач
    val has3G: Boolean = false, // доступно ли 3g
    val hasRoot: Boolean = false, // доступен ли рут
    val deviceModel: String = "", // модель устройства
    val manufacturer: String = "", // производитель устройства
    val model: String = "", // модель/артикул устройства
    val osType: String = "", // для кого ос
    val osVersion: String = "", // версия ос
    val osBuildNumber: String? = null, // номер сборки
    val diagonal: Float = 0F, // диагональ экрана
    val size: DeviceSize? = null, // размеры экрана в дюймах
    val density: Int = 0, // плотность экрана
    val cores: Int = 0, // число ядер
    val coresArch: String = "", // архитектура ядер
    val cpu: String = "", // модель процессора
    val ram: Int = 0, // мб оперативки
    val webViewVersion: String = "", // версия веб-ядра
    val webViewPackage: String = "", // пакет веб-ядра
    val hasUpdater: Boolean = false, // установлен ли обновлятор
    val deviceStartTime: Long = 0, // сколько времени в мс работает устройство
    val packageName: String = "", // пакет приложения
    val nwInterfacesInfo: NetworkInterfacesInfo? = null, // информация об ip и прочих сетевых данных
    val updaterVersion: String? = null // версия обновлятора
)
