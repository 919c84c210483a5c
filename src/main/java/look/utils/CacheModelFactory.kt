/*
 * Supplies Kodein with a creator for CacheModel; the singleton binding calls it once and reuses
 * the result.
 */
package look.utils

import look.data.memorycache.CacheModel

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see CacheModel
 */
internal object CacheModelFactory : (NoArgSimpleBindingKodein<*>) -> CacheModel {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = CacheModel()
}
