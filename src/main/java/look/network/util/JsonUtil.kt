package look.network.util

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * JSON of the server and of the local store. Keys that the models don't know are skipped, and a null
 * where a model has a default takes the default.
 */
class JsonUtil {

    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        isLenient = true
    }

    fun <T> parse(deserializer: DeserializationStrategy<T>, string: String): T =
        json.decodeFromString(deserializer, string)

    /**
     * Null for a null or malformed string.
     */
    fun <T> parseOrNull(deserializer: DeserializationStrategy<T>, string: String?): T? =
        string?.let { runCatching { parse(deserializer, it) }.getOrNull() }

    suspend fun <T> parseOrNull(deserializer: DeserializationStrategy<T>, response: HttpResponse): T? =
        parseOrNull(deserializer, response.readText())

    fun <T> stringify(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)

    fun <T> toJson(serializer: SerializationStrategy<T>, value: T): JsonElement =
        json.encodeToJsonElement(serializer, value)

    fun <T> fromJson(deserializer: DeserializationStrategy<T>, element: JsonElement?): T? =
        element?.let { runCatching { json.decodeFromJsonElement(deserializer, it) }.getOrNull() }

    /**
     * The JSON object in string with the value of key set to value.
     */
    fun <T> replaceByKey(string: String, key: String, serializer: SerializationStrategy<T>, value: T): String =
        JsonObject(json.parseToJsonElement(string).jsonObject + (key to toJson(serializer, value))).toString()
}
