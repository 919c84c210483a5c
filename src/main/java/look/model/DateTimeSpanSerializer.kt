/*
 * Serializes a klock DateTimeSpan as a single double taken from its totalMilliseconds, and on
 * decode rebuilds a span from that number.
 */
package look.model

import com.soywiz.klock.DateTimeSpan
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@ExperimentalSerializationApi
object DateTimeSpanSerializer : KSerializer<DateTimeSpan> {
    /**
     * The descriptor is a primitive DOUBLE, so formats write a bare number rather than a
     * structure.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("DateTimeSpanSerializer", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: DateTimeSpan) {
        encoder.encodeDouble(value.totalMilliseconds)
    }

    override fun deserialize(decoder: Decoder): DateTimeSpan {
        // Every field before the last is zero, so the decoded span holds the whole value as
        // milliseconds.
        return DateTimeSpan(0, 0, 0, 0, 0, 0, 0, decoder.decodeDouble())
    }
}
