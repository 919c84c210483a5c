/*
 * Supplies Kodein with a creator for CacheUptime; the singleton binding calls it once and reuses
 * the result.
 */
package look.utils

import look.data.memorycache.CacheUptime

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see CacheUptime
 */
internal object CacheUptimeFactory : (NoArgSimpleBindingKodein<*>) -> CacheUptime {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = CacheUptime()
}
