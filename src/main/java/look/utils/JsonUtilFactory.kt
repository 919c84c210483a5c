/*
 * Supplies Kodein with a creator for JsonUtil; the singleton binding calls it once and reuses it.
 */
package look.utils

import look.network.util.JsonUtil

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see JsonUtil
 */
internal object JsonUtilFactory : (NoArgSimpleBindingKodein<*>) -> JsonUtil {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = JsonUtil()
}
