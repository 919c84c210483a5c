package look.network

import kotlinx.serialization.Serializable

/**
 * A body of PUT devices/{id}: the whole profile or one part of it.
 */
@Serializable
sealed class BaseProfileUpdate
