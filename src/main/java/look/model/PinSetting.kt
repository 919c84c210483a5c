package look.model

import kotlinx.serialization.Serializable

/**
 * Сущность пина
 * Хранит информацию о включенном статусе и требуемом значении пина
 */
@Serializable
data class PinSetting(
    val isEnabled: Boolean = false,
    val value: String? = null
)
