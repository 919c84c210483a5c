/*
 * Supplies the Kodein container with the existing CacheConfig value, for registration as a
 * singleton binding.
 */
package look.utils

import look.data.memorycache.CacheConfig

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see CacheConfig
 */
internal object CacheConfigFactory : (NoArgSimpleBindingKodein<*>) -> CacheConfig {
    /**
     * Returns CacheConfig by reference, so no new instance is built here.
     */
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = CacheConfig
}
