/*
 * Supplies Kodein with a creator for ContentManager; the singleton binding calls it once and
 * reuses the result.
 */
package look.utils

import look.utils.items.ContentManager

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see ContentManager
 */
internal object ContentManagerFactory : (NoArgSimpleBindingKodein<*>) -> ContentManager {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = ContentManager()
}
