/*
 * Serializable wrapper holding a list of Long values in timeArr.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class JsonAppStarts(val timeArr: List<Long>)
