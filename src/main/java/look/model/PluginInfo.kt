package look.model

import kotlinx.serialization.Serializable

/**
 * Сущность данных о плагине
 * Хранит информацию о типе плагина, его хеше, размере файла и аппаратном ускорении
 */
@Serializable
data class PluginInfo(
    val type: String,
    val hash: String,
    val fileSize: Int,
    val hardwareAccelerationEnabled: Boolean = true
)
