/*
 * Holds serializable maps of self-check and special-access permission states and answers readiness
 * queries, each ignoring entries whose supported flag is false.
 */
package look.permission

import kotlinx.serialization.Serializable

@Serializable
data class AppPermissions(
    val selfCheck: MutableMap<PermissionSelfCheck, SelfCheckPermission> = mutableMapOf(),
    val specialAccess: MutableMap<PermissionSpecialAccess, SpecialAccessPermission> = mutableMapOf()
) {

    fun isAllReady(): Boolean {
        // An empty map, or one with only unsupported entries, counts as ready, since all on an
        // empty list returns true.
        val selfCheckIsReady = selfCheck.values.filter { it.supported }.all { it.enabled }
        val specialAccessIsReady = specialAccess.values.filter { it.supported }.all { it.enabled }
        return selfCheckIsReady && specialAccessIsReady
    }

    fun selfCheckIsRequired(): Boolean {
        return selfCheck.values.filter { it.supported }.any { !it.enabled }
    }
    fun specialAccessIsRequired(): Boolean {
        return specialAccess.values.filter { it.supported }.any { !it.enabled }
    }

    fun selfCheckToRequest(): Array<String> {
        // Returns the key's systemTitle for each supported but disabled entry.
        return selfCheck.filter { it.value.supported && !it.value.enabled }.map { it.key.systemTitle }.toTypedArray()
    }

    fun specialAccessToRequest(): List<SpecialAccessPermission> {
        // Keeps enabled entries too, unlike selfCheckToRequest.
        return specialAccess.values.filter { it.supported }.toList()
    }
}
