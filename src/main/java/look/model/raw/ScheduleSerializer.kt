/*
 * Chooses the concrete schedule class while decoding JSON by reading the object's "type" field:
 * "schedule" decodes as RawWeekSchedule and "cycle" as RawCycleSchedule.
 */
package look.model.raw

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@OptIn(ExperimentalSerializationApi::class)
object ScheduleSerializer : JsonContentPolymorphicSerializer<RawSchedule>(RawSchedule::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<out RawSchedule> {
        // A missing key, a non-primitive value or any other string ends in a throw, so input must
        // be a JSON object carrying one of the two tags.
        return when (element.jsonObject["type"]?.jsonPrimitive?.content) {
            "schedule" -> RawWeekSchedule.serializer()
            "cycle" -> RawCycleSchedule.serializer()
            else -> throw Exception("Unknown Module: key 'type' not found or does not matches any schedule type")
        }
    }
}
