/*
 * Loads, applies and replaces a JSON configuration kept in a file. Its helpers come from the
 * Kodein container on first use. validate parses raw text and copies each enabled entry onto a
 * ConfigData, leaving the current values in place otherwise. updateRawData accepts new text only
 * if it parses and any enabled server URL answers a ping, then swaps the stored file. getRawData
 * and deleteRawData read and remove that file.
 */
package look.utils

import io.ktor.utils.io.charsets.encodeToByteArray
import kotlin.text.Charsets
import look.data.memorycache.CacheConfig
import look.model.APP_TYPE
import look.model.ConfigData
import look.model.ConfigJson
import look.model.ConfigValue
import look.model.LogLevel
import look.network.NetworkManager
import look.network.util.JsonUtil
import look.repository.RepositoryConfig
import org.kodein.di.erased.instance

object RawConfigManager {
    private val jsonUtil: JsonUtil by kodein.instance()
    private val fileUtil: FileUtil by kodein.instance()
    private val networkManager: NetworkManager by kodein.instance()
    private val repositoryConfig: RepositoryConfig by kodein.instance()

    // Returns the value of an enabled config entry converted to T, or defValue otherwise.
    private inline fun <reified T> getValue(param: ConfigValue?, defValue: T): T {
        return (if (param?.enabled == true) {
            when (T::class) {
                String::class -> param.value as T?
                Int::class -> param.value?.toInt() as T?
                Boolean::class -> param.value?.toBoolean() as T?
                else -> null
            }
        } else
            null)
                ?: defValue
    }

    private fun socketUrl(serverUrl: String, port: String): String {
        return "${domainName(serverUrl)}:$port"
    }

    private fun domainName(url: String): String {
        var index = url.indexOf("://")
        val startIndex = if (index < 0) 0 else index + 3
        index = url.indexOf("/", startIndex)
        val endIndex = if (index < 0) url.length else index
        var domainName = url.substring(startIndex, endIndex)
        index = domainName.indexOf(':')
        domainName = if (index >= 0) domainName.substring(0, index) else domainName
        return domainName
    }


    /**
     * If raw does not parse, data is left unchanged.
     */
    fun validate(raw: String, data: ConfigData) {
        jsonUtil.parseOrNull(ConfigJson.serializer(), raw)
                ?.let {
                    data.appType = APP_TYPE.get(getValue(it.app_type, data.appType.title))
                    data.serverUrl = getValue(it.server_url, data.serverUrl)
                    // The default is built from serverUrl as just set above, so that line must run
                    // first.
                    data.socketUrl = getValue(it.socket_url, socketUrl(data.serverUrl, "8987"))
                    data.logLevel = LogLevel.get(getValue(it.log_level, data.logLevel.level))
                }
    }

    fun getRawData(path: String = repositoryConfig.data.folderConfig.configPath): String? = fileUtil.readFile(path)

    /**
     * Returns false without touching the stored file if data does not parse or the ping returns
     * null.
     */
    suspend fun updateRawData(data: String): Boolean {
        val configJson = jsonUtil.parseOrNull(ConfigJson.serializer(), data) ?: return false
        configJson.server_url?.let {
            if (it.enabled == true) {
                networkManager.api.get("${it.value}/ping")
                        ?: return false
            }
        }

        // The old file is removed before the new UTF-8 bytes are written to the same CacheConfig
        // path.
        deleteRawData()
        Charsets.UTF_8.newEncoder().run {
            FileWriter(CacheConfig.folderConfig().configPath)
                    .writeToFile(encodeToByteArray(data, 0, data.length))
        }

        return true
    }

    fun deleteRawData() {
        fileUtil.remove(CacheConfig.folderConfig().configPath)
    }


}
